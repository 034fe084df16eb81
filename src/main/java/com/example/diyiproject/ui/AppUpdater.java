/*
 * Logs the installed version name and code, read through AppConfig, under the tag AppUpdater;
 * checkVersion does nothing more.
 */
package com.example.diyiproject.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.example.diyiproject.util.AppConfig;

/**
 * 版本检查。服务器没有提供版本接口，所以只读取已安装的版本，不提示更新
 */
public class AppUpdater {
    private Context context;
    private Activity activity;

    public AppUpdater(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void checkVersion() {
        // A missing package logs an empty name and code 0.
        Log.i("AppUpdater", "installed version " + AppConfig.getVersionName(context)
                + " (" + AppConfig.getVersionCode(context) + ")");
    }
}
