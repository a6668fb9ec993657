// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers in the default time zone; months and seasons are 1-based.
 */
public class DateUtils {

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /** 季度 1..4 */
    public static int getSeason(Date date) {
        return (getMonth(date) - 1) / 3 + 1;
    }

    /** 月份 1..12 */
    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    /** 当天零点 */
    public static Date getCurrentDate() {
        return getDataFormat(new Date(), true);
    }

    /** The date moved by the given number of months (negative moves back). */
    public static Date getNextMonth(Date date, int months) {
        Calendar cal = calendar(date);
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    /** 1 January of the year, 00:00. */
    public static Date getYearFirst(int year) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, Calendar.JANUARY, 1);
        return cal.getTime();
    }

    /** 31 December of the year, 00:00. */
    public static Date getYearLast(int year) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, Calendar.DECEMBER, 31);
        return cal.getTime();
    }

    /**
     * The day of the date at its start (00:00:00.000) or its end (23:59:59.999).
     */
    public static Date getDataFormat(Date date, boolean isStart) {
        Calendar cal = calendar(date);
        cal.set(Calendar.HOUR_OF_DAY, isStart ? 0 : 23);
        cal.set(Calendar.MINUTE, isStart ? 0 : 59);
        cal.set(Calendar.SECOND, isStart ? 0 : 59);
        cal.set(Calendar.MILLISECOND, isStart ? 0 : 999);
        return cal.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
