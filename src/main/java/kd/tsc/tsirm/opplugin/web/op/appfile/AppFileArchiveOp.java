/*
 * Runs the archive operation on application files. It requests the resume, status and name fields,
 * registers AppArchiveValidator, and inside the operation transaction hands the entities it
 * receives to AppFileStatusHelper.archive.
 */
package kd.tsc.tsirm.opplugin.web.op.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.opplugin.web.validator.appfile.AppArchiveValidator;

/**
 * 应聘文件归档
 */

public class AppFileArchiveOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // stdrsm and filestatus are requested so that later steps of this operation can read them
        // from each entity.
        e.getFieldKeys().add("stdrsm");
        e.getFieldKeys().add("filestatus");
        //操作记录用
        e.getFieldKeys().add("name");
    }

    /**
     * 加校验器，进行校验
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AppArchiveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The whole batch goes to the helper in one call rather than entity by entity.
        DynamicObject[] dataEntities = e.getDataEntities();
        //归档
        AppFileStatusHelper.archive(dataEntities);

    }
}
