/*
 * At the end of the change operation's transaction, passes all affected hire approval bills to the
 * domain service in one batch call to sync their transfer status.
 */
package kd.tsc.tsirm.opplugin.web.op.hire.approval;

import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalDomainService;

/**
 * 【入职审批单】变更后批量同步调动状态
 */
public class HireApprovalChangeOp extends HRCoreBaseBillOp {
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        HireApprovalDomainService.batchSyncTransferStatus(args.getDataEntities());
    }
}
