/*
 * Validates and carries out advert operations. The date, position-status and approval-status
 * checks return a localized message or null, and the publish step sets an advert to published or
 * waiting by its start date. For a bill it offers three routes: write every snapshot straight back
 * and publish, submit the whole bill to workflow, or publish the rows of non-approval channels and
 * submit the rest. Bill creation, workflow matching and position counts are delegated to the other
 * advert helpers in this package, and outcomes go into the caller's OperationResult.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;
import kd.tsc.tsirm.common.util.CommonUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 广告业务服务
 */
public class AdvertBizService {

    private static final AdvertBizService INSTANCE = new AdvertBizService();

    private static final String BUNDLE = "tsc-tsirm-business";

    public static AdvertBizService getInstance() {
        return INSTANCE;
    }

    /**
     * 结束日期早于今天则返回提示
     */
    public String checkAdvEndDate(Date endDate) {
        // A null end date returns null with no comparison; otherwise the end date is compared with
        // the start of today through CommonUtils.dateAfter, not with the current time.
        if (endDate != null && CommonUtils.dateAfter(CommonUtils.getBeginDate(new Date()), endDate)) {
            return ResManager.loadKDString("广告结束日期已过，请修改后再操作。", "AdvertBizService_0", BUNDLE);
        }
        return null;
    }

    /**
     * 职位已关闭（D）或已完成（G）
     */
    public boolean checkPositionClose(long positionId) {
        DynamicObject position = PositionDataHelper.getPositionObjByPositionId(positionId);
        // A position that cannot be loaded yields a null status, which counts as not closed, so a
        // missing position does not block.
        String positionStatus = position == null ? null : position.getString("positionstatus");
        return "D".equals(positionStatus) || "G".equals(positionStatus);
    }

    public String posCloseTip() {
        return ResManager.loadKDString("招聘职位已关闭或已完成，不能操作广告。", "AdvertBizService_1", BUNDLE);
    }

    public boolean getChannelIdIsEnable(long channelId) {
        DynamicObject channel = new HRBaseServiceHelper(AdvertConstants.CHANNEL).loadSingle(channelId);
        // A channel that cannot be loaded is reported as disabled.
        return channel != null && channel.getBoolean("enable");
    }

    /**
     * 发布结果：左为汇总，右为每条失败的提示
     */
    public Pair<String, List<String>> getPublishMsg(List<DynamicObject> needApprovalList, List<DynamicObject> directPubList,
            List<DynamicObject> waitPubList, List<IOperateInfo> matchWorkFlowErrors, List<IOperateInfo> errorInfoList, boolean isEnable) {
        List<String> errors = new ArrayList<>();
        // Workflow-matching errors are listed before the other errors, and both feed the failure
        // count.
        matchWorkFlowErrors.forEach(error -> errors.add(error.getMessage()));
        errorInfoList.forEach(error -> errors.add(error.getMessage()));
        String action = isEnable ? ResManager.loadKDString("启用", "AdvertBizService_2", BUNDLE)
                : ResManager.loadKDString("发布", "AdvertBizService_3", BUNDLE);
        // Placeholders are filled in the order action, published, waiting, submitted, failed; e.g.
        // 2 direct, 1 waiting, 3 for approval, 1 workflow error and 1 other error give 2, 1, 3 and
        // 2.
        String summary = ResManager.loadKDString("{0}广告：{1}条已发布，{2}条待发布，{3}条提交审批，{4}条失败。", "AdvertBizService_4",
                BUNDLE, action, directPubList.size(), waitPubList.size(), needApprovalList.size(), errors.size());
        return Pair.of(summary, errors);
    }

    /**
     * 广告所属职位已关闭则不能发布
     */
    public String checkAdvPub(DynamicObject advert) {
        return checkPositionClose(advert.getLong("position.id")) ? posCloseTip() : null;
    }

    /**
     * 审批中的广告不能操作；不跳过审批时，暂存、待重新提交的申请单也不能操作
     */
    public String checkAdvAuditStatus(DynamicObject advert, boolean isSkipAudit) {
        String approveStatus = advert.getString("approvestatus");
        // B and D block whatever isSkipAudit is; A and G block only when approval is not skipped;
        // any other status, null included, passes.
        if ("B".equals(approveStatus) || "D".equals(approveStatus)) {
            return ResManager.loadKDString("广告的申请单{0}正在审批中，请审批完成后再操作。", "AdvertBizService_5", BUNDLE,
                    advert.getString("advbillno"));
        }
        if (!isSkipAudit && ("A".equals(approveStatus) || "G".equals(approveStatus))) {
            return ResManager.loadKDString("广告存在未提交的申请单{0}，请处理后再操作。", "AdvertBizService_6", BUNDLE,
                    advert.getString("advbillno"));
        }
        return null;
    }

    /**
     * 弹出确认框：写入操作选项，平台据此中止操作并提示用户
     */
    public void popConfirmForOp(String confirmKey, String content, String buttonKey, OperateOption option) {
        // The true argument makes fastjson keep insertion order, so the JSON lists key, content
        // and button in that order.
        JSONObject confirm = new JSONObject(true);
        confirm.put("key", confirmKey);
        confirm.put("content", content);
        confirm.put("button", buttonKey);
        option.setVariableValue(InteractionConfirmResult.CONFIRM_VARIABLE, confirm.toJSONString());
    }

    /**
     * 开始日期晚于今天为待发布（W），否则发布（S）；返回是否直接发布
     */
    public boolean pubOrWaitByStart(DynamicObject advert) {
        Date startDate = advert.getDate("startdate");
        // A null start date means publish now; otherwise the advert is published unless
        // CommonUtils.dateAfter reports the start date after the start of today, in which case it
        // gets W.
        boolean isDirectPub = startDate == null || !CommonUtils.dateAfter(startDate, CommonUtils.getBeginDate(new Date()));
        advert.set("advertstatus", isDirectPub ? "S" : "W");
        // Only direct publishing stamps publishtime; the advert is changed in memory only and the
        // caller must save it.
        if (isDirectPub) {
            advert.set("publishtime", new Date());
        }
        return isDirectPub;
    }

    /**
     * 渠道都不需要审批：快照直接写回广告并发布
     */
    public void reverseSnapToAdvert(DynamicObject advertBill, OperationResult operationResult) {
        // Set in memory before updateAdvertByApproval, which updates the bill and so persists this
        // status together with the advert ids it writes back.
        advertBill.set("billstatus", "C");
        AdvertTplExCommonHelper.updateAdvertByApproval(new DynamicObject[]{advertBill}, true);
        operationResult.setMessage(AdvertConstants.successPub());
    }

    /**
     * 渠道都需要审批：申请单送审
     */
    public void beforeSubmit2Flow(DynamicObject advertBill, OperationResult operationResult) {
        AdvertTplExCommonHelper.touchOffWorkFlows(Collections.singletonList(advertBill));
        operationResult.setMessage(ResManager.loadKDString("已提交审批。", "AdvertBizService_7", BUNDLE));
    }

    /**
     * 部分渠道需要审批：不需要审批的快照直接发布，其余送审
     */
    public void auditAndPubAdvert(DynamicObject advertBill, List<Long> notAuditList, OperationResult operationResult) {
        DynamicObjectCollection snaps = advertBill.getDynamicObjectCollection("entryentity");
        // The copy is taken before either removal so both bills start from the full row set.
        DynamicObject pubBill = advertBill.copy();
        DynamicObjectCollection pubSnaps = pubBill.getDynamicObjectCollection("entryentity");
        // The copy keeps only rows whose channel is in notAuditList and the original keeps the
        // rest; e.g. rows on channels 1, 2 and 3 with notAuditList [2] publish channel 2 and
        // submit 1 and 3.
        pubSnaps.removeIf(snap -> !notAuditList.contains(snap.getLong("channel.id")));
        snaps.removeIf(snap -> notAuditList.contains(snap.getLong("channel.id")));
        AdvertTplExCommonHelper.updateAdvertByApproval(new DynamicObject[]{pubBill}, true);
        beforeSubmit2Flow(advertBill, operationResult);
        // Replaces the message that beforeSubmit2Flow set.
        operationResult.setMessage(ResManager.loadKDString("不需要审批的广告已发布，其余已提交审批。", "AdvertBizService_8", BUNDLE));
    }

    /**
     * 修改需审批的广告：修改内容生成申请单送审，广告待审批通过后更新
     */
    public void editAdvertInfoByAudit(DynamicObject advert, OperationResult operationResult) {
        // The bill is saved and linked to the advert before the workflow check, so a failed check
        // leaves that draft bill saved and linked.
        long billId = AdvertBusinessHelper.newAdvBillByAdv(advert);
        DynamicObject advertBill = AdvertApprovalDataHelper.BILL_HELPER.loadSingle(billId);
        String matchErrMsg = AdvertTplExCommonHelper.matchWorkflowCheck(advertBill);
        // When no workflow matches, the operation is marked failed and nothing is submitted.
        if (HRStringUtils.isNotEmpty(matchErrMsg)) {
            operationResult.setSuccess(false);
            operationResult.setMessage(matchErrMsg);
            return;
        }
        beforeSubmit2Flow(advertBill, operationResult);
    }

    public void updateOnePosAdvCount(List<DynamicObject> adverts) {
        // Recounts published adverts for the positions these adverts belong to.
        AdvertTplExDataHelper.getInstance().calculatePosAdvNum(adverts.toArray(new DynamicObject[0]));
    }
}
