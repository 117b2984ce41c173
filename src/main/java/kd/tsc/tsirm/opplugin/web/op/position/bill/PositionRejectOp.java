/*
 * Runs inside the operation transaction when position application bills are rejected, passing each
 * bill id together with the triggering operation key to the position bill service.
 */
package kd.tsc.tsirm.opplugin.web.op.position.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;

/**
 * @Description 驳回申请单事务
 */
public class PositionRejectOp extends HRCoreBaseBillOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] billDys = args.getDataEntities();
        // The key is read once and sent with every bill, so the service knows which operation
        // fired this plugin.
        String operationKey = args.getOperationKey();
        for (DynamicObject billDyn : billDys) {
            Long billId = billDyn.getLong("id");
            PositionBillService.getInstance().rejectPositionBill(billId, operationKey);
        }
    }

}
