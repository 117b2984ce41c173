/*
 * Discards hire approval bills. Two validators check application file status and bill status
 * before the operation runs. At the end of the transaction, the ids of the discarded bills are
 * gathered and passed to the application file update in one call.
 */
package kd.tsc.tsirm.opplugin.web.op.hire.approval;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalAppFileStatusValidator;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalBillStatusValidator;

/**
 * 【入职审批单】废弃操作，更新应聘档案
 */
public class HireApprovalDiscardOp extends HRCoreBaseBillOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new HireApprovalAppFileStatusValidator());
        args.addValidator(new HireApprovalBillStatusValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] dos = args.getDataEntities();
        // A null entity array skips the update entirely, while an empty array still makes the call
        // with an empty id list.
        if (dos != null) {
            List<Long> pkIds = new ArrayList<>(dos.length);
            for (DynamicObject dataEntity : dos) {
                pkIds.add(dataEntity.getLong("id"));
            }
            HireApprovalAppFileService.updateAppFileByApprovalPkIds(pkIds);
        }
    }
}
