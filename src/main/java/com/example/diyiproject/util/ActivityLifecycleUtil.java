/*
 * Keeps a static list of registered activities so finishAll can close them together and empty the
 * list.
 */
package com.example.diyiproject.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建工单流程中打开的界面，完成后一起关闭
 */
public class ActivityLifecycleUtil {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// Loops over a copy so a removeActivity call during the loop cannot change the list being
		// iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
