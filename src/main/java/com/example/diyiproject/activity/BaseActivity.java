/*
 * Base for activities that gives a fixed startup order and per-activity request cleanup. onCreate
 * sets pan mode for the keyboard, locks portrait, inflates getLayoutId, binds annotated views, and
 * then calls initViews, initData and initListeners in that order. Subclasses can therefore use
 * bound views in initViews and objects built there in initData. On destroy, network requests
 * queued under activityTag are cancelled.
 */
package com.example.diyiproject.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.example.diyiproject.R;
import com.example.diyiproject.volley.VolleyRequestManager;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    /**
     * Only requests queued with this exact string are cancelled in onDestroy, so subclasses must
     * pass it as the request tag.
     */
    protected String activityTag;

    private void enableSystemBarBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许系统绘制状态栏背景
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * 跳转到另一个Activity
     */
    protected void navigateTo(Class<?> targetActivity, Bundle data) {
        Intent intent = new Intent();
        intent.setClass(this, targetActivity);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivity(intent);
    }

    /**
     * 显示Toast提示
     */
    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    // 布局ID，由子类实现
    protected abstract int getLayoutId();

    // 初始化标题和控件，必须由子类实现
    protected abstract void initViews();

    // 初始化数据，如设置列表适配器等
    protected abstract void initData();

    // 初始化监听器，如按钮点击事件等
    protected void initListeners() {
        setBackButtonListener();
    }

    /**
     * 设置返回按钮监听器
     */
    protected void setBackButtonListener() {
        // Layouts without iv_back simply get no listener, and no error is raised.
        View backButton = findViewById(R.id.iv_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before ButterKnife.bind and before any findViewById, or they find
        // nothing.
        setContentView(getLayoutId());
        context = this;
        // The simple class name, for example "ChangePassWordActivity", becomes the cancellation
        // tag.
        activityTag = getClass().getSimpleName();

        // 初始化ButterKnife注解
        ButterKnife.bind(this);
        enableSystemBarBackground();
        // 依次调用初始化方法
        initViews();
        initData();
        initListeners();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消当前Activity的所有网络请求
        VolleyRequestManager.cancelAll(activityTag);
    }
}
