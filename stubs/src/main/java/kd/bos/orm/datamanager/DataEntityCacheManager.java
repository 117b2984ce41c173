package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in of the platform's loaded-row cache for this project. The in-memory store keeps no
 * cache of loaded rows (every load is a fresh copy), so there is nothing to evict.
 */
public class DataEntityCacheManager {

    public DataEntityCacheManager(DynamicObjectType type) {
    }

    public void removeByPrimaryKey(Object[] pks) {
    }
}
