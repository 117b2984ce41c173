/*
 * Edits a published advert over one or more confirm round trips. The before phase checks the first
 * valid entity's channels, sets detailNeedAudit, and calls one of two prompt helpers that either
 * raise a prompt, read its answer, or let the operation go on. The begin phase stamps modifyuser
 * and then edits through audit or publishes directly. The after phase updates the position advert
 * count only on the no-audit path. detailNeedAudit is instance state written in the before phase
 * and read in the two later phases.
 */
package kd.tsc.tsirm.opplugin.web.op.advert;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.form.MessageBoxResult;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 修改 - 更新/发布广告
 */
public class EditPublishAdvOp extends AbstractOperationServicePlugIn {

    private AdvertBizService advertBizService = AdvertBizService.getInstance();

    /**
     * Starts false and is set true only in beforeExecuteOperationTransaction.
     */
    private Boolean detailNeedAudit = Boolean.FALSE;

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        super.beforeExecuteOperationTransaction(evt);

        List<ExtendedDataEntity> validExtDataEntities = evt.getValidExtDataEntities();
        // Only the first valid entity decides the audit path for the whole operation.
        DynamicObject advert = validExtDataEntities.get(0).getDataEntity();
        if (AdvertConfigHelper.needAuditByChannel(advert)) {
            detailNeedAudit = Boolean.TRUE;
            boolean flag = this.isShowAuditConfirm();
            // A false result means the user answered the audit prompt with something other than
            // Yes.
            if (!flag) {
                //取消保存
                cancelOperation(evt);
            }
        } else {
            //不需要审批
            boolean flag = this.isShowSaveConfirm();
            if (!flag) {
                //取消保存
                cancelOperation(evt);
            }
        }

    }

    /**
     * 更新/发布广告
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] dataEntities = evt.getDataEntities();
        DynamicObject dataEntity = dataEntities[0];
        //修改人
        dataEntity.set("modifyuser", TSCRequestContext.getUserId());

        // Chosen by the before phase; the audit path hands the entity and operationResult to
        // editAdvertInfoByAudit.
        if (detailNeedAudit) {
            advertBizService.editAdvertInfoByAudit(dataEntity, operationResult);
        } else {
            //修改发布广告
            this.publishWithNoAudit(dataEntity);
        }

    }

    /**
     * 判断是否弹出确认框
     */
    private boolean isShowAuditConfirm() {
        String confirmResultString = getOption().getVariableValue("interactionconfirmresult", "");
        InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(confirmResultString);

        Map<String, String> results = confirmResult.getResults();

        //提交审批单
        if (results.containsKey("advert_confirm_audit")) {
            // An existing audit answer settles the outcome: Yes proceeds, and anything else
            // returns false so the caller cancels.
            MessageBoxResult result = MessageBoxResult.valueOf(results.get("advert_confirm_audit"));
            if (result == MessageBoxResult.Yes) {
                //点击了确认
                return true;
            }
            return false;
        }
        //修改保存
        boolean isSaveChange = results.containsKey("advert_confirm_save") &&
                MessageBoxResult.valueOf(results.get("advert_confirm_save")) == MessageBoxResult.Yes;
        // detailNeedAudit is already true when this runs, so the prompt is raised whenever no
        // audit answer exists yet.
        if (isSaveChange || detailNeedAudit) {
            // With no audit answer yet, the audit prompt is requested.
            advertBizService.popConfirmForOp("advert_confirm_audit",
                    ResManager.loadKDString("您所修改的内容，需提交审批。确认提交审批，请点击“发起审批”。", "EditPublishAdvOp_0", "tsc-tsirm-opplugin"),
                    "btnaudit", this.getOption());
        }
        // Returns true after requesting the prompt, so the before phase does not cancel here.
        return true;
    }

    /**
     * 判断是否弹出确认框
     */
    private boolean isShowSaveConfirm() {
        String confirmResultString = getOption().getVariableValue("interactionconfirmresult", "");
        InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(confirmResultString);

        Map<String, String> results = confirmResult.getResults();

        // An existing save answer settles the outcome: Yes proceeds, and anything else returns
        // false so the caller cancels.
        if (results.containsKey("advert_confirm_save")) {
            MessageBoxResult result = MessageBoxResult.valueOf(confirmResult.getResults().get("advert_confirm_save"));
            if (result == MessageBoxResult.Yes) {
                //点击了保存
                return true;
            }
            return false;
        }

        if (results.containsKey("advert_confirm_audit") &&
                MessageBoxResult.valueOf(results.get("advert_confirm_audit")) == MessageBoxResult.Yes) {
            //审批配置发生改变，确认框点击保存，询问是否发布
            String content = ResManager.loadKDString("该广告的审批配置发生变化。您所修改的内容，已不需提交审批。点击“更新并发布”，" +
                            "直接更新广告。",
                    "EditPublishAdvOp_1", "tsc-tsirm-opplugin");
            advertBizService.popConfirmForOp("advert_confirm_save", content, "btnpub", this.getOption());
        }
        // With neither answer present, no prompt is raised and true is returned, so a plain save
        // goes straight through on the first pass.
        return true;
    }


    /**
     * 更新、发布修改广告 (广告最终的发布状态由开始时间来决定)
     */
    public void publishWithNoAudit(DynamicObject advertEntity) {
        //按开始时间决定直接发布或待发布，true - 直接发布
        boolean isDirectPub = advertBizService.pubOrWaitByStart(advertEntity);

        //保存广告详情
        AdvertDetailExDataHelper.getInstance().saveAdvertDetail(Collections.singletonList(advertEntity));
        operationResult.setSuccess(true);
        operationResult.setShowMessage(false);

        String msg = ResManager.loadKDString("广告保存成功，待发布。",
                "EditPublishAdvOp_2", "tsc-tsirm-opplugin");
        // Replaces the pending-publish message when the start time allows direct publishing.
        if (isDirectPub) {
            msg = AdvertConstants.successPub();
        }
        operationResult.setMessage(msg);
    }

    private void cancelOperation(BeforeOperationArgs evt) {
        // Cancels while reporting success with no shown message, tagged with the "cancel" sponsor.
        evt.setCancel(true);
        operationResult.setSuccess(true);
        operationResult.setShowMessage(false);
        operationResult.setSponsor("cancel");
        operationResult.setMessage(ResManager.loadKDString("已取消修改广告，修改的内容不会保存。",
                "EditPublishAdvOp_3", "tsc-tsirm-opplugin"));
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs evt) {
        super.afterExecuteOperationTransaction(evt);
        DynamicObject[] dataEntities = evt.getDataEntities();
        // 更新岗位广告数
        if (!detailNeedAudit) {
            // A clone of the entity array is passed, so the list does not share the event's array.
            advertBizService.updateOnePosAdvCount(Arrays.asList(dataEntities.clone()));
        }
    }
}
