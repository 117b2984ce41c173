package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in of the HR base layer's row helper for this project.
 */
public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /** Copies every value but the primary key. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.copy().getValues().forEach((name, value) -> {
            if (!"id".equals(name)) {
                target.set(name, value);
            }
        });
    }
}
