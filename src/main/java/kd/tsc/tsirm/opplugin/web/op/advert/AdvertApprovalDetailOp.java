/*
 * Handles operations on a single advert approval bill. It registers AdvertApprovalOpValidator, and
 * for the advertdelete key it passes the bill id to AdvertApprovalDataHelper, which deletes the
 * approval and updates its adverts; other keys do nothing extra.
 */
package kd.tsc.tsirm.opplugin.web.op.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.opplugin.web.validator.advert.AdvertApprovalOpValidator;

public class AdvertApprovalDetailOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
        evt.addValidator(new AdvertApprovalOpValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] dataEntities = evt.getDataEntities();
        String operateKey = evt.getOperationKey();
        switch (operateKey) {
            case "advertdelete":
                advertApplyDetailDelete(dataEntities);
                break;
            default:
                break;
        }
    }

    private void advertApplyDetailDelete(DynamicObject[] dataEntities) {
        // Reads the id of the first data entity only, so the delete applies to one bill per call.
        Long id = dataEntities[0].getLong("id");
        AdvertApprovalDataHelper.getInstance().deleteApprovalAndUpdateAdvert(id);
    }
}
