/*
 * Stores and reads strings in one private preferences file, "MYPRINCESS_CACHE". A value that
 * saveString puts under a key is what getString2 returns for that key.
 */
package com.example.diyiproject.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

	/**
	 * 保存数据
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveString(Context context, String key,
			String value) {

		SharedPreferences preferences = context.getSharedPreferences(
				"MYPRINCESS_CACHE", 0x0000);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);

		// commit writes synchronously on the calling thread. Its success flag is ignored.
		editor.commit();
	}
	
	/**
	 * 获取保存数据
	 * @param context
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getString2(Context context,
			String key, String defaultValue) {

		SharedPreferences preferences = context.getSharedPreferences(
				"MYPRINCESS_CACHE", 0x0000);
		// Returns defaultValue when the key was never saved.
		return preferences.getString(key, defaultValue);
	}
}
