/*
 * Unlocks the recruitment flow of application files. After AppFileUnFlowLockValidator runs, the
 * transaction collects the standard resume id of each entity. It passes that list in one call to
 * AppFileFlowLockHelper.unLockAppFile, then sends one operation record with the file ids under
 * TSIRM_UNLOCK.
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
import kd.tsc.tsirm.opplugin.web.validator.appfile.AppFileUnFlowLockValidator;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 流程解锁
 **/
public class AppFileUnFlowLockOp extends HRDataBaseOp {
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
        args.addValidator(new AppFileUnFlowLockValidator());
    }

    /**
     * 操作事务
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Unlocking works from standard resume ids, not file ids, and the list is not
        // deduplicated. Example: three files with resumes 11, 11 and 12 give [11, 11, 12].
        List<Long> stdRsmIdList = Arrays.stream(dataEntities).map(dyo -> dyo.getLong("stdrsm.id")).collect(Collectors.toList());
        // The second argument is always the fixed string "0".
        AppFileFlowLockHelper.unLockAppFile(stdRsmIdList, "0");

        // File ids, unlike the resume ids above, feed the operation record so that it refers to
        // the application files themselves.
        List<Long> appFileIdList = Arrays.stream(args.getDataEntities()).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());

        AppFileOpRecordService.getInstance().sendOpRecord(
                AppFileResManagerHelper.getRecRoleName(),
                OpDefEnum.TSIRM_UNLOCK,
                appFileIdList,
                null);
    }
}
