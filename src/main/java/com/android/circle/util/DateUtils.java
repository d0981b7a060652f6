/*
 * Static converters between date-time strings, Date objects and Unix timestamps in seconds. Each
 * call builds its own SimpleDateFormat in the device's default time zone. The string-to-string and
 * string-to-seconds parsers return null when the input does not match their pattern. The
 * formatters that take a timestamp string throw NumberFormatException for non-numeric input.
 */
package com.android.circle.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期转换工具
 *
 */
public class DateUtils {

	public static String parseToUnixTime(String datetime, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String ret = null;
		try {
			// Date.getTime gives milliseconds, so dividing by 1000 truncates to whole seconds,
			// returned as text.
			ret = String.valueOf(format.parse(datetime).getTime() / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String parseMinuteToUnixTime(String datetime ) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String ret = null;
		try {
			// Same as parseToUnixTime with a fixed "yyyy-MM-dd HH:mm" pattern; a mismatch is
			// swallowed silently and gives null.
			ret = String.valueOf(format.parse(datetime).getTime() / 1000);
		} catch (ParseException e) {
		}

		return ret;
	}

	public static Date getTodayDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currentTime);
		ParsePosition pos = new ParsePosition(0);
		// Formatting and then reparsing with the date-only pattern drops the time of day, leaving
		// midnight today in the default time zone.
		Date currentDate = formatter.parse(dateString, pos);
		return currentDate;
	}

	/**
	 * Returns the current Date
	 *
	 * @return
	 */
	public static String getCurrentDate() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String result = format.format(date);
		return result;
	}
	public static String getCurrentTime() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String result = format.format(date);
		return result;
	}


	/**
	 * Converts a yyyy-MM-dd HH:mm:ss string to yyyy-MM-dd.
	 *
	 * @param d
	 * @return String
	 */
	public static String dateTimeToDate(String d) {
		SimpleDateFormat intype = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat outType = new SimpleDateFormat("yyyy-MM-dd");
		String s = null;
		try {
			// The input must include seconds to match; only the date part is written back out.
			s = outType.format(intype.parse(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String dateTimeToTime(String d) {
		SimpleDateFormat intype = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat outType = new SimpleDateFormat("HH:mm");
		String s = null;
		try {
			// Keeps only the 24-hour hour and minute of a full "yyyy-MM-dd HH:mm:ss" string.
			s = outType.format(intype.parse(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String getCurrentDateTime() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String result = format.format(date);
		return result;
	}

	/**
	 * 将秒级时间戳按指定格式输出
	 *
	 * @param unixtime
	 * @param pattern
	 * @return
	 */
	public static String formatUnixTime(String unixtime, String pattern) {
		// Seconds are multiplied by 1000 for Date's milliseconds; for example, "90" becomes 90000
		// ms after the epoch.
		Long stamp = Long.parseLong(unixtime) * 1000;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String result = format.format(new Date(stamp));
		return result;
	}

	public static String formatUnixMinute(String unixtime) {
		Long stamp = Long.parseLong(unixtime) * 1000;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String result = format.format(new Date(stamp));
		return result;
	}



}
