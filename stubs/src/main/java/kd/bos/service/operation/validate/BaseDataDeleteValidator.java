package kd.bos.service.operation.validate;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.runner.DataStore;

/**
 * Stand-in of the platform's base data delete check for this project: a row that a row of another
 * entity in the store refers to may not be deleted.
 */
public class BaseDataDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            long pk = DataStore.toLong(dataEntity.getBillPkId());
            boolean referenced = DataStore.snapshot().entrySet().stream()
                    .filter(table -> !table.getKey().equals(getEntityKey()))
                    .flatMap(table -> table.getValue().values().stream())
                    .anyMatch(row -> refersTo(row, pk));
            if (referenced) {
                addErrorMessage(dataEntity, "数据已被引用，不能删除。");
            }
        }
    }

    private static boolean refersTo(DynamicObject row, long pk) {
        for (Map.Entry<String, Object> value : row.getValues().entrySet()) {
            Object one = value.getValue();
            if (one instanceof DynamicObject && DataStore.toLong(((DynamicObject) one).getPkValue()) == pk) {
                return true;
            }
            if (one instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) one).stream().anyMatch(entry -> refersTo(entry, pk))) {
                return true;
            }
        }
        return false;
    }
}
