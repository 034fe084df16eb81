/*
 * Inflates activity_user_info, reads the stored openId and posts it at once to
 * ApiUrls.userInfoUrl. The success callback treats the response body as Base64 text and decodes
 * it. It posts code 4 when the body is empty or cannot be decoded. The handler turns codes into
 * toasts or into dismissing loadingDialog, and code 6 also opens LoginActivity.
 */
package com.example.diyiproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息界面activity
 */
public class UserInfoActivity extends Activity {
    private String openId;// openId
    private LoadingDialog loadingDialog;// 加载提示框
    /**
     * Created during field initialisation on the main thread, so its toasts and dialog calls run
     * there. The toasts use the application context, while code 6 navigates from the activity
     * itself.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 200 and 1000 only close the dialog. Codes 1 and 3 share the wrong-credentials toast
            // by falling through.
            switch (msg.what) {
                case 200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 4:// 网络异常
                    Toast.makeText(getApplicationContext(), "网络不太好，请重试！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:// 账号被锁定
                    Toast.makeText(getApplicationContext(), "用户账号被锁定，10分钟后登录或联系系统管理员", Toast.LENGTH_SHORT).show();
                    break;
                case 1:// 用户名或者密码错误
                case 3:
                    Toast.makeText(getApplicationContext(), "用户名或者密码错误！", Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 6:
                    // 登录超时,重新登录
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(UserInfoActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(UserInfoActivity.this, LoginActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // 初始化数据
        loadingDialog = new LoadingDialog(UserInfoActivity.this);
        // Read once here under "login_userinfo"; it is the only parameter the request sends.
        openId = SharedPrefsHelper.getString2(UserInfoActivity.this, "login_userinfo", "");
        // 请求数据
        requestUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        // Only OpenId is posted, and the callback receives the raw response body as a String.
        VolleyRequestManager.postString(ApiUrls.userInfoUrl, "UserInfoActivity", false, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String response) {
                // An empty body posts code 4, but the method carries on. Decoding "" gives an
                // empty array, so no second message follows.
                if (response.equals("")) {
                    handler.sendEmptyMessage(4);
                }
                byte[] result = null;
                try {
                    // The body is read as Base64 over its UTF-8 bytes; a decoding error is
                    // logged and posts code 4.
                    result = Base64.decode(response.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                    return;
                }
                // new String(byte[]) decodes with the platform's default charset.
                String string = new String(result);

            }

            @Override
            public void requestError(VolleyError error) {

            }
        });

    }
}
