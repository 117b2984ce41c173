/*
 * Runs inside the operation transaction when the approval of a position application is reversed.
 * It passes the id of each selected bill to the position bill service, which undoes the approval.
 */
package kd.tsc.tsirm.opplugin.web.op.position.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;

/**
 * @Description 撤销审核申请-反审事务
 */
public class PositionBillAuditNotPassOp extends HRCoreBaseBillOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        DynamicObject[] billDys = evt.getDataEntities();
        for (DynamicObject billDyn : billDys) {
            // Each bill gets its own service call, so a batch of three bills makes three separate
            // calls within the same transaction.
            Long billId = billDyn.getLong("id");
            // 直接撤审
            PositionBillService.getInstance().auditNotPassPositionBill(billId);
        }
    }

}
