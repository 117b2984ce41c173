/*
 * Rebuilds the tsirm_operateemployee rows from the first operated entity. Its employees field
 * holds a JSON list of employee ids, and one row is generated per id, with the entity's fields
 * copied and employee set to that id. All existing rows are deleted before the new ones are saved.
 */
package kd.tsc.tsirm.opplugin.web.op.operationmanage;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.opplugin.web.validator.operationmanage.OperateEmployeeValidators;

public class OperateEmployeeOp extends HRDataBaseOp {

    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_operateemployee");

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        super.onAddValidators(eventArgs);
        // 增加员工校验器
        OperateEmployeeValidators employeeValidators = new OperateEmployeeValidators();
        eventArgs.addValidator(employeeValidators);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs transactionArgs) {
        super.beginOperationTransaction(transactionArgs);

        // 取出本次操作的主表数据
        DynamicObject[] entities = transactionArgs.getDataEntities();
        DynamicObject entity = entities[0];
        String employees = entity.getString("employees");
        // Only the first entity is used. A blank employees field returns before any delete, so
        // existing rows stay as they are.
        if (StringUtils.isBlank(employees)) {
            return;
        }

        // 按已选择员工字段分别生成对应的员工数据
        List<Long> employeeIds = SerializationUtils.fromJsonStringToList(employees, Long.class);
        List<DynamicObject> objects = Lists.newArrayListWithCapacity(employeeIds.size());
        // Example: employees "[11,12]" yields two rows that are identical except for employee 11
        // and 12.
        for (Long employeeId : employeeIds) {
            DynamicObject object = hrBaseServiceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(entity, object);
            object.set("employee", new Object[]{employeeId});
            objects.add(object);
        }

        // 清空已有数据后保存
        hrBaseServiceHelper.deleteByFilter(new QFilter("id", "!=", 0).toArray());
        hrBaseServiceHelper.save(objects.toArray(new DynamicObject[0]));
    }
}
