/*
 * Lets the logged-in user change their password. The three fields are checked locally, the old and
 * new passwords are Base64-encoded, and both are posted with the stored open id. The reply is
 * Base64-decoded, parsed, and its code mapped to a message. Network outcomes are routed by integer
 * codes through a main-thread Handler, which closes the loading dialog, clears isRequesting, shows
 * a toast and, for some codes, finishes or opens the login screen. isRequesting blocks a second
 * submit while one is pending, so every path that ends a request has to clear it.
 */
package com.example.diyiproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ChangePassWordActivity extends Activity implements View.OnClickListener {

    private Button btnCommit;
    private EditText etOldPassword,etNewPassword,etSurePassword;
    private CheckBox cbOldPassword,cbNewPassword,cbSurePassword;
    /**
     * oldPassword and newPassword first hold the typed text, and then their Base64 form once
     * onClick has encoded them.
     */
    private String oldPassword,newPassword,surePassword,openId;

    // 是否正在网络请求中
    private boolean isRequesting = false;
    private LoadingDialog loadingDialog;

    /**
     * 绑定事件监听器
     */
    private void bindClickListeners() {
        // All four clicks arrive at onClick, which tells them apart by view id.
        btnCommit.setOnClickListener(this);
        cbOldPassword.setOnClickListener(this);
        cbNewPassword.setOnClickListener(this);
        cbSurePassword.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        etOldPassword = (EditText) findViewById(R.id.et_oldPassWord);
        etNewPassword = (EditText) findViewById(R.id.et_newPassWord);
        etSurePassword = (EditText) findViewById(R.id.et_surePassWord);

        btnCommit = (Button) findViewById(R.id.btn_commit);

        cbOldPassword = (CheckBox) findViewById(R.id.ck_oldPassword);
        cbNewPassword = (CheckBox) findViewById(R.id.ck_newPassword);
        cbSurePassword = (CheckBox) findViewById(R.id.ck_surePassword);

        // Read once at start under the key "login_userinfo" and sent as OpenId with each request.
        openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
    }

    /**
     * The code from the last parsed reply, compared against fixed codes in requestSuccess.
     */
    private String resultCode;

    /**
     * 联网修改密码
     */
    private void requestChangePassword() {
        // Returns at once when a request is already pending. The flag is cleared again by the
        // handler cases or by the P00001 and P00002 branches.
        if (!isRequesting) {
            isRequesting = true;
        } else {
            return;
        }
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // By this point onClick has already replaced oldPassword and newPassword with their Base64
        // text.
        Map<String, String> map = new HashMap<String, String>();
        map.put("OldPassword", oldPassword);
        map.put("NewPassword", newPassword);
        map.put("OpenId", openId);
        // The request is queued under the tag "LoginActivity", and its outcome comes back through
        // the listener below.
        VolleyRequestManager.postString(ApiUrls.changePasswordUrl, "LoginActivity",false, map, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                // Message 4 closes the dialog, clears the flag and shows the network-problem
                // toast.
                handler.sendEmptyMessage(4);
                handler.sendEmptyMessage(500);
            }

            @Override
            public void requestSuccess(String str) {
                if(str.equals("")){
                    handler.sendEmptyMessage(4);
                }
                byte[] result = null;
                try {
                    // The reply body is Base64 text. If decoding fails, the network message is
                    // shown and nothing is parsed. Otherwise the decoded bytes become a String in
                    // the platform default charset.
                    result = Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                    return;
                }
                ParsedResponse response = ResponseParser.parseMessage(new String(result));
                resultCode =response.getCode();
                // On "OK" a success toast is shown and message 200 is sent, which clears the flag
                // and finishes the activity.
                if ("OK".equals(resultCode)) {
                    Toast.makeText(ChangePassWordActivity.this, "密码修改成功" , Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageAtTime(200, 500);
                } else if ("A00003".equals(resultCode)) {
                    handler.sendEmptyMessageDelayed(6, 500);
                } else if("P00001".equals(resultCode)){
                    isRequesting = false;
                    Toast.makeText(ChangePassWordActivity.this, "原密码不一致，修改失败！" , Toast.LENGTH_SHORT).show();
                } else if("P00002".equals(resultCode)){
                    isRequesting = false;
                    Toast.makeText(ChangePassWordActivity.this, "密码修改失败!" , Toast.LENGTH_SHORT).show();
                } else {
                    handler.sendEmptyMessageAtTime(200, 500);
                }
            }

        });
    }
    /**
     * Created with the no-argument constructor during field setup on the main thread, so messages
     * run on the main looper, where the toast and dialog calls are made.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // 关闭当前Activity
                    isRequesting = false;
                    finish();
                    break;
                case 1000:
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isRequesting = false;
                    break;
                case 4:
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isRequesting = false;
                    Toast.makeText(getApplicationContext(), "网络不太好，请重试！", Toast.LENGTH_SHORT).show();
                    break;
                // Codes 1 and 3 share the wrong-username-or-password message.
                case 1:
                case 3:
                    isRequesting = false;
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "用户名或者密码错误！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    isRequesting = false;
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "用户账号被锁定，10分钟后登录或联系系统管理员", Toast.LENGTH_SHORT).show();
                    break;
                // Code 6 clears the state before leaving for the login screen, so a later return
                // here can submit again.
                case 6:
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isRequesting = false;
                    Toast.makeText(getApplicationContext(), "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(ChangePassWordActivity.this, LoginActivity.class);
                    break;

            }

        }

    };
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Each checkbox toggles its own field: when checked the text is shown plainly, and
            // when unchecked it is masked.
            case R.id.ck_oldPassword:
                if(cbOldPassword.isChecked()){
                    etOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.ck_newPassword:
                if(cbNewPassword.isChecked()){
                    etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.ck_surePassword:
                if(cbSurePassword.isChecked()){
                    etSurePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etSurePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.btn_commit:
                oldPassword = etOldPassword.getText().toString();
                newPassword = etNewPassword.getText().toString();
                surePassword = etSurePassword.getText().toString();
                // The checks run in order, and the first failing one shows its toast; no request
                // is sent.
                if(TextUtils.isEmpty(oldPassword)){
                    Toast.makeText(ChangePassWordActivity.this, "原密码不能为空,请重新输入" , Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(newPassword)){
                    Toast.makeText(ChangePassWordActivity.this, "新密码不能为空,请重新输入" , Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(surePassword)){
                    Toast.makeText(ChangePassWordActivity.this, "确认密码不能为空,请重新输入" , Toast.LENGTH_SHORT).show();
                } else if (!surePassword.equals(newPassword)) {
                    Toast.makeText(ChangePassWordActivity.this, "两次输入密码不一致，请重新输入" , Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Base64.DEFAULT ends the output with a newline, which trim removes. For
                        // example, the bytes of "ab" encode to "YWI=\n" and are sent as "YWI=".
                        // surePassword is never encoded because it is not sent.
                        oldPassword = android.util.Base64.encodeToString(oldPassword.getBytes("UTF-8"), android.util.Base64.DEFAULT).trim();
                        newPassword = android.util.Base64.encodeToString(newPassword.getBytes("UTF-8"), android.util.Base64.DEFAULT).trim();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Each commit re-reads the fields from the EditTexts, so a second press does
                    // not encode the passwords twice.
                    requestChangePassword();
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass_word);
        initViews();
        // Listeners are bound after initViews because they use the fields it assigns.
        bindClickListeners();
    }

}
