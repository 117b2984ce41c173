package kd.tsc.tsrbs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in of the recruitment base service's object helper for this project.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static Long getLongValOfObject(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.valueOf(value.toString());
    }
}
