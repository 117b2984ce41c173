/*
 * Checks the operation team member list of each data entity. The list is read as a JSON array of
 * employee ids from the employees field, and more than ten ids adds an error. The ids are then
 * looked up in the employee table. Every employee whose labor relation class id is not 1010 is
 * named in a second error. Both are plain error messages and can occur together on one entity.
 */
package kd.tsc.tsirm.opplugin.web.validator.operationmanage;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 运营团队成员配置校验器
 *
 */
public class OperateEmployeeValidators extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Each data entity is checked; the employee list is read from its JSON field.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            String employees = entity.getString("employees");
            // An empty or null field skips the entity, so no query is made for it.
            if (StringUtils.isEmpty(employees)){
                continue;
            }

            List<Long> employeeIds = SerializationUtils.fromJsonStringToList(employees, Long.class);
            if (CollectionUtils.isNotEmpty(employeeIds)) {
                // The limit check does not end processing. For example, twelve ids give the size
                // error and still go on to the class check.
                if (employeeIds.size() > 10) {
                    addErrorMessage(dataEntity, String.format(Locale.ROOT, ResManager.loadKDString("最多只能配置%s个运营团队成员。", "OperateEmployeeValidators_2", "tsc-tsirm-opplugin"), 10));
                }
            }

            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrpi_employee");
            // Only the person name and labor relation class id are selected, with one query
            // covering all ids of the entity.
            DynamicObject[] query = hrBaseServiceHelper.query("person.name ,laborreltype.laborreltypecls.id ",
                new QFilter("id", "in", employeeIds).toArray());
            if(ArrayUtils.isNotEmpty(query)){
                StringBuilder stringBuilder = new StringBuilder();
                for (DynamicObject dynamicObject : query) {
                    long type = dynamicObject.getLong("laborreltype.laborreltypecls.id");
                    if(type != 1010){
                        String name = dynamicObject.getString("person.name");
                        stringBuilder.append(name).append("、");
                    }
                }
                String errorName = stringBuilder.toString();
                if(StringUtils.isNotBlank(errorName)){
                    // Each name is followed by a separator, and the last one is cut off here. For
                    // example, failing names "A" and "B" give "A、B".
                    String substring = errorName.substring(0, errorName.length() - 1);
                    addErrorMessage(dataEntity, String.format(Locale.ROOT, ResManager.loadKDString("%s的用工关系阶段为非用工进行中。", "OperateEmployeeValidators_1", "tsc-tsirm-opplugin"), substring));
                }
            }
        }
    }
}
