/*
 * Saves hire applications. Duplicate, application file blacklist and application file status
 * validators are added before the operation. At the end of the transaction, the primary keys of
 * the saved bills are collected as Long values and handed to the application file update-and-lock
 * service in one call.
 */
package kd.tsc.tsirm.opplugin.web.op.hire.approval;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireAppFileBlackListValidator;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalAFStasValidator;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalDuplicateValidator;

/**
 * 【入职申请】 保存之前校验，保存后更新应聘档案
 */
public class HireApprovalSaveOp extends HRCoreBaseBillOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        eventArgs.addValidator(new HireApprovalDuplicateValidator());
        eventArgs.addValidator(new HireAppFileBlackListValidator());
        eventArgs.addValidator(new HireApprovalAFStasValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        // Each primary key is cast to Long, so a key of another type throws ClassCastException
        // here. Index i of the array pairs with entity i.
        Long[] approvalIds = new Long[endOperationTransactionArgs.getDataEntities().length];
        for (int i = 0; i < endOperationTransactionArgs.getDataEntities().length; i++) {
            approvalIds[i] = (Long)endOperationTransactionArgs.getDataEntities()[i].getPkValue();
        }
        HireApprovalAppFileService.updateAppFileAndLockByApprovalId(approvalIds);
    }

}
