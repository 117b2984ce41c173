/*
 * Locks the recruitment flow of application files. Two validators are registered. Inside the
 * operation transaction, each entity is passed to AppFileFlowLockHelper.lockAppFile one at a time.
 * Then a single operation record carrying every file id is sent under the TSIRM_LOCK definition.
 */
package kd.tsc.tsirm.opplugin.web.op.appfile;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsirm.opplugin.web.validator.appfile.AppFileFlowLockValidator;
import kd.tsc.tsirm.opplugin.web.validator.appfile.AppFileLockValidator;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 锁定流程
 **/
public class AppFileFlowLockOp extends HRDataBaseOp {
    /**
     * 准备属性字段
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("stdrsm");
        args.getFieldKeys().add("filestatus");
        //操作记录用
        args.getFieldKeys().add("name");
    }

    /**
     * 添加校验器
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Both checks are registered for the same operation, AppFileFlowLockValidator first and
        // AppFileLockValidator second.
        args.addValidator(new AppFileFlowLockValidator());
        args.addValidator(new AppFileLockValidator());

    }

    /**
     * 操作事务
     *
     * @param e 操作事务事件参数
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();

        // Locking is done per entity, whereas the unlock operation passes a list of resume ids in
        // one call.
        for (DynamicObject dataEntity : dataEntities) {
            AppFileFlowLockHelper.lockAppFile(dataEntity);
        }

        // The ids are collected after locking, in entity order; an empty batch yields an empty
        // list, which is still sent to the record service.
        List<Long> appFileIdList = Arrays.stream(e.getDataEntities()).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());

        // The record is sent inside the transaction, with the role name from
        // AppFileResManagerHelper and null as the last argument.
        AppFileOpRecordService.getInstance().sendOpRecord(
                AppFileResManagerHelper.getRecRoleName(),
                OpDefEnum.TSIRM_LOCK,
                appFileIdList,
                null);
    }
}
