/*
 * Each submitted advert is reloaded by id and checked in order: publish check, audit-status check,
 * stored status. A later check runs only if the earlier one returned an empty message, so each
 * advert gets at most one error.
 */
package kd.tsc.tsirm.opplugin.web.validator.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;

/**
 * 修改和撤回广告校验：
 * 	广告状态须为 S、A、K 之一
 */
public class AdvertEditValidator extends HRDataBaseValidator
{
	private AdvertBizService advertBizService = AdvertBizService.getInstance();

	@Override
	public void validate()
	{
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for (ExtendedDataEntity dataEntity : dataEntities)
		{
			checkAdvBeforeOperation(dataEntity);
		}
	}

	private void checkAdvBeforeOperation(ExtendedDataEntity dataEntity)
	{
		DynamicObject advert = dataEntity.getDataEntity();
		advert = AdvertDetailExDataHelper.getInstance().queryAdvertDetail(advert.getLong("id"));
		// Computed before the checks, and used only as the negated flag passed to
		// checkAdvAuditStatus: a channel that needs audit is checked with false, and one that does
		// not is checked with true.
		Boolean isNeedAudit = AdvertConfigHelper.needAuditByChannel(advert);
		String errorMsg = advertBizService.checkAdvPub(advert);
		if(HRStringUtils.isNotEmpty(errorMsg))
		{
			addErrorMessage(dataEntity, errorMsg);
		}else 
		{
			errorMsg = advertBizService.checkAdvAuditStatus(advert, !isNeedAudit);
			if(HRStringUtils.isNotEmpty(errorMsg))
			{
				addErrorMessage(dataEntity, errorMsg);
			}else 
			{
				// Reached only when both service checks return empty messages; any status outside
				// S, A and K gets the generic data-changed tip.
				String status = advert.getString("advertstatus");
				if(!HRStringUtils.equals(status, "S") 
						&& !HRStringUtils.equals(status, "A")
						&& !HRStringUtils.equals(status, "K"))
				{
					addErrorMessage(dataEntity, TSCBaseKDString.dataChangedTip());
				}
			}
		}
	}

}
