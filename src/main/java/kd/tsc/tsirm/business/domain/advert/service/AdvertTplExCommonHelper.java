/*
 * Moves application bills between adverts and workflow. A bill built from an advert is checked for
 * an enabled submit workflow when any of its channels needs approval. Submitting sets the bill to
 * B, starts the workflow and links each snapshot's advert to the bill. After approval, or when no
 * approval is needed, snapshot content is written back to the adverts, rows without an advert
 * create one, and position counts are recalculated; fastRelease picks between direct publishing
 * and the submit path for one advert.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 广告申请单通用处理
 */
public class AdvertTplExCommonHelper {

    /**
     * 启用广告：需要审批的广告生成新的申请单（加入列表），不需要审批的按开始日期发布或待发布
     */
    public static void activeOldAdvertBill(DynamicObject advert, List<DynamicObject> advertBillList, boolean needAudit) {
        if (needAudit) {
            // 匹配不到工作流的申请单不保存，广告也不关联它
            DynamicObject advertBill = AdvertBusinessHelper.buildAdvBill(advert);
            // When the check passes, the bill is saved, linked to the advert and reloaded before
            // it is added.
            advertBillList.add(HRStringUtils.isNotEmpty(matchWorkflowCheck(advertBill)) ? advertBill
                    : AdvertApprovalDataHelper.BILL_HELPER.loadSingle(AdvertBusinessHelper.saveAdvBill(advert, advertBill)));
        } else {
            // Sets the status in memory only; the caller saves the advert.
            AdvertBizService.getInstance().pubOrWaitByStart(advert);
        }
    }

    /**
     * 申请单有需要审批的渠道、提交时又没有可用的工作流则返回提示
     */
    public static String matchWorkflowCheck(DynamicObject advertBill) {
        List<Long> channelIds = advertBill.getDynamicObjectCollection("entryentity").stream()
                .map(snap -> snap.getLong("channel.id")).collect(Collectors.toList());
        // Returns the message only when some channel needs approval and no enabled submit process
        // matches, so a bill whose channels all skip approval always passes.
        if (AdvertConfigHelper.getConfByChannel(channelIds).getLeft()
                && WorkflowServiceHelper.getEnabledProcesses(advertBill, "submit").isEmpty()) {
            return AdvertConstants.hasNoFlow();
        }
        return null;
    }

    /**
     * 申请单提交并发起工作流，快照对应的广告关联申请单，审批状态为已提交
     */
    public static void touchOffWorkFlows(List<DynamicObject> advertBills) {
        for (DynamicObject advertBill : advertBills) {
            // The status is saved before the workflow starts.
            advertBill.set("billstatus", "B");
            AdvertApprovalDataHelper.BILL_HELPER.updateOne(advertBill);
            WorkflowServiceHelper.startWorkflow(AdvertConstants.ADVERT_BILL, advertBill.getPkValue(), "submit");
            // Each snapshot's advert gets the bill's id and number and status B, matching the
            // bill's own status.
            Object[] advertIds = advertBill.getDynamicObjectCollection("entryentity").stream()
                    .map(snap -> snap.getLong("advertid")).toArray();
            DynamicObject[] adverts = AdvertDetailExDataHelper.DETAIL_HELPER.loadDynamicObjectArray(advertIds);
            for (DynamicObject advert : adverts) {
                advert.set("approvalid", advertBill.getLong("id"));
                advert.set("approvestatus", "B");
                advert.set("advbillno", advertBill.getString("billno"));
            }
            AdvertDetailExDataHelper.DETAIL_HELPER.update(adverts);
        }
    }

    public static List<IOperateInfo> getAuditAdvErrors(List<DynamicObject> adverts) {
        List<IOperateInfo> errors = new ArrayList<>(adverts.size());
        for (DynamicObject advert : adverts) {
            errors.add(new OperateErrorInfo("advert_workflow", AdvertConstants.hasNoFlow(), ErrorLevel.Error, advert.getPkValue()));
        }
        return errors;
    }

    /**
     * 审批后的快照写回广告（广告id为0的快照新建广告）；isPublish为true时不经审批，按开始日期发布
     */
    public static void updateAdvertByApproval(DynamicObject[] advertBills, boolean isPublish) {
        for (DynamicObject advertBill : advertBills) {
            List<DynamicObject> adverts = new ArrayList<>();
            for (DynamicObject snap : advertBill.getDynamicObjectCollection("entryentity")) {
                // A row whose advertid has no stored advert, such as 0, creates a new advert in
                // status A.
                DynamicObject advert = AdvertDetailExDataHelper.DETAIL_HELPER.loadSingle(snap.getLong("advertid"));
                if (advert == null) {
                    advert = AdvertDetailExDataHelper.DETAIL_HELPER.generateEmptyDynamicObject();
                    advert.set("advertstatus", "A");
                }
                // Effectively final copy so the lambda can use it.
                DynamicObject target = advert;
                snap.copy().getValues().forEach((field, value) -> {
                    // advertid and isaudit belong to the bill row only, so they are skipped along
                    // with NOT_SNAP_FIELDS.
                    if (!AdvertBusinessHelper.NOT_SNAP_FIELDS.contains(field) && !"advertid".equals(field) && !"isaudit".equals(field)) {
                        target.set(field, value);
                    }
                });
                // Publishing clears the link, sets approvestatus Z and picks S or W by start date;
                // otherwise the advert stays linked to this bill and its number.
                if (isPublish) {
                    advert.set("approvalid", 0L);
                    advert.set("approvestatus", "Z");
                    AdvertBizService.getInstance().pubOrWaitByStart(advert);
                } else {
                    advert.set("approvalid", advertBill.getLong("id"));
                    advert.set("advbillno", advertBill.getString("billno"));
                }
                AdvertDetailExDataHelper.DETAIL_HELPER.saveOne(advert);
                // A new advert's id is written back to the row so the bill points at it.
                snap.set("advertid", advert.getLong("id"));
                adverts.add(advert);
            }
            // Updating the bill persists those ids and any status the caller set on it.
            AdvertApprovalDataHelper.BILL_HELPER.updateOne(advertBill);
            // Position counts are recalculated once per bill, for all its adverts.
            AdvertTplExDataHelper.getInstance().calculatePosAdvNum(adverts.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 快速发布：渠道需要审批则生成申请单送审，否则直接发布；左为结果（success、audit、fail），右为提示
     */
    public static Pair<String, List<String>> fastRelease(DynamicObject advert) {
        // Without approval: save, recount and report success, worded by whether the advert was
        // published or set waiting.
        if (!AdvertConfigHelper.needAuditByChannel(advert)) {
            boolean isDirectPub = AdvertBizService.getInstance().pubOrWaitByStart(advert);
            AdvertDetailExDataHelper.DETAIL_HELPER.saveOne(advert);
            AdvertTplExDataHelper.getInstance().calculatePosAdvNum(new DynamicObject[]{advert});
            return Pair.of("success", Collections.singletonList(isDirectPub ? AdvertConstants.successPub()
                    : ResManager.loadKDString("广告保存成功，待发布。", "AdvertTplExCommonHelper_0", "tsc-tsirm-business")));
        }
        // With approval the advert is saved in status A first, then a draft bill is created and
        // linked to it.
        advert.set("advertstatus", "A");
        AdvertDetailExDataHelper.DETAIL_HELPER.saveOne(advert);
        DynamicObject advertBill = AdvertApprovalDataHelper.BILL_HELPER.loadSingle(AdvertBusinessHelper.newAdvBillByAdv(advert));
        String matchErrMsg = matchWorkflowCheck(advertBill);
        if (HRStringUtils.isNotEmpty(matchErrMsg)) {
            // On failure the saved draft bill and its link remain and nothing is submitted.
            return Pair.of("fail", Collections.singletonList(matchErrMsg));
        }
        touchOffWorkFlows(Collections.singletonList(advertBill));
        return Pair.of("audit", Collections.singletonList(ResManager.loadKDString("广告已提交审批。",
                "AdvertTplExCommonHelper_1", "tsc-tsirm-business")));
    }
}
