/*
 * Restores eliminated application files. In the transaction, each entity's status is set back to
 * AppFileConstants.APP_FILE_STATUS_IN, its elimination time is cleared and its modifier and modify
 * time are stamped; all entities are then saved in one call through AppFileHelper.update. At the
 * end of the transaction, status records are added for the file ids and
 * AppFileFlowLockHelper.recoverAppFile receives the entities. After the transaction, one operation
 * record is sent under TSIRM_RECOVERY.
 */
package kd.tsc.tsirm.opplugin.web.op.appfile;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.opplugin.web.validator.appfile.RecoverAppFileValidator;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 恢复已淘汰候选人 op
 **/
public class RecoverAppFileOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        evt.getFieldKeys().add("stdrsm.mid");
        evt.getFieldKeys().add("filestatus");
        evt.getFieldKeys().add("position.id");
        evt.getFieldKeys().add("eliminatetime");
        evt.getFieldKeys().add("modifytime");
        evt.getFieldKeys().add("modifier");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new RecoverAppFileValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        DynamicObject[] dataEntities = evt.getDataEntities();

        // Each entity is changed in memory here; the values are written only when
        // AppFileHelper.update runs below.
        for (DynamicObject dataEntity : dataEntities) {
            //设置应聘文件状态为“默认”
            dataEntity.set("filestatus", AppFileConstants.APP_FILE_STATUS_IN);
            //淘汰日期设置为空
            dataEntity.set("eliminatetime", null);
            //所有选择的人员不论是否被淘汰，修改时间和修改人都修改
            dataEntity.set("modifytime", new Date());
            // The modifier comes from TSCRequestContext and is the same for the whole batch. Times
            // are taken per entity with new Date(), so they can differ slightly within a batch.
            dataEntity.set("modifier", TSCRequestContext.getUserId());
        }
        //返回信息
        if (evt.getDataEntities().length > 0) {
            // The message is built before the save, from the same entities; with an empty batch,
            // no message is set.
            operationResult.setMessage(getRecoverSuccessMsg(evt.getDataEntities()));
        }
        // The update receives the same array the loop changed, so the new status, cleared
        // elimination time and stamps go with it.
        AppFileHelper.update(dataEntities);

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {
        // File ids are collected in entity order and passed in one call to add status records for
        // the recovery.
        List<Long> appFileIds = Arrays.stream(evt.getDataEntities()).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());
        AppFileStatusHelper.addStatusRecordByRecoverOp(appFileIds);

        // The flow-lock helper receives the full entities rather than their ids.
        AppFileFlowLockHelper.recoverAppFile(evt.getDataEntities());

    }

    private String getRecoverSuccessMsg(DynamicObject[] args) {
        String name = AppFileOpHelper.getErrorMulTipHead(Arrays.asList(args));
        String tpTip = ResManager.loadKDString("恢复成功。",
                "RecoverAppFileOp_0", "tsc-tsirm-opplugin", new Object[]{});
        return name + tpTip;
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs evt) {
        // Runs after the transaction has ended and sends one record per operation, with every file
        // id.
        List<Long> appFileIdList = Arrays.stream(evt.getDataEntities()).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());

        AppFileOpRecordService.getInstance().sendOpRecord(
                AppFileResManagerHelper.getRecRoleName(),
                OpDefEnum.TSIRM_RECOVERY,
                appFileIdList,
                null);
    }
}
