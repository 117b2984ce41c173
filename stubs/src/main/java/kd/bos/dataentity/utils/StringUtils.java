/*
 * split quotes the separator, so it is matched literally rather than as a regular expression.
 */
package kd.bos.dataentity.utils;

/**
 * Stand-in of the platform's string helper for this project.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    public static String[] split(String value, String separator) {
        return value.split(java.util.regex.Pattern.quote(separator));
    }
}
