package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.runner.DataStore;

/**
 * Stand-in of the platform's business data service for this project: loads copies from the store.
 */
public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /**
     * The property list is ignored and whole rows come back, while the platform's load fills only
     * the listed properties.
     */
    public static DynamicObject[] load(String entityNumber, String selectProperties, QFilter[] filters) {
        return DataStore.select(entityNumber, row -> QFilter.testAll(row, filters)).toArray(new DynamicObject[0]);
    }
}
