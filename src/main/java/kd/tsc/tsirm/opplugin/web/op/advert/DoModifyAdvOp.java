/*
 * Looks up the advert detail for the first entity only and, when its channels need audit, finds
 * the approval bill for the edit. An advert whose approval status is A or G reuses its existing
 * approvalid; any other status gets a newly created bill. The bill id goes back as the message
 * text, or "0" when no audit is needed.
 */
package kd.tsc.tsirm.opplugin.web.op.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;

public class DoModifyAdvOp extends HRDataBaseOp {

    private AdvertDetailExDataHelper detailExDataHelper = AdvertDetailExDataHelper.getInstance();

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        long billId = 0L;
        DynamicObject[] dataEntities = evt.getDataEntities();
        DynamicObject advert = dataEntities[0];

        DynamicObject queryAdvert = detailExDataHelper.queryAdvertDetail(advert.getLong("id"));
        boolean isAuditAdvert = AdvertConfigHelper.needAuditByChannel(queryAdvert);
        if (isAuditAdvert) {
            String approvalStatus = queryAdvert.getString("approvestatus");
            // Only statuses A and G reuse the stored approvalid; every other value, including
            // empty, creates a fresh bill.
            if (HRStringUtils.equals(approvalStatus, "A") || HRStringUtils.equals(approvalStatus, "G")) {
                //沿用已有审批单
                billId = queryAdvert.getLong("approvalid");
            } else {
                //需要审批 - 生成审批单
                billId = AdvertBusinessHelper.newAdvBillByAdv(queryAdvert);
            }
        }
        operationResult.setSuccess(true);
        // The caller reads the bill id from the message string; 0 means no approval bill applies.
        operationResult.setMessage(String.valueOf(billId));
    }
}
