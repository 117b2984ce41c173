/*
 * Deletes the operation records of talent pools through TalentPoolOpRecordService after the delete
 * transaction ends.
 */
package kd.tsc.tsirm.opplugin.web.op.talentpool;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.talentpool.service.oprecord.TalentPoolOpRecordService;

public class TalentPoolMgtDelPubOP extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The base field list is prepared first. "seclevel" is then added, so the entities handed
        // to deleteOPRecord carry that field.
        super.onPreparePropertys(e);
        // 加载数据字段
        e.getFieldKeys().add("seclevel");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        TalentPoolOpRecordService.getInstance().deleteOPRecord(e.getDataEntities());
    }
}
