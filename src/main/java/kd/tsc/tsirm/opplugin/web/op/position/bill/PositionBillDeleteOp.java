/*
 * Runs when position application bills are deleted and hands each loaded bill to the position bill
 * service, which processes the positions that the bill maps to. The prepare step adds the position
 * and position snapshot fields to the load list, so each bill passed to the service carries them.
 */
package kd.tsc.tsirm.opplugin.web.op.position.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;

/**
 * 职位申请单删除时处理当前申请单映射的职位
 */
public class PositionBillDeleteOp extends HRCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Without these two keys the fields would not be loaded on the bills that the service
        // receives.
        args.getFieldKeys().add("position");
        args.getFieldKeys().add("positionsnap");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The base class's transaction step runs first, then the per-bill position handling.
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject entity : dataEntities) {
            //处理变动职位的状态
            PositionBillService.getInstance().deletePosition(entity);
        }
    }
}
