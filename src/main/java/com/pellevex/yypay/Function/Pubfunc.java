package com.pellevex.yypay.Function;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;

public class Pubfunc {

	/**
	 * The manifest's versionName, or "0" when it cannot be read.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/**
	 * The weekday of the date in Chinese, e.g. "星期一".
	 */
	public static String getWeek(Date date) {
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return weeks[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
