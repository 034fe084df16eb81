/*
 * Converts between "yyyy-MM-dd" strings, epoch-millisecond strings and several display patterns,
 * all in the device's default time zone and locale. Every method builds its own SimpleDateFormat,
 * so no instance of that non-thread-safe class is shared between callers.
 */
package com.example.diyiproject.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	/**
	 * 将 yyyy-MM-dd转化成毫秒
	 * 
	 * @param dateStr
	 * @return
	 */
	public static String parseDateToMillis(String dateStr) {
		// "2020-01-02" yields the millis of local midnight on that day as a decimal string.
		// Parsing is lenient by default, so "2020-13-01" rolls over into 2021 instead of failing.
		// Text that does not parse is logged, and null is returned.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String millis = null;
		try {
			millis = String.valueOf(simpleDateFormat.parse(dateStr).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}

	/**
	 * 将Date对象转为字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}

	/**
	 * 将时间戳格式化为 月-日 的类型
	 * 
	 * @param millis
	 * @return
	 */
	public static String formatMonthDay(String millis) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
		// Long.valueOf throws NumberFormatException for non-numeric text, including the null that
		// parseDateToMillis can return. Parsing "2020-01-02" to millis and formatting the result
		// here gives "01-02".
		long mills = Long.valueOf(millis);
		return simpleDateFormat.format(new Date(mills));
	}

	/**
	 * 将时间转化为 yyyy-MM
	 * 
	 * @param date
	 * @return
	 */
	public static String formatYearMonth(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");

		return simpleDateFormat.format(date);

	}

	/**
	 * 将时间戳字符串转为 yyyy-MM-dd的字符串
	 * 
	 * @param mills
	 * @return
	 */
	public static String formatDateFromMillis(String mills) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		long l = Long.valueOf(mills);
		return simpleDateFormat.format(new Date(l));
	}

	/**
	 * 将Date转化成 yyyy年MM月dd日 星期
	 * 
	 * @param date
	 * @return
	 */
	public static String formatChineseDate(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日  E");
		return simpleDateFormat.format(date);
	}

	/**
	 * 将Date转换成dd格式
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDayOfMonth(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
		return simpleDateFormat.format(date);
	}

}
