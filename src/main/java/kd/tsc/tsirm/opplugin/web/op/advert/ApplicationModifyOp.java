/*
 * Looks up the advert detail for the first entity only and, if its channels need audit, creates a
 * new approval bill from it. The new bill id is returned as the operation message, or "0" when no
 * audit is needed.
 */
package kd.tsc.tsirm.opplugin.web.op.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;

public class ApplicationModifyOp extends HRDataBaseOp {

    private AdvertDetailExDataHelper detailExDataHelper = AdvertDetailExDataHelper.getInstance();

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        DynamicObject[] dataEntities = evt.getDataEntities();
        DynamicObject advert = dataEntities[0];
        // Stays 0 when no audit is needed, so the caller receives "0".
        long billId = 0L;
        DynamicObject queryAdvert = detailExDataHelper.queryAdvertDetail(advert.getLong("id"));
        boolean isAuditAdvert = AdvertConfigHelper.needAuditByChannel(queryAdvert);
        // Only this check decides whether a bill is created; other entities in the array are
        // ignored.
        if (isAuditAdvert) {
            //需要审批 - 生成审批单
            billId = AdvertBusinessHelper.newAdvBillByAdv(queryAdvert);
        }
        operationResult.setSuccess(true);
        operationResult.setMessage(String.valueOf(billId));
    }

}
