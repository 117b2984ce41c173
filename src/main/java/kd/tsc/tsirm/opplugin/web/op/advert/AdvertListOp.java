/*
 * Runs list operations on advert details: refresh, top and untop, urgent and unurgent, stop, start
 * and stop-all. Inside the transaction the selected records are reloaded by id, and the operation
 * key picks a handler that changes the loaded objects in memory. Every loaded record is then saved
 * through saveAdvertDetail, whatever the key. Starting also sorts adverts into approval,
 * direct-publish and wait-publish groups, triggers workflows for their bills and returns a Base64
 * summary in the operation message. After stop, stop-all or start, the advert count per position
 * is recalculated.
 */
package kd.tsc.tsirm.opplugin.web.op.advert;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExCommonHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExDataHelper;
import kd.tsc.tsirm.common.util.CommonUtils;
import kd.tsc.tsrbs.common.utils.ObjectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/***
 * 广告投放列表操作插件
 */

public class AdvertListOp extends HRDataBaseOp {

    /**
     * Adds nothing beyond the base class validators.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        DynamicObject[] dataEntities = args.getDataEntities();
        String operateKey = args.getOperationKey();
        DynamicObject[] dbDataEntities;
        // startadvert reloads through an id in-filter query and every other key through
        // queryAdvertDetail; both use the ids of the selected rows.
        if (HRStringUtils.equals(operateKey, "startadvert")) {
            dbDataEntities = getDBDataEntitiesForEnable(dataEntities);
        } else {
            dbDataEntities = getDBDataEntities(dataEntities);
        }
        // Each handler changes dbDataEntities in place and none saves them itself.
        switch (operateKey) {
            case "refreashadvert":
                advertRefresh(dbDataEntities);
                break;
            case "top":
                advertTop(dbDataEntities,true);
                break;
            case "untop":
                advertTop(dbDataEntities,false);
                break;
            case "urgent":
                advertUrgent(dbDataEntities,true);
                break;
            case "unurgent":
                advertUrgent(dbDataEntities,false);
                break;
            case "stopadvert":
                advertEnable(dbDataEntities,false);
                break;
            case "startadvert":
                advertEnable(dbDataEntities,true);
                break;
            case "stopadvertall":
                advertDisableAll(dbDataEntities);
                break;
            default:
                break;

        }
        // Runs for every key, including unknown ones, so all handler changes are persisted here in
        // one batch.
        AdvertDetailExDataHelper.getInstance().saveAdvertDetail(Lists.newArrayList(dbDataEntities));
    }

    private DynamicObject[] getDBDataEntitiesForEnable(DynamicObject[] dataEntities) {
        Long[] ids = new Long[dataEntities.length];
        for (int i=0;i<dataEntities.length;i++) {
            ids[i] = dataEntities[i].getLong("id");
        }
        // An in-filter over all selected ids; no extra query argument is passed.
        QFilter qFilter = new QFilter("id","in",ids);
        return AdvertDetailExDataHelper.getInstance().getAdvertListByFilter(new QFilter[]{qFilter},null);
    }

    /**
     * Only adverts currently in status S switch to D, all sharing one stop time; adverts in other
     * statuses are left unchanged.
     */
    private void advertDisableAll(DynamicObject[] dbDataEntities) {
        Date date = new Date();
        for (DynamicObject dataEntity : dbDataEntities) {
            if (dataEntity.getString("advertstatus").equals("S")) {
                dataEntity.set("advertstatus", "D");
                dataEntity.set("stoptime", date);
            }
        }
    }

    private DynamicObject[] getDBDataEntities(DynamicObject[] dataEntities) {
        Long[] ids = new Long[dataEntities.length];
        for (int i=0;i<dataEntities.length;i++) {
            ids[i] = dataEntities[i].getLong("id");
        }
        return AdvertDetailExDataHelper.getInstance().queryAdvertDetail(ids);
    }

    /**
     * Each record gets its own refresh time, taken when it is reached in the loop.
     */
    private void advertRefresh(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("refreshtime",new Date());
        }
    }

    /**
     * Topping records the current user and start time and clears the end time. Untopping clears
     * user and start time and stamps the end time.
     */
    private void advertTop(DynamicObject[] dataEntities,boolean top) {
        long currUserId = RequestContext.getOrCreate().getCurrUserId();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("istop",top);
            if (top) {
                dataEntity.set("topuser",currUserId);
                dataEntity.set("topstarttime",new Date());
                dataEntity.set("topendtime",null);
            }else {
                dataEntity.set("topuser",null);
                dataEntity.set("topstarttime",null);
                dataEntity.set("topendtime",new Date());
            }
        }
    }
    /**
     * Same pattern as advertTop, applied to the urgent flag, user and start and end times.
     */
    private void advertUrgent(DynamicObject[] dataEntities,boolean urgent) {
        long currUserId = RequestContext.getOrCreate().getCurrUserId();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("isurgent",urgent);
            if (urgent) {
                dataEntity.set("urgentuser",currUserId);
                dataEntity.set("urgentstarttime",new Date());
                dataEntity.set("urgentendtime",null);
            }else {
                dataEntity.set("urgentuser", null);
                dataEntity.set("urgentstarttime", null);
                dataEntity.set("urgentendtime", new Date());
            }
        }
    }
    private void advertEnable(DynamicObject[] dataEntities, boolean enable) {
        // An empty selection fails with a prompt and changes nothing.
        if (dataEntities == null || dataEntities.length == 0) {
            operationResult.setSuccess(false);
            operationResult.setMessage(ResManager.loadKDString("请选择数据。", "AdvertListOp_0", "tsc-tsirm-opplugin", new Object[0]));
            return;
        }

        // 广告对应的广告通单据
        List<DynamicObject> advertBillList = Lists.newArrayListWithExpectedSize(dataEntities.length);
        // Enabling sorts each advert into exactly one of three lists, then handles the workflows
        // of the related bills.
        if (enable) {
            // 启用的情况
            List<DynamicObject> directPubList = Lists.newArrayListWithExpectedSize(10);
            List<DynamicObject> waitPubList = Lists.newArrayListWithExpectedSize(10);
            List<DynamicObject> needApprovalList = Lists.newArrayListWithExpectedSize(10);
            // 是否需要审批
            Boolean needAuditByChannel;
            for (DynamicObject dataEntity : dataEntities) {
                // 获取渠道,校验是否需要审批
                long oldAdvertId = dataEntity.getDynamicObject("channel").getLong("id");
                needAuditByChannel = AdvertConfigHelper.needAuditByChannel(Long.valueOf(oldAdvertId));

                // 是否为待发布
                // 获取当前广告开始日期和结束日前，校验生效日期和过期日期
                Date startDate = dataEntity.getDate("startdate");
                Date endDate = dataEntity.getDate("enddate");
                // Dates are compared against the start of today, so a time of day does not affect
                // the result.
                Date now = CommonUtils.getBeginDate(new Date());
                // 生效日期晚于今天，则为待发布
                boolean isFuture = null != startDate && CommonUtils.dateAfter(startDate, now);
                // 过期日期早于今天，为待发布
                boolean isEndFuture = null != endDate && CommonUtils.dateAfter(now, endDate);
                // Approval takes precedence over the dates: an advert whose channel needs audit
                // joins needApprovalList even if its dates are in the future.
                if (needAuditByChannel) {
                    needApprovalList.add(dataEntity);
                } else if (!isFuture && !isEndFuture) {
                    directPubList.add(dataEntity);
                } else {
                    waitPubList.add(dataEntity);
                }
                // 如果是启用操作，则获取单据
                AdvertTplExCommonHelper.activeOldAdvertBill(dataEntity, advertBillList, needAuditByChannel);
            }
            // Maps advert id to advert; if an id occurs twice, the later entity wins.
            Map<Long, DynamicObject> advertMap = Arrays.stream(dataEntities)
                    .collect(Collectors.toMap(advert1 -> advert1.getLong("id"), advert1 -> advert1, (oldValue, newValue) -> newValue));
            // 广告关联工作流错误列表
            List<DynamicObject> matchWorkFLowErrList = new ArrayList<>(advertBillList.size());
            // 开启广告通工作流
            if (CollectionUtils.isNotEmpty(advertBillList)) {
                List<DynamicObject> advertBillPassList = Lists.newArrayListWithExpectedSize(dataEntities.length);
                // 遍历信息单：1. 获取信息对应的广告通 2. 校验审批流
                for (DynamicObject advertBill : advertBillList) {
                    // 匹配工作流的校验
                    String matchErrMsg = AdvertTplExCommonHelper.matchWorkflowCheck(advertBill);
                    // A bill with an empty match message passes and is collected for workflow
                    // triggering.
                    if (HRStringUtils.isEmpty(matchErrMsg)) {
                        advertBillPassList.add(advertBill);
                        continue;
                    }
                    DynamicObjectCollection billEntity = advertBill.getDynamicObjectCollection("entryentity");
                    // A failing bill is traced back to its advert through the advertid of its
                    // first entry.
                    Long advertId = ObjectUtils.getLongValOfObject(billEntity.get(0).get("advertid"));
                    DynamicObject advert = advertMap.get(advertId);
                    // If that advert is not among the selected ones, the operation fails with the
                    // match message and returns before any workflow is triggered.
                    if (advert == null) {
                        operationResult.setSuccess(false);
                        operationResult.setMessage(matchErrMsg);
                        return;
                    }
                    // The advert moves from needApprovalList to the error list, so it is reported
                    // as a workflow-match failure instead of as pending approval.
                    needApprovalList.remove(advert);
                    matchWorkFLowErrList.add(advert);
                }
                // 触发通过工作流匹配的广告通
                if (CollectionUtils.isNotEmpty(advertBillPassList)) {
                    // Workflows start only after every bill has been checked, all passing bills in
                    // one call.
                    AdvertTplExCommonHelper.touchOffWorkFlows(advertBillPassList);
                }
            }
            // Errors and validation info already on the result are passed into the publish
            // summary.
            List<IOperateInfo> errorInfoList = operationResult.getAllErrorOrValidateInfo();
            List<IOperateInfo> matchWorkFLowErrors = CollectionUtils.isEmpty(matchWorkFLowErrList) ? Collections.emptyList()
                    : AdvertTplExCommonHelper.getAuditAdvErrors(matchWorkFLowErrList);

            Pair<String, List<String>> result = AdvertBizService.getInstance().getPublishMsg(needApprovalList, directPubList, waitPubList, matchWorkFLowErrors, errorInfoList, true);
            // Success is set even when some adverts failed matching; their details travel inside
            // the serialized message.
            operationResult.setSuccess(true);
            operationResult.setShowMessage(false);
            operationResult.setMessage(SerializationUtils.serializeToBase64(result));
        } else {
            // 停用的情况
            Date now = new Date();
            // Stopping sets every selected advert to D, whatever its current status, unlike
            // advertDisableAll, which only touches status S.
            for (DynamicObject dataEntity : dataEntities) {
                dataEntity.set("advertstatus", "D");
                dataEntity.set("stoptime", new Date());
                // Active top and urgent flags are cleared, with their end times stamped with the
                // shared now value.
                if (dataEntity.getBoolean("istop")) {
                    dataEntity.set("istop", false);
                    dataEntity.set("topstarttime", null);
                    dataEntity.set("topendtime", now);
                }
                if (dataEntity.getBoolean("isurgent")) {
                    dataEntity.set("isurgent", false);
                    dataEntity.set("urgentstarttime", null);
                    dataEntity.set("urgentendtime", now);
                }
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        String operationKey = args.getOperationKey();
        DynamicObject[] advertEntities = args.getDataEntities();
        // Records are reloaded after the transaction for every key, though only the three stop and
        // start keys use them for position counts.
        DynamicObject[] dbDataEntities = getDBDataEntities(advertEntities);
        if ("stopadvert".equals(operationKey) || "stopadvertall".equals(operationKey)  || "startadvert".equals(operationKey)) {
            AdvertTplExDataHelper.getInstance().calculatePosAdvNum(dbDataEntities);
        }
    }
}
