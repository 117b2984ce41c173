/*
 * Runs inside the operation transaction when position application bills are discarded, calling the
 * position bill service once for the id of each selected bill.
 */
package kd.tsc.tsirm.opplugin.web.op.position.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;

/**
 * @Description 作废申请单事务
 */
public class PositionBillDiscarOp extends HRCoreBaseBillOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        DynamicObject[] billDys = evt.getDataEntities();
        for (DynamicObject billDyn : billDys) {
            // The service receives only the id, not the loaded bill, so any data it needs comes
            // from its own lookup.
            Long billId = billDyn.getLong("id");
            PositionBillService.getInstance().discarPositionBill(billId);
        }
    }

}
