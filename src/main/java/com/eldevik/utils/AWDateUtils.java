/*
 * Formats dates as short month-day strings for the Chinese locale. Each call builds its own
 * SimpleDateFormat, so no formatter is shared between calls.
 */
package com.eldevik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AWDateUtils {

    /** "12月17日" */
    public static String tranDate2MonthDayStr(Date date) {
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
    }

    /** "12/17" */
    public static String tranDate2DayStr(Date date) {
        return new SimpleDateFormat("M/d", Locale.CHINA).format(date);
    }
}
