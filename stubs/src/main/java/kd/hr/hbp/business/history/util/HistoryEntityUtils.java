package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in of the HR base layer's history helper for this project.
 */
public final class HistoryEntityUtils {

    private HistoryEntityUtils() {
    }

    /** The id of the reference field, 0 when it is empty. */
    public static Long getDynamicObjectFieldId(DynamicObject dataEntity, String field) {
        return dataEntity.getLong(field);
    }
}
