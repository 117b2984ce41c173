/*
 * Checks resumes taking part in an operation and adds a non-fatal error for each one whose
 * delivery assign status is "1" or "2". The messages describe these statuses as already assigned,
 * or given up, by another user. With a single resume the delivery is loaded through
 * ResumeBoHelper; with several, the status is read through the nested delivery field on each
 * resume.
 */
package kd.tsc.tsirm.opplugin.web.validator.rsm;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;

public class DiscardPositionValidator extends HRDataBaseValidator {
	@Override
	public void validate() {
		validateAssignStatus();
	}

	/**
	 *
	 * @Description：校验操作对象中是否存在已被分配和放弃分配的人员
	 */
	private void validateAssignStatus() {
		// Only the single-resume path loads the delivery explicitly; in that path the messages
		// need no name prefix, because only one record is affected.
		if (dataEntities.length == 1){
			DynamicObject rsm = dataEntities[0].getDataEntity();
			DynamicObject delivery=ResumeBoHelper.getDelivery(rsm);
			String assignStatus = delivery.getString("assignstatus");
			if ("1".equals(assignStatus)) {
				String tip = ResManager.loadKDString("简历已被其他用户分配",
						"DiscardPositionValidator_0",
						"tsc-tsirm-opplugin",
						new Object[]{});
				// The fullname argument appears in the text only if the loaded message holds a %s
				// placeholder.
				addErrorMessage(dataEntities[0], String.format(Locale.ROOT,tip,rsm.getString("fullname")));
			} else if ("2".equals(assignStatus)) {
				String tip = ResManager.loadKDString("简历已被其他用户放弃分配",
						"DiscardPositionValidator_1",
						"tsc-tsirm-opplugin",
						new Object[]{});
				addErrorMessage(dataEntities[0], String.format(Locale.ROOT,tip,rsm.getString("fullname")));
			}
		}else {
			for (ExtendedDataEntity dataEntity : getDataEntities()) {
				DynamicObject rsm = dataEntity.getDataEntity();
				// The dotted path reads assignstatus from the resume's delivery reference, so no
				// separate delivery lookup is made per record.
				String assignStatus = rsm.getString("delivery.assignstatus");
				if ("1".equals(assignStatus)) {
					String tip = ResManager.loadKDString("%s已被其他用户分配",
							"DiscardPositionValidator_2",
							"tsc-tsirm-opplugin",
							new Object[]{});
					// The batch message's %s is filled with the resume's fullname, so each error
					// names its own resume.
					addErrorMessage(dataEntity, String.format(Locale.ROOT,tip,rsm.getString("fullname")));
				} else if ("2".equals(assignStatus)) {
					String tip = ResManager.loadKDString("%s已被其他用户放弃分配",
							"DiscardPositionValidator_3",
							"tsc-tsirm-opplugin",
							new Object[]{});
					addErrorMessage(dataEntity, String.format(Locale.ROOT,tip,rsm.getString("fullname")));
				}
			}
		}
	}
}
