/*
 * Rolls a talent archive back to a historical version, using the ids passed as the operation
 * variables "vid" and "stdrsm" rather than the submitted entities.
 */
package kd.tsc.tsirm.opplugin.web.op.stdrsm;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;

/**
 * @Description: 人才档案历史版本编辑数据保存
 */
public class StdRsmHisEditOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String vid = getOption().getVariableValue("vid");
        String stdRsmId = getOption().getVariableValue("stdrsm");
        ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        resumeService.setDuplicateEntry(new String[]{"tsirm_stdeduexp"});
        // Long.valueOf throws NumberFormatException when either variable is missing or not
        // numeric, so the rollback is never reached.
        resumeService.hisVersionRollback(Long.valueOf(vid), Long.valueOf(stdRsmId));
    }
}
