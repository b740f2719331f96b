/*
 * Date helpers: formatting with a pattern, parsing device GPS timestamps as UTC, and shifting a
 * date by whole hours.
 */
package com.selronex.unitl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUnitl {
	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 设备GPS时间：12位 yyMMddHHmmss，UTC */
	public static Date toData(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// A parse failure returns null instead of throwing, so callers must check the result.
			return format.parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date addHours(Date date, int hours) {
		if (date == null) return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add rolls the day over. For example, adding 8 hours to 23:00 gives 07:00 on the
		// next day.
		calendar.add(Calendar.HOUR_OF_DAY, hours);
		return calendar.getTime();
	}
}
