/*
 * String checks: whitespace-only text counts as empty, and a mobile number needs 3 to 9 as its
 * second digit.
 */
package com.example.diyiproject.util;

public class StringUtils {

	public static boolean isNotEmpty(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 11位手机号，以1开头
	 */
	public static boolean isMobileNumber(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}
}
