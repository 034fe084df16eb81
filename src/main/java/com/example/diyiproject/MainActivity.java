/*
 * Acts as a splash screen that picks the next screen after a short delay and then closes itself.
 * onCreate reads the stored isFirstIn flag and posts a delayed message to its Handler: 1001 after
 * 1000 ms when the flag is "true", otherwise 1000 after 1500 ms. handleMessage maps 1000 to
 * goToLogin and 1001 to goToGuide. Both write isFirstIn as "false", start their activity and
 * finish this one. While the timer runs, Glide loads a stored start_url image into the splash
 * view.
 */
package com.example.diyiproject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.diyiproject.activity.GuideActivity;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.util.AppConfig;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.util.ActivityNavigator;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getName();

    private int screenWidth = 1000;
    private String loginUserInfo;
    public String deviceId = "";
    private ImageView splashImage;
    /**
     * Built with the no-argument Handler constructor during field setup on the main thread, so
     * messages are handled on the main looper; codes other than 1000 and 1001 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    goToLogin();
                    break;
                case 1001:
                    goToGuide();
                    break;
                default:
                    break;
            }
        }
    };

    public void goToLogin() {
        // Storing "false" means the next launch takes the login path even if the guide was just
        // shown.
        SharedPrefsHelper.saveString(this, "isFirstIn", "false");
        ActivityNavigator.startActivity(MainActivity.this,LoginActivity.class);

        finish();
    }

    public void goToGuide() {
        SharedPrefsHelper.saveString(this, "isFirstIn", "false");
        ActivityNavigator.startActivity(MainActivity.this,GuideActivity.class);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Android sets FLAG_ACTIVITY_BROUGHT_TO_FRONT when an existing task is brought forward.
        // Finishing at once keeps the splash from showing again over the running task, and
        // returning early means no navigation message is posted.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        loginUserInfo = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        screenWidth = AppConfig.getVersionCode(this);
        deviceId = AppConfig.getVersionName(this);
        // The default is "false", so only a stored value of exactly "true" selects the guide; a
        // missing key leads to login.
        String isFirst = SharedPrefsHelper.getString2(this, "isFirstIn", "false");
        if ("true".equals(isFirst)) {
            handler.sendEmptyMessageDelayed(1001, 1000);
        } else {
            handler.sendEmptyMessageDelayed(1000, 1500);
        }
        splashImage = (ImageView) findViewById(R.id.img);

        // Runs only when a non-empty start_url is stored. Otherwise splashImage keeps whatever the
        // layout gives it.
        if (!SharedPrefsHelper.getString2(this, "start_url", "").equals("")) {
            Glide.with(this)
                    .load(SharedPrefsHelper.getString2(this, "start_url", ""))
                    .into(splashImage);


            // The placeholder drawable shows in splashImage until the start_url image arrives.
            Glide.with(this)   // 加载图片
                    .load(SharedPrefsHelper.getString2(this, "start_url", ""))  // 图片地址
                    .placeholder(R.drawable.img_launch)   // 设置加载图
                    .into(splashImage);   // 展示位置
        }
    }
}
