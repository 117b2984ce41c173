/*
 * List-side handler for advert approval bills. It registers the same AdvertApprovalOpValidator,
 * and for advertlistdelete it collects the ids of all selected bills and hands them to
 * AdvertApprovalDataHelper.advertApplyListDelete in one call.
 */
package kd.tsc.tsirm.opplugin.web.op.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.opplugin.web.validator.advert.AdvertApprovalOpValidator;

/**
 * @Description 广告申请单列表操作插件
 */
public class AdvertApprovalListOp extends HRDataBaseOp {


    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
        evt.addValidator(new AdvertApprovalOpValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] dataEntities = evt.getDataEntities();
        // Ids are built for every operation key, though only advertlistdelete uses them.
        Long[] ids = getDataEntityIds(dataEntities);
        String operateKey = evt.getOperationKey();
        switch (operateKey) {
            case "advertlistdelete":
                advertApplyDetailDelete(ids);
                break;
            default:
                break;

        }

    }


    private void advertApplyDetailDelete(Long[] ids) {
        AdvertApprovalDataHelper.getInstance().advertApplyListDelete(ids);
    }

    private Long[] getDataEntityIds(DynamicObject[] dataEntities) {
        // One id per entity, in the same order as dataEntities; an empty selection yields an empty
        // array.
        Long[] ids = new Long[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            ids[i] = dataEntities[i].getLong("id");
        }
        return ids;
    }


}
