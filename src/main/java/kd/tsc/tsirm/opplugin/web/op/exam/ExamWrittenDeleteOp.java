/*
 * Deletes written exams by turning them into updates. Before the transaction, the primary keys of
 * the selected exams are handed to the exam op service, which returns the rows to write. Once the
 * transaction begins, those rows are saved to the tsirm_examwritten entity through the service
 * helper. The field holds the rows between the two hooks.
 */
package kd.tsc.tsirm.opplugin.web.op.exam;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.exam.service.ExamWrittenOpService;

/**
 * 删除笔试：事务前转换为删除数据，事务中更新笔试记录
 */
public class ExamWrittenDeleteOp extends HRDataBaseOp {

    /**
     * Filled in the before-transaction hook and read when the transaction begins.
     */
    private DynamicObject[] updateDyn;

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        List<Long> pkIds = Lists.newArrayListWithExpectedSize(evt.getDataEntities().length);
        for (DynamicObject dataEntity : evt.getDataEntities()) {
            // The cast assumes Long primary keys, so a key of any other type throws
            // ClassCastException here.
            pkIds.add((Long) dataEntity.getPkValue());
        }
        updateDyn = ExamWrittenOpService.changeToDelete(pkIds);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        HRBaseServiceHelper examService = new HRBaseServiceHelper("tsirm_examwritten");
        examService.update(updateDyn);
    }
}
