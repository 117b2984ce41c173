/*
 * Builds an interview date and time from the midnight of the given date plus a count of minutes.
 */
package kd.tsc.tsirm.common.util;

import java.util.Date;

/**
 * 面试时间：面试日期加当天的分钟数
 */
public class IntvDateUtil {

    public static Date getIntvDateTime(Date intvDate, long minutes) {
        // Minutes are turned into milliseconds, so 570 minutes gives 09:30 on that day; values
        // over 1440 roll into the next day.
        return new Date(CommonUtils.getBeginDate(intvDate).getTime() + minutes * 60_000L);
    }
}
