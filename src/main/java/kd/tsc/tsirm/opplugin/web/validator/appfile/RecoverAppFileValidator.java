/*
 * Validates restoring eliminated candidate app files. validate reverses the entity order and
 * writes it back, then runs three checks in turn. The first requires status OUT. The second
 * rejects a standard resume whose status is "C". The third rejects a restore when another
 * in-process file exists for the same resume mid and position. With several entities, the third
 * check also rejects a later selected file that shares its mid and position with an earlier
 * accepted eliminated one, using midPositionIdSet as the shared state.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 候选人恢复操作校验器
 */
public class RecoverAppFileValidator extends HRDataBaseValidator {

	/**
	 * Holds the (mid, position id) pairs of eliminated files accepted so far in one multi-entity
	 * pass; it stays null until validateMultiIsInProcess recreates it.
	 */
	private Set<Pair<Long, Long>> midPositionIdSet = null;

	@Override
	public void validate() {
		// 反转数据包顺序
		ArrayList<ExtendedDataEntity> extendedDataEntities = Lists.newArrayList(getDataEntities());
		Collections.reverse(extendedDataEntities);
		// Writing the reversed array back means every later check and message follows the reversed
		// order.
		setDataEntities(extendedDataEntities.toArray(new ExtendedDataEntity[0]));
		validateStatus();
		validateStdRsmStatus();
		validateIsInProcess();
	}

	/**
	 * 若同在处理中招聘流程中，有人员重复，报错
	 */
	private void validateIsInProcess() {
		// The filter is null only when there are no entities, in which case the duplicate check is
		// skipped.
		QFilter recoverFilter = getRecoverQFilter();
		if (recoverFilter != null) {
			// The per-file OR conditions are ANDed with status IN, so only files currently in
			// process can clash.
			recoverFilter = new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_IN).and(recoverFilter);
			HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilemdl");
			DynamicObjectCollection collection = helper.queryOriginalCollection("id,stdrsm.mid,position.id", new QFilter[]{recoverFilter});
			// 正在流程中的人员
			Set<Pair<Long, Long>> inAppFileIds = collection.stream().map(dyo -> Pair.of(dyo.getLong("stdrsm.mid"), dyo.getLong("position.id"))).collect(Collectors.toSet());
			// 只选中了一个候选人待恢复时，该候选人在同一职位下不能存在当前处于流程中的记录。
			if (dataEntities.length == 1) {
				DynamicObject appFile = dataEntities[0].getDataEntity();
				if (inAppFileIds.contains(Pair.of(appFile.getLong("stdrsm.mid"), appFile.getLong("position.id")))) {
					addFatalErrorMessage(dataEntities[0],
							ResManager.loadKDString("候选人已存在于该职位中，恢复失败。",
									"RecoverAppFileValidator_5", "tsc-tsirm-opplugin",
									new Object[0]));
				}
			} else {
				validateMultiIsInProcess(inAppFileIds);
			}
		}
	}

	private void validateMultiIsInProcess(Set<Pair<Long, Long>> inAppFileIds) {
		midPositionIdSet = Sets.newHashSet();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject appFile = dataEntity.getDataEntity();
			Long mid = appFile.getLong("stdrsm.mid");
			Long positionId = appFile.getLong("position.id");
			Pair<Long, Long> filePair = Pair.of(mid, positionId);
			// Example: files A and B, both with mid 7 and position 3, status OUT, and no
			// in-process match. A is added to the set, and B is then found in it and gets a fatal
			// error.
			if (inAppFileIds.contains(Pair.of(appFile.getLong("stdrsm.mid"), appFile.getLong("position.id"))) || midPositionIdSet.contains(filePair)) {
				String name = appFile.getString("name");
				addFatalErrorMessage(dataEntity,
						String.format(Locale.ROOT, ResManager.loadKDString("“%s”已存在于该职位中，恢复失败。",
								"RecoverAppFileValidator_3", "tsc-tsirm-opplugin",
								new Object[0]), name));
			} else {
				// Only eliminated files are recorded, so a file already rejected for its status
				// does not block a later file with the same pair.
				if (AppFileConstants.APP_FILE_STATUS_OUT.equals(appFile.getString("filestatus"))) {
					midPositionIdSet.add(filePair);
				}
			}
		}
	}

	/**
	 * 获取当前 appFile 在同时处于流程中的 Pair::mid, position
	 *
	 * @return QFilter
	 */
	private QFilter getRecoverQFilter() {
		QFilter recoverFilter = null;
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject appFile = dataEntity.getDataEntity();
			// Each file contributes the condition "same mid, same position, different id". The
			// different-id part keeps the file's own record from counting against it.
			QFilter qFilter = new QFilter("stdrsm.mid", "=", appFile.getLong("stdrsm.mid"));
			qFilter.and(new QFilter("position", "=", appFile.getLong("position.id")));
			qFilter.and(new QFilter("id", "!=", appFile.getLong("id")));
			if (recoverFilter == null) {
				recoverFilter = qFilter;
			} else {
				recoverFilter.or(qFilter);
			}
		}
		return recoverFilter;
	}

	/**
	 * 只能对已淘汰的候选人进行恢复；
	 */
	private void validateStatus() {
		if (dataEntities.length == 1) {
			// With a single selection the status is read from a fresh query rather than from the
			// submitted entity.
			DynamicObject dataEntity = AppFileHelper.queryOne((Long) dataEntities[0].getBillPkId());
			if (!AppFileConstants.APP_FILE_STATUS_OUT.equals(dataEntity.getString("filestatus"))) {
				addErrorMessage(dataEntities[0],
						ResManager.loadKDString("只能对已淘汰的候选人进行恢复。",
								"RecoverAppFileValidator_0", "tsc-tsirm-opplugin",
								new Object[0]));
			}
		} else {
			for (ExtendedDataEntity dataEntity : dataEntities) {
				DynamicObject appFile = dataEntity.getDataEntity();
				if (!AppFileConstants.APP_FILE_STATUS_OUT.equals(appFile.getString("filestatus"))) {
					String name = appFile.getString("name");
					addErrorMessage(dataEntity,
							ResManager.loadKDString("只能对已淘汰的候选人进行恢复。",
									"RecoverAppFileValidator_0", "tsc-tsirm-opplugin",
									new Object[0]));

				}
			}
		}
	}

	/**
	 * Rejects files whose standard resume status equals "C", reading the resume from the database
	 * for a single selection and from the in-memory entity otherwise.
	 */
	private void validateStdRsmStatus() {
		if (dataEntities.length == 1) {
			DynamicObject appFile = AppFileHelper.queryOne((Long) dataEntities[0].getBillPkId());
			DynamicObject stdRsm = appFile.getDynamicObject("stdrsm");
			if (stdRsm.getString("status").equals("C")) {
				addErrorMessage(dataEntities[0],
						ResManager.loadKDString("候选人已失效，无法再推进招聘流程。",
								"RecoverAppFileValidator_4", "tsc-tsirm-opplugin",
								new Object[0]));
			}
		} else {
			for (ExtendedDataEntity dataEntity : dataEntities) {
				DynamicObject appFile = dataEntity.getDataEntity();
				DynamicObject stdRsm = appFile.getDynamicObject("stdrsm");
				if (stdRsm.getString("status").equals("C")) {
					addErrorMessage(dataEntity,
							ResManager.loadKDString("候选人已失效，无法再推进招聘流程。",
									"RecoverAppFileValidator_4", "tsc-tsirm-opplugin",
									new Object[0]));

				}
			}
		}
	}

}
