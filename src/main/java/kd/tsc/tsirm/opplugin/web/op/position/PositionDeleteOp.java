/*
 * Deletes position bills. It prepares the bill number, org and control strategy fields and removes
 * the base-data delete validator from the validator list. At the end of the transaction it deletes
 * the related position management records, then the position bills themselves.
 */
package kd.tsc.tsirm.opplugin.web.op.position;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.service.operation.validate.BaseDataDeleteValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionManageService;

/**
 * 岗位--删除岗位
 */
public class PositionDeleteOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billno");
        fieldKeys.add("org");
        fieldKeys.add("ctrlstrategy");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        // The validator is only recorded inside the loop and removed afterwards, because removing
        // from the list while iterating it would throw ConcurrentModificationException.
        List<AbstractValidator> validators = evt.getValidators();
        AbstractValidator deleteValidator = null;
        // If several BaseDataDeleteValidator instances are present, only the last one found is
        // removed.
        for (AbstractValidator validator : validators) {
            if (validator instanceof BaseDataDeleteValidator) {
                deleteValidator = validator;
            }
        }
        if(deleteValidator != null ){
            validators.remove(deleteValidator);
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {
        // Management records are deleted before the bills, both from the same data entities.
        PositionManageService.getInstance().deletePositionManages(evt.getDataEntities());
        PositionDataHelper.deletePositionBills(evt.getDataEntities());
    }

}
