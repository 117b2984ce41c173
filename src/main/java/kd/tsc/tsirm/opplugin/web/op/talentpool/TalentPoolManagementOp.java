/*
 * Edits talent pool data through the shared TalentPoolMgtHelper instance when the save transaction
 * begins, and removes that helper's cache once the transaction ends.
 */
package kd.tsc.tsirm.opplugin.web.op.talentpool;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;

public class TalentPoolManagementOp extends HRDataBaseOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        TalentPoolMgtHelper.getInstance().editData(e);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // 清除缓存
        TalentPoolMgtHelper.getInstance().removeCache(e);
    }
}
