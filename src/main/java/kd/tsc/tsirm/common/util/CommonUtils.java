/*
 * Small shared helpers for copying lists and comparing or truncating dates.
 */
package kd.tsc.tsirm.common.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 通用工具
 */
public class CommonUtils {

    public static <T> List<T> copyList(List<T> list) {
        // A null list gives a new empty list; otherwise the copy is shallow and independent of the
        // source list.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * date 是否晚于 when
     */
    public static boolean dateAfter(Date date, Date when) {
        // Strictly later only, so equal instants give false; a null date or null when makes
        // Date.after throw NullPointerException.
        return date.after(when);
    }

    /**
     * 当天零点
     */
    public static Date getBeginDate(Date date) {
        // Calendar.getInstance uses the default time zone, so the midnight returned is that zone's
        // start of the day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
