/*
 * Operation plugin for the unallocate list action. It registers a validator and preloads the
 * delivery and email fields. In the transaction step it acts only when the operation key is
 * execallocrule, and then publishes a position rule message for all selected records. Any other
 * key bound to this plugin finishes the transaction step without doing any work.
 */
package kd.tsc.tsirm.opplugin.web.op.rsm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsrbs.common.utils.PublishMsgUtil;

/**
 * 取消分配列表操作事务类
 */
public class UnAllocateRsmListOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        addValidatorsEventArgs.addValidator(new UnAllocateRsmValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs preparePropertysEventArgs) {
        preparePropertysEventArgs.getFieldKeys().add("delivery");
        preparePropertysEventArgs.getFieldKeys().add("email");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        DynamicObject[] entities = beginOperationTransactionArgs.getDataEntities();
        String opKey = beginOperationTransactionArgs.getOperationKey();
        // 执行人才分配规则
        if ("execallocrule".equals(opKey)) {
            executionRules(entities);
        }
    }

    /**
     * 执行人才分配规则
     *
     * @param entities 数据实体集合
     */
    private void executionRules(DynamicObject[] entities) {
        // The whole entity array goes out in one publish call together with the constant 1, not
        // one message per record.
        PublishMsgUtil.positionRulePublishMsg(entities, 1);
    }
}
