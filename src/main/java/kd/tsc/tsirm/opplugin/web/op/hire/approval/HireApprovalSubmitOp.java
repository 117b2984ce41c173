/*
 * Submits hire application approval bills. Four validators run first, and the submitor and
 * submittime fields are added to the requested properties. Before the transaction, both the
 * operation's in-memory entities and freshly loaded stored copies are stamped with the current
 * user and time, and the stored copies are written back. At the end of the transaction, the bill
 * primary keys go to the application file update-and-lock service.
 */
package kd.tsc.tsirm.opplugin.web.op.hire.approval;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalAFStasValidator;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalBlackListValidator;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalDuplicateValidator;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalLicenseValidator;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 【入职申请审批单】提交 - 记录提交人、提交时间并更新应聘档案
 */
public class HireApprovalSubmitOp extends HRCoreBaseBillOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        addValidatorsEventArgs.addValidator(new HireApprovalDuplicateValidator());
        addValidatorsEventArgs.addValidator(new HireApprovalBlackListValidator());
        addValidatorsEventArgs.addValidator(new HireApprovalAFStasValidator());
        addValidatorsEventArgs.addValidator(new HireApprovalLicenseValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // Requesting these keys makes the two fields present on the operation's entities, which
        // the before-transaction hook writes to.
        evt.getFieldKeys().add("submitor");
        evt.getFieldKeys().add("submittime");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        Long[] approvalIds = new Long[dataEntities.length];

        Long userId = TSCRequestContext.getUserId();
        // One timestamp is taken and shared, so the in-memory entities and the stored rows get the
        // same submit time.
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

        for (int i = 0; i < dataEntities.length; i++){
            DynamicObject row = dataEntities[i];
            approvalIds[i] = (Long) row.getPkValue();
            row.set("submitor", userId);
            row.set("submittime", now);
        }


        // The same stamp is applied to copies loaded by the collected ids and written back through
        // the service helper, so the stored rows carry the submitter independently of the
        // operation's entities.
        DynamicObject[] approvalDys = ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg").loadDynamicObjectArray(approvalIds);
        for (DynamicObject hireApprovalDyn : approvalDys) {
            hireApprovalDyn.set("submitor", userId);
            hireApprovalDyn.set("submittime", now);
        }
        ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg").update(approvalDys);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        Long[] approvalIds = new Long[endOperationTransactionArgs.getDataEntities().length];
        // Each key is cast to Long again here rather than reused from the before-transaction hook,
        // because that array was local to it.
        for (int i = 0; i < endOperationTransactionArgs.getDataEntities().length; i++) {
            approvalIds[i] = (Long)endOperationTransactionArgs.getDataEntities()[i].getPkValue();
        }

        HireApprovalAppFileService.updateAppFileAndLockByApprovalId(approvalIds);
    }
}
