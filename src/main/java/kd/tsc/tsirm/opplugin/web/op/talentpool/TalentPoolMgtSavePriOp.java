/*
 * Saves talent pools. The data is edited through TalentPoolMgtHelper when the transaction begins.
 * After the transaction ends, the sharers to add and to remove, passed as operation variables, are
 * stored through TalentSharHelper.
 */
package kd.tsc.tsirm.opplugin.web.op.talentpool;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentSharHelper;

/**
 * 人才库保存处理器
 */
public class TalentPoolMgtSavePriOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        TalentPoolMgtHelper.getInstance().editData(e);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // 变量里获取人才库分享人
        String sharers = getOption().getVariableValue("sharers");
        // Both variables are read as raw strings and passed to saveSharer without parsing.
        String deleteSharers = getOption().getVariableValue("deleteSharers");
        TalentSharHelper.getInstance().saveSharer(e,sharers,deleteSharers);
    }
}
