package kd.tsc.tsrbd.common.utils;

import java.util.Date;

/**
 * Stand-in of the recruitment base module's date helper for this project.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static Date nowDateTime() {
        return new Date();
    }
}
