package com.pellevex.yypay.bean;

import com.pellevex.yypay.Utils;

import java.util.Calendar;

/**
 * Day timestamps for the chart beans; the conversions themselves are Utils'.
 */
public class TimeUtils {

	/** Today at 00:00 in milliseconds. */
	public static long getCurDayTimestamp() {
		Calendar cal = Utils.getCalendar(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** A timestamp in seconds, whether it was given in seconds or milliseconds. */
	public static long toShortTimestamp(long timestamp) {
		return Utils.toLongTimestamp(timestamp) / 1000L;
	}
}
