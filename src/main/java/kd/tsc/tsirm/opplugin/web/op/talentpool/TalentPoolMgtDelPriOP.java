/*
 * After the delete transaction ends, removes the sharing users of each deleted talent pool through
 * TalentSharHelper, using the deleted entities.
 */
package kd.tsc.tsirm.opplugin.web.op.talentpool;

import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentSharHelper;

public class TalentPoolMgtDelPriOP extends HRDataBaseOp {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        TalentSharHelper.getInstance().delUserByTpmID(args.getDataEntities());
    }
}
