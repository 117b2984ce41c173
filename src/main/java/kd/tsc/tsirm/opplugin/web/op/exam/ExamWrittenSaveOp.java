package kd.tsc.tsirm.opplugin.web.op.exam;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.opplugin.web.validator.exam.ExamWrittenValidator;

/**
 * 【笔试】保存校验
 */
public class ExamWrittenSaveOp extends HRDataBaseOp {
    /**
     * Every save runs through the written exam validator before executing.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new ExamWrittenValidator());
    }
}
