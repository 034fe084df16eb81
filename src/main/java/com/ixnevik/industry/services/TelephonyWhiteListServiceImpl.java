/*
 * Exposes number lists, key mappings and feature switches through the TelephonyWhiteList Binder
 * stub. Each value lives in Settings.System or in a persistent system property rather than in a
 * field, so changes made elsewhere show up on the next read. Number lists are strings edited
 * through SettingsListHelper, and their format is whatever that helper writes. setStatusBarEnabled
 * is the only method with state of its own: it starts a thread that waits until the written
 * setting reads back and only then changes the status bar.
 */
package com.ixnevik.industry.services;

import android.app.StatusBarManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Singleton;
import android.view.KeyEvent;

public class TelephonyWhiteListServiceImpl extends TelephonyWhiteList.Stub {

	private ContentResolver resolver;
	private StatusBarManager statusBarManager;
	private final Object statusBarLock = new Object();
	/**
	 * Counts setStatusBarEnabled calls under statusBarLock; a waiting thread acts only while its
	 * own number is still the latest.
	 */
	private int statusBarRequest;

	public TelephonyWhiteListServiceImpl(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
		statusBarManager = (StatusBarManager) context
				.getSystemService(Context.STATUS_BAR_SERVICE);
	}

	@Override
	public String getCurrentNumber() {
		// Returns zltd_net_whiteList, which allowNumber adds to and unblockNumber removes from.
		return Settings.System.getString(resolver,
				"zltd_net_whiteList");
	}

	@Override
	public String getWhiteList() {
		return Settings.System.getString(resolver,
				"zltd_call_whiteList");
	}

	@Override
	public String getBlackList() {
		// Returns zltd_msg_whiteList, which clearNumber adds to and blockNumber removes from.
		return Settings.System.getString(resolver,
				"zltd_msg_whiteList");
	}

	@Override
	public void addNumber(String number) {
		// addNumber and removeNumber edit zltd_call_whiteList, the list returned by getWhiteList.
		SettingsListHelper.addListItem(resolver, "zltd_call_whiteList",
				number);
	}

	@Override
	public void removeNumber(String number) {
		SettingsListHelper.removeListItem(resolver, "zltd_call_whiteList", number);
		
	}

	@Override
	public void allowNumber(String number) {
		SettingsListHelper.addListItem(resolver, "zltd_net_whiteList", number);

	}

	@Override
	public void blockNumber(String number) {
		SettingsListHelper.removeListItem(resolver, "zltd_msg_whiteList", number);

	}

	@Override
	public void unblockNumber(String number) {
		SettingsListHelper.removeListItem(resolver, "zltd_net_whiteList", number);
	}

	@Override
	public void clearNumber(String number) {
		SettingsListHelper.addListItem(resolver, "zltd_msg_whiteList", number);
	}

	@Override
	public void addNumberEntry(String number, String entry) {
	}

	@Override
	public void removeNumberEntry(String number, String entry) {
	
	}

	@Override
	public void replaceNumber(String number, String entry) {
	
	}

	@Override
	public void setEntry(int keyCode, String key) {
		// Only the camera key and F1 to F4 have a setting; any other key code is ignored here, and
		// getEntry returns null for it.
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			Settings.System.putString(resolver, "zltd_camera_key_map", key);
			break;
		case KeyEvent.KEYCODE_F1:
			Settings.System.putString(resolver, "zltd_f1_key_map", key);
			break;
		case KeyEvent.KEYCODE_F2:
			Settings.System.putString(resolver, "zltd_f2_key_map", key);
			break;
		case KeyEvent.KEYCODE_F3:
			Settings.System.putString(resolver, "zltd_f3_key_map", key);
			break;
		case KeyEvent.KEYCODE_F4:
			Settings.System.putString(resolver, "zltd_f4_key_map", key);
			break;
		default:
			break;
		}
	}

	@Override
	public String getEntry(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			return Settings.System.getString(resolver,
					"zltd_camera_key_map");
		case KeyEvent.KEYCODE_F1:
			return Settings.System.getString(resolver,
					"zltd_f1_key_map");
		case KeyEvent.KEYCODE_F2:
			return Settings.System.getString(resolver,
					"zltd_f2_key_map");
		case KeyEvent.KEYCODE_F3:
			return Settings.System.getString(resolver,
					"zltd_f3_key_map");
		case KeyEvent.KEYCODE_F4:
			return Settings.System.getString(resolver,
					"zltd_f4_key_map");
		}
		return null;
	}

	@Override
	public void setCallWhiteListEnabled(boolean flag) {
		// Switches are stored as 1 or 0, and the matching is...Enabled getter treats any non-zero
		// value as on.
		Settings.System.putInt(resolver,
				"zltd_call_whiteList_enabled", flag ? 1 : 0);
	}

	@Override
	public void setCallInEnabled(boolean flag) {
		Settings.System.putInt(resolver,
				"zltd_call_in_enabled", flag ? 1 : 0);
	}

	@Override
	public void setCallOutEnabled(boolean flag) {
		Settings.System.putInt(resolver,
				"zltd_call_out_enabled", flag ? 1 : 0);
	}

	@Override
	public void setMsgWhiteListEnabled(boolean flag) {
		Settings.System.putInt(resolver,
				"zltd_msg_whiteList_enabled", flag ? 1 : 0);
	}

	@Override
	public void setMsgInEnabled(boolean flag) {
		Settings.System.putInt(resolver,
				"zltd_msg_in_enabled", flag ? 1 : 0);
	}

	@Override
	public void setMsgOutEnabled(boolean flag) {
		Settings.System.putInt(resolver,
				"zltd_msg_out_enabled", flag ? 1 : 0);
	}

	@Override
	public void setNetWhiteListEnabled(boolean flag) {
		Settings.System.putInt(resolver,
				"zltd_net_whiteList_enabled", flag ? 1 : 0);
	}

	@Override
	public void setAdbPushEnabled(boolean flag) {
		// ADB push and pull switches are kept as "1" or "0" in persistent system properties rather
		// than in Settings.
		SystemProperties.set("persist.sys.adbpush.enable", flag ? "1" : "0");
	}

	@Override
	public void setAdbPullEnabled(boolean flag) {
		SystemProperties.set("persist.sys.adbpull.enable", flag ? "1" : "0");
	}

	@Override
	public void setInstallAppEnabled(boolean flag) {
		Settings.System.putInt(resolver,
				"zltd_install_app_enable", flag ? 1 : 0);
	}

	@Override
	public void setStatusBarEnabled(final boolean flag) {
		// The write and the taking of a request number share one lock, so request numbers follow
		// the order of the writes.
		final int enable = flag ? 1 : 0;
		final int request;
		synchronized (statusBarLock) {
			Settings.System.putInt(resolver,
					"zltd_status_bar_enable", enable);
			request = ++statusBarRequest;
		}
		// Wait until the setting is visible before applying it to the status bar
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls every 5 ms until the setting reads back the value just written. If calls
				// for true and then false overlap, the first thread holds request 1 and sees the
				// counter at 2, so it returns without touching the status bar.
				while (Settings.System.getInt(resolver,
						"zltd_status_bar_enable", 1) != enable) {
					synchronized (statusBarLock) {
						if (request != statusBarRequest) {
							return;
						}
					}
					try {
						Thread.sleep(5);
					} catch (Exception ex) {
					}
				}
				// The check and the status bar change happen under the same lock, so an older
				// thread never applies its flag after a newer call has taken its number.
				synchronized (statusBarLock) {
					if (request == statusBarRequest) {
						setStatusBarDisabled(flag);
					}
				}
			}
		}).start();
	}

	@Override
	public boolean isCallWhiteListEnabled() {
		// The three list switches default to off when unset, while the call and message in/out
		// switches and app install default to on.
		return Settings.System.getInt(resolver,
				"zltd_call_whiteList_enabled", 0) != 0;
	}

	@Override
	public boolean isCallInEnabled() {
		return Settings.System.getInt(resolver,
				"zltd_call_in_enabled", 1) != 0;
	}

	@Override
	public boolean isCallOutEnabled() {
		return Settings.System.getInt(resolver,
				"zltd_call_out_enabled", 1) != 0;
	}

	@Override
	public boolean isMsgWhiteListEnabled() {
		return Settings.System.getInt(resolver,
				"zltd_msg_whiteList_enabled", 0) != 0;
	}

	@Override
	public boolean isMsgInEnabled() {
		return Settings.System.getInt(resolver,
				"zltd_msg_in_enabled", 1) != 0;
	}

	@Override
	public boolean isMsgOutEnabled() {
		return Settings.System.getInt(resolver,
				"zltd_msg_out_enabled", 1) != 0;
	}

	@Override
	public boolean isNetWhiteListEnabled() {
		return Settings.System.getInt(resolver,
				"zltd_net_whiteList_enabled", 0) != 0;
	}

	@Override
	public boolean isAdbPushEnabled() {
		// A missing property reads as "1", so push and pull count as enabled until set to another
		// value.
		return "1".equals(SystemProperties.get("persist.sys.adbpush.enable",
				"1"));
	}

	@Override
	public boolean isAdbPullEnabled() {
		return "1".equals(SystemProperties.get("persist.sys.adbpull.enable",
				"1"));
	}

	/**
	 * true calls disable with DISABLE_NONE and false passes DISABLE_EXPAND; setStatusBarEnabled
	 * passes its flag straight through.
	 */
	private void setStatusBarDisabled(boolean disabled) {
		if (disabled) {
			statusBarManager.disable(StatusBarManager.DISABLE_NONE);
		} else {
			statusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
		}
	}

	@Override
	public void setState(int state) {
		// Stored as a decimal string; getState reports 1 only when the property parses as exactly
		// 1, and 0 for any other value or when it is unset.
		SystemProperties.set("persist.sys.animation.index",
				Integer.toString(state));
	}

	@Override
	public int getState() {
		return 1 == SystemProperties.getInt("persist.sys.animation.index", 0) ? 1
				: 0;
	}

	private static final Singleton<TelephonyWhiteList> settingsHelper = new Singleton<TelephonyWhiteList>() {
		@Override
		protected TelephonyWhiteList create() {
			throw new AbstractMethodError();
		}
	};

	private Context context;

	@Override
	public boolean isInstallAppEnabled() {
		return Settings.System.getInt(resolver,
				"zltd_install_app_enable", 1) != 0;
	}

	@Override
	public boolean isStatusBarEnabled() {
		// A missing setting reads as 0 here, while the wait loop in setStatusBarEnabled uses a
		// default of 1.
		return Settings.System.getInt(resolver,
				"zltd_status_bar_enable", 0) != 0;
	}


}
