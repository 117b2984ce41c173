/*
 * Runs inside the operation transaction when the submission of position application bills is
 * withdrawn, calling the position bill service once for each selected bill id.
 */
package kd.tsc.tsirm.opplugin.web.op.position.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;

/**
 * @Description 撤销提交申请单事务
 */
public class PositionBillUnSubmitOp extends HRCoreBaseBillOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        DynamicObject[] billDys = evt.getDataEntities();
        for (DynamicObject billDyn : billDys) {
            // Bills are processed one at a time in selection order, each by a separate service
            // call.
            Long billId = billDyn.getLong("id");
            PositionBillService.getInstance().unSubmitedPositionBill(billId);
        }
    }

}
