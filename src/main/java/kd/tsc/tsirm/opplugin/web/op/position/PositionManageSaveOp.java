/*
 * Saves position management data inside the operation transaction, calling the management service
 * only when the operation key is exactly "save"; any other key does nothing.
 */
package kd.tsc.tsirm.opplugin.web.op.position;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.position.service.PositionManageService;

public class PositionManageSaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        String operationKey = evt.getOperationKey();
        if (HRStringUtils.equals("save", operationKey)) {
            PositionManageService.getInstance().savePositionManage(evt.getDataEntities());
        }
    }
}
