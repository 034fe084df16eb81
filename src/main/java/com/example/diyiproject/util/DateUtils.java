/*
 * Formats a server timestamp in seconds as local date and time text; the empty markers give "".
 */
package com.example.diyiproject.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 将服务器的时间戳(秒)转为 yyyy-MM-dd HH:mm；空、"null"、"0" 表示没有时间，返回""
	 */
	public static String formatTimestamp(String seconds) {
		if (seconds == null || "".equals(seconds) || "null".equals(seconds) || "0".equals(seconds)) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Seconds times 1000 gives the milliseconds Date takes, so "60" becomes 60000; text that
		// is not a number makes parseLong throw.
		return format.format(new Date(Long.parseLong(seconds) * 1000));
	}
}
