/*
 * Classifies the current connection from ConnectivityManager's active network as 0 (none), 1
 * (Wi-Fi) or 2 (mobile).
 */
package com.example.diyiproject.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkTypeHelper {
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 获取当前网络状态信息
	 * 
	 * @param context
	 * @return 当前网络状态 0 -无网络 1 - 无线网络，2 - 移动网络
	 */
	public static int getNetworkType(Context context) {

		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectivity.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				NetworkInfo activeNetInfo = connectivity
						.getActiveNetworkInfo();
				if (activeNetInfo == null) {
					return 0;
				} else if (!activeNetInfo.isAvailable()) {
					return 0;
				}
				// Any other available type, such as Ethernet, falls through to the final return 0,
				// so 0 does not strictly mean offline.
				if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return 1;
				} else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					return 2;
				}
			} else {
				return 0;
			}
		} catch (Exception e) {
			// Any failure, for example a SecurityException when the network-state permission is
			// missing, also reports 0.
			return 0;
		}

		return 0;
	}

}
