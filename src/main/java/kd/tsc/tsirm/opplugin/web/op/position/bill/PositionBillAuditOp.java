/*
 * Runs inside the operation transaction after a position application is approved. It passes the id
 * of each selected bill to the position bill service, which records the approval.
 */
package kd.tsc.tsirm.opplugin.web.op.position.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;

/**
 * @Description 申请单审批之后事务
 */
public class PositionBillAuditOp extends HRCoreBaseBillOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        DynamicObject[] billDys = evt.getDataEntities();
        for (DynamicObject billDyn : billDys) {
            // Each bill is handled by a separate service call. The second argument is false for
            // every bill passed from this plugin.
            Long billId = billDyn.getLong("id");
            // 审批通过，标记审批通过
            PositionBillService.getInstance().auditPositionBill(billId, false);
        }
    }

}
