/*
 * Static helpers that build an explicit Intent to a target class, put the extras that screen reads
 * under fixed names, and start it. redirect also finishes the caller, and startNewTaskActivity
 * replaces the whole task.
 */
package com.example.diyiproject.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.diyiproject.bean.PartTimerBean;
import com.example.diyiproject.bean.WorkOrderBean;

/**
 * 界面跳转，写入目标界面读取的extra
 */
public class ActivityNavigator {

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 在新的任务栈中打开界面并清空原有界面（登录超时后回到登录界面）
	 */
	public static void startNewTaskActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// CLEAR_TASK only takes effect together with NEW_TASK, and NEW_TASK also lets a
		// non-Activity context start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * 跳转并关闭当前界面
	 */
	public static void redirect(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
		// With a non-Activity context the new screen opens and nothing is finished.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public static void startActivityWithIntExtra(Context context, Class<?> cls, int key) {
		Intent intent = new Intent(context, cls);
		// The extra name is lowercase "key" here but "Key" in the account helpers; the target must
		// read the same spelling.
		intent.putExtra("key", key);
		context.startActivity(intent);
	}

	public static void startActivityWithNum(Context context, Class<?> cls, String num) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("num", num);
		context.startActivity(intent);
	}

	public static void startActivityWithAccount(Context context, Class<?> cls, String account, int key) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("Account", account);
		intent.putExtra("Key", key);
		context.startActivity(intent);
	}

	public static void startActivityWithAccountAndId(Context context, Class<?> cls, String account, int key, int id) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("Account", account);
		intent.putExtra("Key", key);
		intent.putExtra("Id", id);
		context.startActivity(intent);
	}

	public static void startActivityWithPartTimer(Context context, Class<?> cls, PartTimerBean partTimer) {
		Intent intent = new Intent(context, cls);
		// The bean goes in as an Intent extra, so it must be a type putExtra accepts; the target
		// reads it back under "PartTimerBean".
		intent.putExtra("PartTimerBean", partTimer);
		context.startActivity(intent);
	}

	public static void startActivityWithPartTimerEdit(Context context, Class<?> cls, PartTimerBean partTimer, boolean isEdit) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("PartTimerBean", partTimer);
		intent.putExtra("isEdit", isEdit);
		context.startActivity(intent);
	}

	public static void startActivityWithWorkOrder(Context context, Class<?> cls, WorkOrderBean workOrder) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("WorkOrderBean", workOrder);
		context.startActivity(intent);
	}

	public static void startActivityForResultWithCheck(Activity activity, Class<?> cls, int requestCode, boolean isCheck) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("isCheck", isCheck);
		// The result comes back to this activity's onActivityResult with requestCode.
		activity.startActivityForResult(intent, requestCode);
	}
}
