/*
 * Validates advert list operations selected by the operate key: refresh, top and untop, urgent and
 * unurgent, stop, and start. All submitted adverts are loaded in one batch and keyed by id. Each
 * advert is then checked against its stored status, channel publish type and top or urgent flags,
 * and errors are added per advert. For top and urgent, a second pass runs after the per-advert
 * checks. It takes the current user's count against the configured limit and rejects the adverts
 * that still passed once the remaining quota is used up.
 */
package kd.tsc.tsirm.opplugin.web.validator.advert;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;

import org.apache.commons.collections.CollectionUtils;

public class AdvertOpValidator extends HRDataBaseValidator {

    @Override
    public void validate() {

        super.validate();
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // One batch query for all ids; each advert's stored values come from this map, not from
        // the submitted entity.
        DynamicObject[] dynamicObjects = this.getDbDataEntities(dataEntities);
        Map<Long, DynamicObject> advertMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 待校验单据
            DynamicObject validateDataEntity = dataEntity.getDataEntity();
            long id = validateDataEntity.getLong("id");
            // 查库后的单据
            DynamicObject dbObj = advertMap.get(id);
            // 数据库 单据状态
            String advertStatus = dbObj.getString("advertstatus");
            // Null when the advert has no channel; "D".equals(null) is false, so such adverts skip
            // the publish-type branch in refresh, top and expedited.
            String advertReleaseMethod = getAdvertPublishType(dbObj);
            boolean isTop = dbObj.getBoolean("istop");
            boolean isUrgent = dbObj.getBoolean("isurgent");
            // Keys not listed fall to the empty default and add no error.
            switch (operateKey) {
                // 刷新
                case "refreashadvert" :
                	refresh(dataEntity, advertReleaseMethod, advertStatus);
                    break;
                case"top" :
                	top(dataEntity, advertReleaseMethod, advertStatus, isTop);
                    break;
                case "untop" :
                    // 取消置顶
                	if(!isTop)
                	{
                		addErrorMessage(dataEntity, ResManager.loadKDString("广告未置顶。",
                				"AdvertOpValidator_5","tsc-tsirm-opplugin", new Object[0]));
                	}
                    break;
                case "urgent" :
                    expedited(dataEntity, advertReleaseMethod, advertStatus, isUrgent);
                    break;
                case "unurgent" :
                	if(!isUrgent)
                	{
                		addErrorMessage(dataEntity, ResManager.loadKDString("广告未急招。",
                				"AdvertOpValidator_9","tsc-tsirm-opplugin", new Object[0]));
                	}
                    break;
                // Both stop keys share the same checks.
                case "stopadvertall" :
                case "stopadvert" :
                	disable(dataEntity, dbObj);
                	break;
                case "startadvert" :
                	/** 只有状态为已停用或发布失败的才可启用*/
                    checkCanEnable(dbObj, dataEntity);
                    break;
                default:;

            }
        }

        // Collected after the switch so that adverts already rejected above are excluded from the
        // quota count below.
        List<Object> errPkIds = getValidateErrPkIds();
        if (HRStringUtils.equals("top", operateKey)) {
            Tuple<Boolean, Integer> adTopNumConf = AdvertConfigHelper.getAdTopNumConf();
            // Counts the current user's existing top adverts; the quota left is the configured
            // limit minus this count.
            int topNumNow = AdvertDetailExDataHelper.getInstance().getTopNumByUser(RequestContext.getOrCreate().getCurrUserId());
            validateLimitNum(errPkIds, adTopNumConf, topNumNow, ResManager.loadKDString("置顶数量限制{0}个。",
                    "AdvertOpValidator_18","tsc-tsirm-opplugin", new Object[]{adTopNumConf.item2}));
        } else if (HRStringUtils.equals("urgent", operateKey)) {
            Tuple<Boolean, Integer> adUrgentNumConf = AdvertConfigHelper.getAdUrgentNumConf();
            int urgentNumNow = AdvertDetailExDataHelper.getInstance().getUrgentNumByUser(RequestContext.getOrCreate().getCurrUserId());
            validateLimitNum(errPkIds, adUrgentNumConf, urgentNumNow, ResManager.loadKDString("急招数量限制{0}个。",
                    "AdvertOpValidator_19","tsc-tsirm-opplugin", new Object[]{adUrgentNumConf.item2}));
        }
    }

    /**
     * Grants the remaining quota in the order of getDataEntities and only to adverts not in
     * errPkIds. Example: a limit of 5 with 3 already used leaves 2. If four valid adverts are
     * submitted, the first two use up the quota and the last two get errMsg. An already-rejected
     * advert neither uses quota nor gets the message.
     */
    private void validateLimitNum(List<Object> errPkIds, Tuple<Boolean, Integer> adNumConf, int adNumNow, String errMsg) {
        if (adNumConf.item1) {
            return;    // 不限制数量
        }
        int remainingNum = adNumConf.item2 - adNumNow;
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            if (!errPkIds.contains(dataEntity.getBillPkId())) {
                // A remainder of zero or below, for example when the user is already over the
                // limit, rejects every advert not already in errPkIds.
                if (remainingNum > 0) {
                    remainingNum = remainingNum - 1;
                } else {
                    addErrorMessage(dataEntity, errMsg);
                }
            }
        }
    }

    private List<Object> getValidateErrPkIds() {
        ValidateResult validateResult = getValidateResult();
        // A failed result with no error details is treated as every advert having failed, so
        // validateLimitNum then adds no quota messages.
        if (!validateResult.isSuccess() && CollectionUtils.isEmpty(validateResult.getAllErrorInfo())) {
            return Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getBillPkId).collect(Collectors.toList());
        }
        return this.getFalseDataEntities().stream().map(ExtendedDataEntity::getBillPkId).collect(Collectors.toList());
    }

    /**
     * Only status "S" can be stopped. For a "C" publish type an error carrying the channel name
     * (null if the advert has no channel) is always added. All other adverts go on to the check
     * for unfinished approval bills.
     */
    private void disable(ExtendedDataEntity dataEntity, DynamicObject dbObj)
    {
    	String advertStatus = dbObj.getString("advertstatus");
    	String advertReleaseMethod = getAdvertPublishType(dbObj);
    	String approvalStatus = dbObj.getString("approvestatus");
    	if(!"S".equals(advertStatus))
    	{
    		addErrorMessage(dataEntity, ResManager.loadKDString("请选择状态为“已发布”的广告进行停用。"
    				, "AdvertOpValidator_10", "tsc-tsirm-opplugin", new Object[0]));
    	}
    	else if("C".equals(advertReleaseMethod))
    	{
    		/**插件发布的广告，停用仅做内部记录，需前往对应渠道手动停用。*/
    		String channelName = getAdvertChannelName(dbObj);
    		addErrorMessage(dataEntity, ResManager.loadKDString("插件发布广告的停用仅做内部记录，请您前往{0}渠道手动停用。",
    				"AdvertOpValidator_20","tsc-tsirm-opplugin", new Object[] {channelName}));
    	}else  
    	{
    		/** 停用操作，需要校验关联的广告单是否结束*/
    		checkAuditBill(dataEntity,approvalStatus,false);
    	}
    }

    private void expedited(ExtendedDataEntity dataEntity, String advertReleaseMethod, String advertStatus, boolean isUrgent) {
        // The channel check adds its own message independently, so a disabled channel and one of
        // the errors below can both be reported for the same advert.
        addChannelErrorMessage(dataEntity);
        // The checks are ordered: the publish type is checked first, then the stored status, then
        // the current urgent flag; only the first failing one adds a message.
        if ("D".equals(advertReleaseMethod)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请选择“发布方式”为“线上发布”的广告进行急招操作。",
                    "AdvertOpValidator_6","tsc-tsirm-opplugin", new Object[0]));
        } else if (!"S".equals(advertStatus)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请选择状态为“已发布”的广告进行急招。",
                    "AdvertOpValidator_7","tsc-tsirm-opplugin", new Object[0]));
        } else if (isUrgent) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请选择未急招的广告进行急招。",
                    "AdvertOpValidator_8","tsc-tsirm-opplugin", new Object[0]));
        }
    }

    /**
     * Same order as expedited: channel check, publish type "D", status "S", then the top flag
     * already set.
     */
    private void top(ExtendedDataEntity dataEntity,  String advertReleaseMethod, String advertStatus,boolean isTop ) {
        addChannelErrorMessage(dataEntity);
        if ("D".equals(advertReleaseMethod)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请选择“发布方式”为“线上发布”的广告进行置顶操作。",
                    "AdvertOpValidator_2","tsc-tsirm-opplugin", new Object[0]));
        } else if (!"S".equals(advertStatus)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请选择状态为“已发布”的广告进行置顶。",
                    "AdvertOpValidator_3","tsc-tsirm-opplugin", new Object[0]));
        } else if (isTop) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请选择未置顶的广告进行置顶。",
                    "AdvertOpValidator_4","tsc-tsirm-opplugin", new Object[0]));
        }
    }

    /**
     * Refresh requires only a non-"D" publish type and status "S"; the top and urgent flags are
     * not checked.
     */
    private void refresh(ExtendedDataEntity dataEntity, String advertReleaseMethod, String advertStatus)
    {
    	addChannelErrorMessage(dataEntity);
        if("D".equals(advertReleaseMethod))
        {
            addErrorMessage(dataEntity, ResManager.loadKDString("请选择“发布方式”为“线上发布”的广告进行刷新操作。",
                    "AdvertOpValidator_0","tsc-tsirm-opplugin", new Object[0]));
        }else  if(!"S".equals(advertStatus))
        {
            addErrorMessage(dataEntity, ResManager.loadKDString("请选择状态为“已发布”的广告进行刷新。",
                    "AdvertOpValidator_1","tsc-tsirm-opplugin", new Object[0]));
        }
    }
    
    /**
     * Issues a separate detail query for each advert to read channel.id, rather than using the
     * batch-loaded map.
     */
    private void addChannelErrorMessage(ExtendedDataEntity dataEntity)
    {
    	long id = dataEntity.getDataEntity().getLong("id");
		DynamicObject advertDetail = AdvertDetailExDataHelper.getInstance().queryAdvertDetail(id);
		long channelId = advertDetail.getLong("channel.id");
		boolean channelIdIsEnable = AdvertBizService.getInstance().getChannelIdIsEnable(channelId);
		if(!channelIdIsEnable){
			addErrorMessage(dataEntity, ResManager.loadKDString("渠道被禁用，不允许操作。", 
					"AdvertOpValidator_21","tsc-tsirm-opplugin", new Object[0]));
		}
    }

    /**
     * The channel check always runs first. After it, the first match in this chain decides the
     * message: a closed position, a status other than "D" or "E", an end-date message, or, for
     * channels needing audit, a missing workflow or an unfinished approval.
     */
    private void checkCanEnable(DynamicObject dbObj, ExtendedDataEntity dataEntity)
    {
    	addChannelErrorMessage(dataEntity);
    	String advertStatus = dbObj.getString("advertstatus");
    	DynamicObject position = dbObj.getDynamicObject("position");
    	long channelId = dbObj.getLong("channel_id");
    	// A missing position yields a null status, which matches neither "D" nor "G", so the
    	// status check decides.
    	String posStatus = HRObjectUtils.isEmpty(position) ? null : position.getString("positionstatus");
    	Date endDate = dbObj.getDate("enddate");
    	// Evaluated for every advert but used only when the position and status checks pass; an
    	// empty result means the end date is acceptable.
    	String checkEndDate = AdvertBizService.getInstance().checkAdvEndDate(endDate);
    	if("D".equals(posStatus) || "G".equals(posStatus))
    	{
    		addErrorMessage(dataEntity, AdvertBizService.getInstance().posCloseTip());
    	}else if(!"D".equals(advertStatus) && !"E".equals(advertStatus))
    	{
    		addErrorMessage(dataEntity, ResManager.loadKDString("请选择状态为“已停用/发布失败”的广告进行启用。"
    				, "AdvertOpValidator_12","tsc-tsirm-opplugin", new Object[0]));
    	}  else if(HRStringUtils.isNotEmpty(checkEndDate))
    	{
    		addErrorMessage(dataEntity, checkEndDate);
    	}else if(AdvertConfigHelper.needAuditByChannel(channelId))
    	{
			if (!AdvertConfigHelper.isHasAdvertWorkFlow()) {
				// Added as a fatal error rather than an ordinary one, and the approval-bill check
				// is then skipped.
				addFatalErrorMessage(dataEntity,
						ResManager.loadKDString("未匹配到工作流，请联系管理员配置。", "AdvertOpValidator_15",
								"tsc-tsirm-opplugin", new Object[0]));
			} else {
    		/** 启用操作，需要校验关联的广告单是否结束*/
    		checkAuditBill(dataEntity,dbObj.getString("approvestatus"),true);
			}
    	}
    }

    /**
     * Shared by stop (isEnable false) and start (isEnable true); only the tip text differs between
     * the two.
     */
    private void checkAuditBill(ExtendedDataEntity dataEntity, String approvalStatus, boolean isEnable)
    {
    	// An approval status of "Z" skips the lookup entirely; any other value, null included,
    	// queries the unfinished approval bills of this advert.
    	if(!HRStringUtils.equals("Z", approvalStatus))
        {
			DynamicObject validateDataEntity = dataEntity.getDataEntity();
			long id = validateDataEntity.getLong("id");
			DynamicObject[] noStopAdvert = AdvertApprovalDataHelper.getInstance().getNoEndApproval(id);
			if (!HRArrayUtils.isEmpty(noStopAdvert)) {
				String tip = isEnable
						? ResManager.loadKDString("当前广告存在未完结的审批单%s，无法提交新的启用广告申请。",
								"AdvertOpValidator_22", "tsc-tsirm-opplugin", new Object[0])
						: ResManager.loadKDString("当前招聘广告存在未完结的审批单%s，请先将审批单撤回。",
								"AdvertOpValidator_23", "tsc-tsirm-opplugin", new Object[0]);
				// Only the first unfinished bill's number fills the %s placeholder, even when
				// several are returned.
				addErrorMessage(dataEntity,
						String.format(Locale.ROOT, tip, noStopAdvert[0].getString("billno")));
			}
        }
    }



    /**
     * 查询待校验单据的库中数据
     *
     * @param dataEntities 待校验单据
     * @return 查库后的单据
     */
    public DynamicObject[] getDbDataEntities(ExtendedDataEntity[] dataEntities) {
    	 // Ids keep the order of dataEntities; the array overload of queryAdvertDetail loads them
    	 // all in one call.
    	 Long[] ids = new Long[dataEntities.length];
         for (int i = 0; i < dataEntities.length; i++) {
             ids[i] = dataEntities[i].getDataEntity().getLong("id");
         }
         return AdvertDetailExDataHelper.getInstance().queryAdvertDetail(ids);
    }

    
    /**
     * Reads the channel's advertisement field, whose values "C" and "D" steer disable and the
     * refresh, top and expedited checks.
     */
    private String getAdvertPublishType(DynamicObject advertObj)
    {
    	DynamicObject channel = advertObj.getDynamicObject("channel");
        return HRObjectUtils.isEmpty(channel) ? null : channel.getString("advertisement");
    }
    
    /**
     * Used only in the stop message for "C" adverts; returns null when the advert has no channel.
     */
    private String getAdvertChannelName(DynamicObject advertObj)
    {
    	DynamicObject channel = advertObj.getDynamicObject("channel");
        return HRObjectUtils.isEmpty(channel) ? null : channel.getString("name");
    }

}
