package kd.bos.dataentity.utils;

/**
 * Stand-in of the platform's array helper for this project.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** Reverses the array in place. */
    public static void reverse(Object[] array) {
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            Object one = array[i];
            array[i] = array[j];
            array[j] = one;
        }
    }
}
