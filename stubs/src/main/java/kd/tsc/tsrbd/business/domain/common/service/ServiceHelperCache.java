package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Stand-in of the recruitment base module's data helper cache for this project: one helper per entity.
 */
public final class ServiceHelperCache {

    private static final Map<String, HRBaseServiceHelper> HELPERS = new ConcurrentHashMap<>();

    private ServiceHelperCache() {
    }

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entityNumber) {
        return HELPERS.computeIfAbsent(entityNumber, HRBaseServiceHelper::new);
    }
}
