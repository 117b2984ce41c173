/*
 * Before the save-and-submit transaction, sets every bill in the operation to status B, so each
 * one goes forward marked as submitted instead of keeping its prior status.
 */
package kd.tsc.tsirm.opplugin.web.op.hire.approval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;

public class HireApprovalSaveAndSubmitOp extends HRCoreBaseBillOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        for (DynamicObject dataEntity : args.getDataEntities()) {
            // 保存并提交，单据状态为已提交
            dataEntity.set("billstatus", "B");
        }
    }
}
