/*
 * Formats and parses dates with a SimpleDateFormat built afresh on each call, using the default
 * locale and time zone. formatCurrentDate maps one of twelve int codes to its pattern constant and
 * formats the current time. The string-pattern helpers chain format and parse to cut a timestamp
 * or a date string down to a pattern's precision. parseDate reports failure by printing the stack
 * trace and returning null, which normalizeDateString passes on. getDayOfWeek returns today's
 * weekday with Sunday as 0 and logs it through AppLogger.
 */
package com.android.circle.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Codes for formatCurrentDate; each picks the PATTERN_ constant of the same name, except
     * FORMAT_YEAR_MONTH_NUM, which picks PATTERN_YEAR_MONTH.
     */
    public static final int FORMAT_DATETIME_SECOND = 0;

    public static final int FORMAT_DATETIME_MINUTE = 1;

    public static final int FORMAT_DATETIME_HOUR = 2;

    public static final int FORMAT_DATE = 3;

    public static final int FORMAT_YEAR_MONTH_NUM = 4;

    public static final int FORMAT_YEAR = 5;

    public static final int FORMAT_DATE_COMPACT = 6;

    public static final int FORMAT_TIME = 7;

    public static final int FORMAT_MONTH_DAY = 8;

    public static final int FORMAT_SHORT_YEAR = 9;

    public static final int FORMAT_MONTH = 10;

    public static final int FORMAT_TIME_COMPACT = 11;

    public static final String PATTERN_DATETIME_SECOND = "yyyy-MM-dd HH:mm:ss";

    public static final String PATTERN_DATETIME_MINUTE = "yyyy-MM-dd HH:mm";

    public static final String PATTERN_DATETIME_HOUR = "yyyy-MM-dd HH";

    public static final String PATTERN_DATE = "yyyy-MM-dd";

    public static final String PATTERN_YEAR_MONTH = "yyyyMM";

    public static final String PATTERN_YEAR = "yyyy";

    public static final String PATTERN_DATE_COMPACT = "yyyyMMdd";

    public static final String PATTERN_TIME = "HH:mm";

    public static final String PATTERN_MONTH_DAY = "MMdd";

    public static final String PATTERN_SHORT_YEAR = "yy";

    public static final String PATTERN_MONTH = "MM";

    public static final String PATTERN_TIME_COMPACT = "HHmm";

    /**
     * pattern must be one of the FORMAT_ codes 0 to 11; the moment formatted is the time of the
     * call.
     */
    public static String formatCurrentDate(int pattern) {
        Date date = new Date();
        SimpleDateFormat formater = null;
        switch (pattern) {
            case FORMAT_DATETIME_SECOND:
                formater = new SimpleDateFormat(PATTERN_DATETIME_SECOND);
                break;
            case FORMAT_DATETIME_MINUTE:
                formater = new SimpleDateFormat(PATTERN_DATETIME_MINUTE);
                break;
            case FORMAT_DATETIME_HOUR:
                formater = new SimpleDateFormat(PATTERN_DATETIME_HOUR);
                break;
            case FORMAT_DATE:
                formater = new SimpleDateFormat(PATTERN_DATE);
                break;
            case FORMAT_YEAR_MONTH_NUM:
                formater = new SimpleDateFormat(PATTERN_YEAR_MONTH);
                break;
            case FORMAT_YEAR:
                formater = new SimpleDateFormat(PATTERN_YEAR);
                break;
            case FORMAT_DATE_COMPACT:
                formater = new SimpleDateFormat(PATTERN_DATE_COMPACT);
                break;
            case FORMAT_TIME:
                formater = new SimpleDateFormat(PATTERN_TIME);
                break;
            case FORMAT_MONTH_DAY:
                formater = new SimpleDateFormat(PATTERN_MONTH_DAY);
                break;
			case FORMAT_SHORT_YEAR:
				formater = new SimpleDateFormat(PATTERN_SHORT_YEAR);
				break;
			case FORMAT_MONTH:
				formater = new SimpleDateFormat(PATTERN_MONTH);
				break;
			case FORMAT_TIME_COMPACT:
				formater = new SimpleDateFormat(PATTERN_TIME_COMPACT);
				break;
        }

        return formater.format(date);
    }

    public static String formatTimestamp(long timestamp, String pattern) {
        return formatDate(normalizeTimestamp(timestamp, pattern), pattern);
    }

    public static Date normalizeTimestamp(long timestamp, String pattern) {
        // Round trip through text: formatting keeps only the fields in pattern and parsing sets
        // all others to their defaults, so "yyyy-MM-dd" yields local midnight of the same day and
        // "HH:mm" yields that clock time on the epoch's first day.
        return parseDate(formatDate(new Date(timestamp), pattern), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * Rewrites input in the pattern's exact layout, e.g. "9:5" with "HH:mm" comes back as "09:05";
     * unparseable input gives null.
     */
    public static String normalizeDateString(String source, String pattern) {
        Date date = parseDate(source, pattern);
        return date == null ? null : formatDate(date, pattern);
    }

    public static Date parseDate(String source, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date result = null;
        try {
            // DateFormat.parse may consume only a leading part of source, so text after a valid
            // prefix is ignored rather than rejected.
            result = sdf.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 返回今天是星期几（0为星期日）
     */
    public static int getDayOfWeek() {
    	Calendar calendar = Calendar.getInstance();
    	Date currDate = new Date();
		calendar.setTime(currDate);
		// Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives 0 for
		// Sunday through 6 for Saturday.
		int d = calendar.get(Calendar.DAY_OF_WEEK)-1;
    	AppLogger.error("DayTag", "今天是星期    " + d);
		return d;
    }

}
