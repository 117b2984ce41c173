/*
 * When a written-exam operation reaches the end of its transaction, the operation key decides the
 * work. A save passes the affected entities to the exam domain service's save sync, tagged as the
 * written exam type. Either the logical delete key or the delete key passes them to the delete
 * sync instead, and any other key does nothing.
 */
package kd.tsc.tsirm.opplugin.web.op.exam;

import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.exam.service.ExamDomainService;
import kd.tsc.tsirm.common.enums.exam.ExamTypeEnum;

/**
 * 【笔试】保存、删除后同步笔试数据
 */
public class ExamWrittenAppFileSyncOp extends HRDataBaseOp {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {
        String operationKey = evt.getOperationKey();
        if ("save".equals(operationKey)) {

            ExamDomainService.saveSync(evt.getDataEntities(), ExamTypeEnum.DIC_EXAMTYPE_WRITTEN);

        } else if ("logicdelexam".equals(operationKey)
                || "delete".equals(operationKey)) {

            ExamDomainService.deleteSync(evt.getDataEntities(), ExamTypeEnum.DIC_EXAMTYPE_WRITTEN);
        }
    }

}
