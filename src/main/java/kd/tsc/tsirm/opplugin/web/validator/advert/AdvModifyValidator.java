/*
 * Validates modifying adverts, adding at most one error per advert. Each advert is reloaded by id
 * and passed through three checks in order, and each check runs only when the one before it
 * produced no message. The checks are the publish check, then the audit-status check, then a
 * requirement that the stored advertstatus is "A". When the audit-status check fails for a channel
 * that needs audit, a localized tip formatted with the bill number replaces the service message.
 */
package kd.tsc.tsirm.opplugin.web.validator.advert;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;

public class AdvModifyValidator extends HRDataBaseValidator
{
	private AdvertBizService advertBizService = AdvertBizService.getInstance();
	private static final String MODULE = AdvModifyValidator.class.getName();
	
	@Override
	public void validate()
	{
		super.validate();
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for (ExtendedDataEntity dataEntity : dataEntities)
		{
			DynamicObject advert = dataEntity.getDataEntity();
			// Reloads the full detail by id, so the checks and the later reads of advbillno and
			// advertstatus use stored values rather than the submitted form.
			advert = AdvertDetailExDataHelper.getInstance().queryAdvertDetail(advert.getLong("id"));
			String errorMsg = advertBizService.checkAdvPub(advert);
			if(HRStringUtils.isNotEmpty(errorMsg))
			{
				addErrorMessage(dataEntity, errorMsg);
			} else 
			{
				// The second argument is always true here, whatever the channel's audit setting,
				// unlike AdvertEditValidator which passes the negated audit flag.
				errorMsg = advertBizService.checkAdvAuditStatus(advert, true);
				if(HRStringUtils.isNotEmpty(errorMsg))
				{
					
					Boolean isNeedAudit = AdvertConfigHelper.needAuditByChannel(advert);
					if(isNeedAudit)
					{
						String billNo = advert.getString("advbillno");
						String tip = ResManager.loadKDString("请选择状态为“暂存”、“待重新提交”的单据进行修改。", 
							"AdvModifyValidator_0", "tsc-tsirm-opplugin",new Object[0]);
						errorMsg = String.format(Locale.ROOT,tip, billNo);
					}
					addErrorMessage(dataEntity, errorMsg);
				} else 
				{
					String status = advert.getString("advertstatus");
					if(!HRStringUtils.equals(status, "A"))
					{
						addErrorMessage(dataEntity, TSCBaseKDString.dataChangedTip());
					}
				}
			}
		}
	}

}
