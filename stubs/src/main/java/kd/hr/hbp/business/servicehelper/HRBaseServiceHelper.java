package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.runner.DataStore;

/**
 * Stand-in of the HR base layer's data helper for this project: reads and writes the in-memory store.
 * Queries give whole rows; the field list is not needed to answer them.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return DataStore.newRow(entityName);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return select(filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters);
    }

    /**
     * The orderBy argument is ignored here, so rows come back in the store's order. The platform's
     * query would sort them by that argument.
     */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return query(fields, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return new DynamicObjectCollection(new DynamicObjectType(entityName), null, select(filters));
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = select(filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(fields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return DataStore.find(entityName, pk);
    }

    public DynamicObject queryOne(QFilter filter) {
        return queryOne("", new QFilter[]{filter});
    }

    public DynamicObject loadSingle(Object pk) {
        return DataStore.find(entityName, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Arrays.stream(pks).map(pk -> DataStore.find(entityName, pk)).filter(row -> row != null)
                .toArray(DynamicObject[]::new);
    }

    public boolean isExists(QFilter[] filters) {
        return !select(filters).isEmpty();
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(Object pk) {
        return DataStore.find(entityName, pk) != null;
    }

    public Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            DataStore.save(entityName, row);
        }
        return Arrays.stream(rows).map(DynamicObject::getPkValue).toArray();
    }

    public Object saveOne(DynamicObject row) {
        return save(new DynamicObject[]{row})[0];
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void updateOne(DynamicObject row) {
        save(new DynamicObject[]{row});
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : select(filters)) {
            DataStore.delete(entityName, row.getPkValue());
        }
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            DataStore.delete(entityName, pk);
        }
    }

    public void deleteOne(Object pk) {
        DataStore.delete(entityName, pk);
    }

    private List<DynamicObject> select(QFilter[] filters) {
        return DataStore.select(entityName, row -> QFilter.testAll(row, filters));
    }
}
