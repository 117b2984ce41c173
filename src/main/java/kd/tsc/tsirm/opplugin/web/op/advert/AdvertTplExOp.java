/*
 * Handles submitting and withdrawing an advert approval bill whose entry rows each link a channel
 * to an isaudit flag. On submit, beforeExecuteOperationTransaction splits each bill's channels
 * into audit and non-audit lists and reads the answer to the advbill_confirm prompt. It then asks
 * AdvertConfigHelper whether the approval configuration changed, and either cancels, raises a
 * prompt, or records the lists in needAuditList and notAuditList. beginOperationTransaction reads
 * those instance fields to send the bill to the flow, write the snapshot back to the advert, or
 * audit and publish part of the channels. Because the fields carry state between the two phases,
 * the before phase must run first.
 */
package kd.tsc.tsirm.opplugin.web.op.advert;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.form.MessageBoxResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.common.util.CommonUtils;
import kd.tsc.tsirm.opplugin.web.validator.advert.AdvertSubmitValidator;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AdvertTplExOp extends HRDataBaseOp {

    private AdvertBizService advertBizService = AdvertBizService.getInstance();

    private AdvertDetailExDataHelper detailExDataHelper = AdvertDetailExDataHelper.getInstance();

    /**
     * Channels reported as not needing audit, set only when the configuration is unchanged; while
     * it stays null, beginOperationTransaction's emptiness checks treat it as empty.
     */
    private List<Long> notAuditList;
    /**
     * Audit channels collected across bills, either from a status G bill or from a bill whose
     * configuration is unchanged.
     */
    private List<Long> needAuditList;
    /**
     * Set once a configuration change is seen for any bill, and never reset; both prompt helpers
     * raise a prompt only while this is true.
     */
    private Boolean isAuditChanged = Boolean.FALSE;


    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
        //提交时的校验
        evt.addValidator(new AdvertSubmitValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        super.beforeExecuteOperationTransaction(evt);
        List<ExtendedDataEntity> validExtDataEntities = evt.getValidExtDataEntities();
        if (evt.getOperationKey().equals("submit")) {
            validExtDataEntities.forEach(dataEntity -> {
                DynamicObject advertBill = dataEntity.getDataEntity();
                //确认框的结果
                boolean confirmResult = getConfirmResult();

                // Passing false keeps the rows whose isaudit flag is true.
                List<Long> channelIds = this.getNeedAuditChannels(advertBill, false);

                String auditStatus = advertBill.getString("billstatus");
                // Status G bills skip the change check and the prompts: the audit channels replace
                // needAuditList instead of being appended, and notAuditList is left as it was.
                if (HRStringUtils.equals(auditStatus, "G")) {
                    //直接记录快照当时的需要审批
                    needAuditList = channelIds;
                    return;
                }

                //不需要审批的渠道
                List<Long> notChannelIds = this.getNeedAuditChannels(advertBill, true);
                //点了取消
                if (!confirmResult) {
                    // On cancel, every channel is written back as an audit channel with no
                    // non-audit list. For example, audit [1,2] and non-audit [3] give a snapshot
                    // list of [1,2,3].
                    channelIds.addAll(notChannelIds);
                    //取消本次操作
                    this.updateSnapAuditChannel(advertBill, channelIds, null);
                    this.cancelOperation(evt);
                    return;
                }

                //判断审批配置是否发生了改变
                Pair<Boolean, List<Long>> isChange = AdvertConfigHelper.isAuditChannelChange(channelIds, notChannelIds);
                boolean result = isChange.getLeft();
                if (result) {
                    isAuditChanged = Boolean.TRUE;
                    // A changed bill is not added to the shared lists. If the right side covers
                    // every channel in both lists, the save prompt is raised; otherwise the audit
                    // prompt names the channels. For example, audit [1], non-audit [2] and right
                    // side [1,2] give the save prompt, while right side [2] gives the audit prompt
                    // naming channel 2.
                    List<Long> confForNotAudit = isChange.getRight();

                    // With no channel now free of audit, the formerly non-audit channels join the
                    // audit list, so the snapshot marks every channel for audit.
                    if (CollectionUtils.isEmpty(confForNotAudit)) {
                        //渠道都不需要审批
                        channelIds.addAll(notChannelIds);
                    }

                    //更新快照的渠道审批情况
                    this.updateSnapAuditChannel(advertBill, channelIds, confForNotAudit);

                    //如果所有渠道都不需要审批
                    if (confForNotAudit.containsAll(channelIds) && confForNotAudit.containsAll(notChannelIds)) {
                        //确认框提示保存
                        this.isShowSaveConfirm();
                    } else {
                        //部分渠道不需要审批
                        String channelNames = this.getChannelNames(advertBill, confForNotAudit);
                        //确认框提示审批 + 不需要审批的渠道信息
                        this.isShowAuditConfirm(channelNames);
                    }

                } else {
                    //没有改变 - 记录需要审批/不需要审批的渠道
                    if (null == notAuditList) {
                        // The first unchanged bill's list is taken as is, and later bills append
                        // into that same object.
                        notAuditList = isChange.getRight();
                    } else {
                        notAuditList.addAll(isChange.getRight());
                    }

                    if (null == needAuditList) {
                        // This stores the local list itself, so a later addAll also grows the list
                        // built for this bill.
                        needAuditList = channelIds;
                    } else {
                        needAuditList.addAll(channelIds);
                    }


                }
            });
        }
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] dataEntities = evt.getDataEntities();
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            String operationKey = evt.getOperationKey();
            // Every bill reads the same shared lists. If needAuditList is non-empty and
            // notAuditList empty, the bill goes to the flow. If the reverse holds, the snapshot is
            // written back to the advert. Any other mix, including both empty or both non-empty,
            // goes to auditAndPubAdvert; for example, need [1] and notAudit [2] take that branch.
            if ("submit".equals(operationKey)) {
                //提交
                if (CollectionUtils.isNotEmpty(needAuditList) && CollectionUtils.isEmpty(notAuditList)) {
                    //所有渠道都需要审批 - 送审到审批单
                    advertBizService.beforeSubmit2Flow(dataEntity, operationResult);
                } else if (CollectionUtils.isEmpty(needAuditList) && CollectionUtils.isNotEmpty(notAuditList)) {
                    //所有渠道都不需要审批
                    advertBizService.reverseSnapToAdvert(dataEntity, operationResult);
                    // The direct-publish path runs no workflow, so the flag is cleared here.
                    dataEntity.set("isexistsworkflow", Boolean.FALSE);
                } else {
                    advertBizService.auditAndPubAdvert(dataEntity, notAuditList, operationResult);
                }
            } else if ("unsubmit".equals(operationKey)) {
                //撤回
                dataEntity.set("billstatus", "A");
                //同步更新审批状态为撤回
                detailExDataHelper.updateApproveStatusByApprovalId(dataEntity.getLong("id"), "A");
            }
        });
    }

    /**
     * 是否展示确认框 - 审批
     */
    private void isShowAuditConfirm(String channelNames) {
        if (isAuditChanged) {
            String content;
            // An empty name list selects the message saying all changes go to approval; otherwise
            // the names fill the {0} placeholder.
            if (HRStringUtils.isEmpty(channelNames)) {
                content = ResManager.loadKDString("广告审批配置发生变化。您所修改的内容，全部需提交审批。确认提交审批，请点击“确定”。",
                        "AdvertTplExOp_9", "tsc-tsirm-opplugin");
            } else {
                content = ResManager.loadKDString("广告审批配置发生变化。以下渠道的广告变更为不需要审批。" +
                                "点击“确定”，不需要审批的广告，直接更新/发布，其余渠道提交审批。不需审批的渠道广告{0}。",
                        "AdvertTplExOp_10", "tsc-tsirm-opplugin", channelNames);
            }
            // Uses the advbill_confirm key, the same key getConfirmResult reads on the next pass.
            this.advertBizService.popConfirmForOp("advbill_confirm", content,
                    "btnok", this.getOption());
        }
    }


    private boolean getConfirmResult() {
        String confirmResultString = getOption().getVariableValue("interactionconfirmresult", "");
        InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(confirmResultString);
        Map<String, String> results = confirmResult.getResults();
        // No answers means the prompt has not been shown yet, so processing goes on as if
        // confirmed.
        if (MapUtils.isEmpty(results)) {
            return true;
        }

        // Any answer other than Yes counts as cancel.
        MessageBoxResult result = MessageBoxResult.valueOf(results.get("advbill_confirm"));
        if (result == MessageBoxResult.Yes) {
            //点击了确定
            return true;
        }
        return false;
    }

    /**
     * 是否展示确认框 - 保存
     */
    private void isShowSaveConfirm() {
        if (isAuditChanged) {
            String content = ResManager.loadKDString("该广告的审批配置发生变化。您所修改的内容，已不需提交审批。点击“更新并发布”，" +
                            "直接更新广告。",
                    "AdvertTplExOp_11", "tsc-tsirm-opplugin");
            // Same advbill_confirm key as the audit prompt, so either answer is read back on the
            // next pass by getConfirmResult.
            this.advertBizService.popConfirmForOp("advbill_confirm", content,
                    "btnpub", this.getOption());
        }
    }


    private String getChannelNames(DynamicObject advertBill, List<Long> confForNotAudit) {
        DynamicObjectCollection advertSnapList = advertBill.getDynamicObjectCollection("entryentity");
        StringBuilder channelNames = new StringBuilder(365);
        //记录部分不需审批的渠道信息
        advertSnapList.stream().forEach(snap -> {
            DynamicObject channel = snap.getDynamicObject("channel");
            // Rows are matched by channel id, and names are joined with "、". For example, matching
            // channels A and B give "A、B".
            if (confForNotAudit.contains(channel.getLong("id"))) {
                String cName = channel.getString("name");
                channelNames.append(cName).append("、");
            }
        });

        // Drops the trailing separator; with no match the result stays empty.
        if (channelNames.length() > 0) {
            channelNames.deleteCharAt(channelNames.length() - 1);
        }
        return channelNames.toString();
    }


    /**
     * 获取快照里需要审批/不需要审批的渠道 <br>
     * isDirectPub为true时取不需要审批的渠道，过滤掉不存在的渠道
     */
    private List<Long> getNeedAuditChannels(DynamicObject advertBill, boolean isDirectPub) {
        DynamicObjectCollection advertSnapList = advertBill.getDynamicObjectCollection("entryentity");
        List<Long> channelIds = advertSnapList.stream().map(snap -> {
            // The XOR keeps rows whose isaudit differs from isDirectPub, so false selects audit
            // rows and true selects non-audit rows. Other rows map to null and are filtered out,
            // along with rows whose channel id is 0.
            if (snap.getBoolean("isaudit") ^ isDirectPub) {
                DynamicObject channel = snap.getDynamicObject("channel");
                return channel.getLong("id");
            } else {
                return null;
            }
        }).filter(channelId -> null != channelId && channelId != 0L).collect(Collectors.toList());

        return channelIds;
    }

    private void cancelOperation(BeforeOperationArgs evt) {
        // The operation is cancelled but reported as successful with no shown message, and the
        // "cancel" sponsor marks why it stopped.
        evt.setCancel(true);
        operationResult.setSuccess(true);
        operationResult.setShowMessage(false);
        operationResult.setSponsor("cancel");
        operationResult.setMessage(ResManager.loadKDString("已取消修改广告。",
                "AdvertTplExOp_12", "tsc-tsirm-opplugin"));
    }


    private void updateSnapAuditChannel(DynamicObject advertBill, List<Long> channelIds, List<Long> confForNotAudit) {
        //不需要审批的渠道不计入
        List<Long> copyList = CommonUtils.copyList(channelIds);
        if (CollectionUtils.isNotEmpty(confForNotAudit)) {
            copyList.removeAll(confForNotAudit);
        }
        //更新快照 - 渠道状态
        AdvertApprovalDataHelper.getInstance().updateSnapIsAuditAndChannelNames(advertBill, copyList, confForNotAudit);
    }


}
