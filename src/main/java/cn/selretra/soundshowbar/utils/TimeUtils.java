/*
 * Formats millisecond timestamps in the default time zone, except for the two UTC helpers. Each
 * call builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package cn.selretra.soundshowbar.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times are milliseconds.
 */
public class TimeUtils {

	public static int calMinutes(long from, long to) {
		// The difference is truncated towards zero, so 119999 ms gives 1 and a negative span gives
		// a negative count.
		return (int) ((to - from) / 60000);
	}

	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * "MM-dd" within this year, else "yyyy-MM-dd".
	 */
	public static String getDay(long time) {
		// The year check uses the default time zone's calendar, the same as the formatting.
		return format(time, sameYear(time) ? "MM-dd" : "yyyy-MM-dd");
	}

	/**
	 * "HH:mm" today, "MM-dd HH:mm" within this year, else "yyyy-MM-dd HH:mm".
	 */
	public static String getHomeTime(long time) {
		// Same-day is decided by comparing the formatted yyyyMMdd strings of the two instants in
		// the local zone.
		if (format(time, "yyyyMMdd").equals(format(System.currentTimeMillis(), "yyyyMMdd"))) {
			return getHourAndMin(time);
		}
		return format(time, sameYear(time) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
	}

	public static String getHourAndMin(long time) {
		return format(time, "HH:mm");
	}

	public static String getCurUtcDateTimeString() {
		// The current instant is formatted with the time zone forced to UTC.
		return utc("yyyy-MM-dd HH:mm:ss.SSS");
	}

	public static String getCurUtcDateString() {
		return utc("yyyy-MM-dd");
	}

	private static boolean sameYear(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}

	private static String utc(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
