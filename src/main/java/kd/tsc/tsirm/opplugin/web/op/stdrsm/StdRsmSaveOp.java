/*
 * Saves whole talent archives through the main resume service: after the base handling runs, the
 * operation is flagged as cancelled and each entity is passed to saveResume with its own id.
 */
package kd.tsc.tsirm.opplugin.web.op.stdrsm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;

/**
 * @Description: 人才档案保存
 */
public class StdRsmSaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        args.setCancelOperation(true);
        DynamicObject[] dys = args.getDataEntities();
        ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        for (DynamicObject dy : dys) {
            // Re-applied before every saveResume call, so each save runs with the
            // education-experience duplicate setting.
            resumeService.setDuplicateEntry(new String[]{"tsirm_stdeduexp"});
            resumeService.saveResume(dy, dy.getLong("id"));
        }
    }
}
