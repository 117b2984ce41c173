/*
 * Moves application files to a chosen recruitment stage and status. The target stage, status and
 * reason ids are read from operation variables in onAddValidators and kept in fields, so that step
 * must run before the transaction uses them. Inside the transaction, helpers save the stage trace,
 * bind resumes, build the result message and update each standard resume's last stage and status.
 * After the transaction, one operation record is sent with the file ids.
 */
package kd.tsc.tsirm.opplugin.web.op.appfile;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.ChangeStageStatusHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileStdRsmHelper;
import kd.tsc.tsirm.opplugin.web.validator.appfile.ChangeStageStatusValidator;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * @Description 变更环节状态
 **/
public class ChangeStageStatusOp extends HRDataBaseOp {
    /**
     * These three ids are set in onAddValidators and read in beginOperationTransaction. They stay
     * 0 until the option values have been parsed.
     */
    private long stageId;
    private long statusId;
    private long reasonId;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        //发邮件用的
        args.getFieldKeys().add("enterlinktime");
        args.getFieldKeys().add("isbinddelyrec");
        args.getFieldKeys().add("position");

        //更新标准简历用的
        args.getFieldKeys().add("recruproc");
        args.getFieldKeys().add("modifier");
        args.getFieldKeys().add("modifytime");
        //最后阶段和最后状态用
        args.getFieldKeys().add("name");
        args.getFieldKeys().add("recrustg");
        args.getFieldKeys().add("recrustat");

        args.getFieldKeys().add("appres");
        args.getFieldKeys().add("filestatus");
        //填充offer表单用
        args.getFieldKeys().add("offerstatus");
        args.getFieldKeys().add("createorg");

        args.getFieldKeys().add("phone");
        args.getFieldKeys().add("email");

        //更新标准简历最后环节状态用
        args.getFieldKeys().add("stdrsm.id");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {

        // A missing variable falls back to "0", and an empty one becomes 0L, so both give id 0. A
        // value such as "1024" becomes 1024L, while non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        String stageStr = this.getOption().getVariableValue("recruitmentstage", "0");
        this.stageId = HRStringUtils.isEmpty(stageStr) ? 0L : Long.parseLong(stageStr);

        String statusStr = this.getOption().getVariableValue("recruitmentstatus", "0");
        this.statusId = HRStringUtils.isEmpty(statusStr) ? 0L : Long.parseLong(statusStr);

        String reasonStr = this.getOption().getVariableValue("reason", "0");
        this.reasonId = HRStringUtils.isEmpty(reasonStr) ? 0L : Long.parseLong(reasonStr);

        // Only the stage id goes to the validator; status and reason are not passed to it.
        args.addValidator(new ChangeStageStatusValidator(this.stageId));

    }

    /**
     * The steps run in this order inside one transaction: stage trace and file update first, then
     * resume binding, then the result message, and last the update of each resume's last stage and
     * status using stdrsm.id.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        //保存环节状态跟踪和同步职位候选人
        ChangeStageStatusHelper.saveStageTraceUpdateAppFile(stageId, statusId, reasonId, args.getDataEntities());

        //是否绑定在途交付记录，推送给交付
        AppFileHelper.bindAppFileResume(args.getDataEntities());

        //返回信息
        getOperationResult().setMessage(packReturnData(args.getDataEntities(), stageId, statusId));

        //更新职位候选人的最后环节状态到标准简历
        List<Long> stdRsmIdList = Arrays.stream(args.getDataEntities()).map(dyo -> dyo.getLong("stdrsm.id")).collect(Collectors.toList());
        // The resume id list keeps one entry per file in entity order, duplicates included.
        AppFileStdRsmHelper.updateStdRsmLastStgAndStat(stageId, statusId, stdRsmIdList);
    }

    /**
     * Loads the stage and status by id, reading only their name field. It then joins the
     * multi-file head from AppFileOpHelper with the localized pattern "successfully moved to stage
     * %s - status %s". Example: stage "Interview" and status "Passed" give the head followed by
     * that sentence with both names filled in.
     */
    private String packReturnData(DynamicObject[] appFiles, long stageId, long statusId) {
        DynamicObject stage = ChangeStageStatusHelper.getStageById("name", stageId);
        DynamicObject status = ChangeStageStatusHelper.getStatusById("name", statusId);
        String stageName = stage.getString("name");
        String statusName = status.getString("name");
        // The head is built from every file passed in, so one message covers the whole batch.
        String name = AppFileOpHelper.getErrorMulTipHead(Arrays.asList(appFiles));
        String tip = String.format(ResManager.loadKDString("成功转移到“%s”环节-“%s”状态。",
                "ChangeStageStatusOp_0", "tsc-tsirm-opplugin", new Object[]{}), stageName, statusName);
        return name + tip;
    }

    /**
     * 操作事务后
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // Here the operation record is sent after the transaction, whereas the lock and unlock
        // operations send it inside beginOperationTransaction.
        List<Long> appFileIdList = Arrays.stream(args.getDataEntities()).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());

        AppFileOpRecordService.getInstance().sendOpRecord(
                AppFileResManagerHelper.getRecRoleName(),
                OpDefEnum.TSIRM_CHANG_LINK_STATUS,
                appFileIdList,
                null);

    }
}
