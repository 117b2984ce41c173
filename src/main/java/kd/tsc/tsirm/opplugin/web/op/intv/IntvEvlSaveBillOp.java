/*
 * Saves an interview evaluation without submitting it. It goes through the same IntvEvlHelper
 * steps as the submit plugin but with code "A", and only value setting and answer saving take
 * place. Only the first data entity is used.
 */
package kd.tsc.tsirm.opplugin.web.op.intv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;

/**
 * @desc: 面试评价保存操作插件
 */
public class IntvEvlSaveBillOp extends HRDataBaseOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {

        //开始事务
        DynamicObject[] dataEntities = args.getDataEntities();
        // "A" distinguishes a plain save from the "B" passed on submit.
        IntvEvlHelper.getInstance().setObjValue(dataEntities[0], "A");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        //结束事务
        DynamicObject[] dataEntities = args.getDataEntities();
        String customlabeldata = this.getOption().getVariableValue("customlabeldata");
        // The custom label data comes from the operation option, as on submit.
        IntvEvlHelper.getInstance().saveIntvevlans(dataEntities[0], "A", customlabeldata);
    }
}
