package kd.hr.hbp.common.util;

/**
 * Stand-in of the HR base layer's array helper for this project.
 */
public final class HRArrayUtils {

    private HRArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
