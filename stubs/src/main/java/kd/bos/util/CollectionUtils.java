package kd.bos.util;

import java.util.Collection;

/**
 * Stand-in of the platform's collection helper for this project.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
