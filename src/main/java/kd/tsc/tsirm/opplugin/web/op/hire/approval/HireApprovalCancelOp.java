/*
 * Cancels hire approval bills. Before the transaction, the ids of the selected bills are
 * collected. Inside the transaction, the stored bills are reloaded by those ids, set back to
 * status A and stamped with the current user and time. At the end of the transaction, the same ids
 * drive the application file update. The id list is the state passed from the first hook to the
 * other two.
 */
package kd.tsc.tsirm.opplugin.web.op.hire.approval;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 【入职审批单】撤销：单据状态置为A并更新应聘档案
 */
public class HireApprovalCancelOp extends HRCoreBaseBillOp {

    /**
     * Filled before the transaction and read by both transaction hooks.
     */
    private List<Long> pkIds = Lists.newArrayList();

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        for (DynamicObject dataEntity : beforeOperationArgs.getDataEntities()) {
            pkIds.add(dataEntity.getLong("id"));
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        Long userId = TSCRequestContext.getUserId();
        // One timestamp is taken once, so every cancelled bill gets the same modify time.
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        HRBaseServiceHelper dbServiceApproval = new HRBaseServiceHelper("tsirm_hireapprovalsg");

        // Reloads the bills by id instead of writing the operation's own entities, and a missing
        // id is simply absent from the loaded array.
        DynamicObject[] hireApprovalDyns =
                dbServiceApproval.loadDynamicObjectArray(new QFilter("id", "in", pkIds).toArray());
        for (DynamicObject hireApprovalDyn : hireApprovalDyns) {
            hireApprovalDyn.set("billstatus", "A");
            hireApprovalDyn.set("modifier", userId);
            hireApprovalDyn.set("modifytime", now);
        }
        dbServiceApproval.update(hireApprovalDyns);

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        // Uses the same ids gathered before the transaction, so the application files updated here
        // match the bills whose status was just reset.
        HireApprovalAppFileService.updateAppFileByApprovalPkIds(pkIds);
    }
}
