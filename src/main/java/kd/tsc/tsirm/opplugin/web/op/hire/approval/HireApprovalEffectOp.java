/*
 * Makes hire approval bills take effect. Four validators check duplicates, blacklist, application
 * file status and license before the operation. Before the transaction, each bill is marked with
 * status C, which the inline comment gives as effective, and the helper receives the same array
 * and status. At the end of the transaction, the bill primary keys go to the application file
 * update-and-lock service, and the full entities go to the batch transfer status sync.
 */
package kd.tsc.tsirm.opplugin.web.op.hire.approval;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalDomainService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalHelper;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalAFStasValidator;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalBlackListValidator;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalDuplicateValidator;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalLicenseValidator;

public class HireApprovalEffectOp extends HRCoreBaseBillOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        addValidatorsEventArgs.addValidator(new HireApprovalDuplicateValidator());
        addValidatorsEventArgs.addValidator(new HireApprovalBlackListValidator());
        addValidatorsEventArgs.addValidator(new HireApprovalAFStasValidator());
        addValidatorsEventArgs.addValidator(new HireApprovalLicenseValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        DynamicObject[] dataEntities = beforeOperationArgs.getDataEntities();
        List<DynamicObject> dynamicList = Arrays.stream(dataEntities).collect(Collectors.toList());
        for (DynamicObject hireApprovalDyn : dynamicList) {
            // The status is set on the in-memory entities first, then the same entities are handed
            // to the helper together with C.
            hireApprovalDyn.set("billstatus", "C"); // 已生效
        }
        // The helper receives the original array, so it sees the status just set on each entity.
        HireApprovalHelper.updateSubmit(dataEntities, "C");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        // The array is sized to the entity count, so index i holds the primary key of entity i,
        // and each key is cast to Long.
        Long[] approvalIds = new Long[endOperationTransactionArgs.getDataEntities().length];
        for (int i = 0; i < endOperationTransactionArgs.getDataEntities().length; i++) {
            approvalIds[i] = (Long)endOperationTransactionArgs.getDataEntities()[i].getPkValue();
        }
        HireApprovalAppFileService.updateAppFileAndLockByApprovalId(approvalIds);
        // The transfer status sync runs after the application file update and receives the
        // entities rather than the ids.
        HireApprovalDomainService.batchSyncTransferStatus(endOperationTransactionArgs.getDataEntities());
    }
}
