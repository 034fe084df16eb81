/*
 * Collects a full-time staff member's name, phone, age, gender, hire date and remark, checks the
 * required fields, and posts them Base64-encoded with WorkType "0" to the employee endpoint.
 * Gender and hire date are encoded as soon as they are chosen and stored pre-encoded; the text
 * fields are encoded only at submit time. The submitting flag, set on the commit click, blocks
 * repeat submits until a validation failure or most handler messages clear it. Results arrive at
 * the handler as message codes, and on success the screen toasts and closes.
 */
package com.example.diyiproject.activity.stationmaster;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// 全职人员添加
public class FullTimerAddActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup genderGroup;

    private EditText nameInput;
    private EditText phoneInput;
    private EditText ageInput;
    private TextView hireDateText;
    private EditText remarkInput;

    private TextView commitButton;
    private ImageView backButton;
    /**
     * Cleared on every validation failure and in handler cases 5, 4, 2, 3 and 200, so the user can
     * retry; case 6 leaves it set because it moves to the login screen.
     */
    private boolean submitting = false;  // 防止提交按钮被疯狂点击
    private LoadingDialog loadingDialog;
    /**
     * Holds the Base64 form of "1" for the man button or "0" for the woman button, not the raw
     * digit.
     */
    private String gender;
    /**
     * Stays null until a date is picked, which the empty check in submitForm catches. It first
     * holds yyyy-MM-dd text, which is shown in hireDateText, and is then replaced by the Base64 of
     * that text.
     */
    private String hireDate;
    private TimePickerView datePicker;
    /**
     * Filled with the server's response code when the request is rejected, and shown as the toast
     * text for message 4.
     */
    private String errorMessage;

    private void bindListeners() {
        genderGroup.setOnCheckedChangeListener(this);
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        hireDateText.setOnClickListener(this);
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone; the
     * pattern yields a four-digit year and a two-digit month and day.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Runs on the UI thread. 6 is a login timeout, 5 a data fetch failure, 4 a server rejection
     * showing errorMessage, 3 a network error, 2 a parse failure, and 200 success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(FullTimerAddActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(FullTimerAddActivity.this, LoginActivity.class);
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(FullTimerAddActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(FullTimerAddActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (loadingDialog.isShowing()) {     //当加载对话框正在显示的时候。关闭对话框
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(FullTimerAddActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(FullTimerAddActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(FullTimerAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    // Closes the form after a successful add, so the previous screen is shown
                    // again.
                    finish();
                    break;
            }
        }
    };

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        genderGroup = (RadioGroup) findViewById(R.id.rg_button);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        backButton = (ImageView) findViewById(R.id.iv_back);

        nameInput = (EditText) findViewById(R.id.et_full_name);
        phoneInput = (EditText) findViewById(R.id.et_full_tel);
        ageInput = (EditText) findViewById(R.id.et_full_age);
        hireDateText = (TextView) findViewById(R.id.tv_full_time);
        remarkInput = (EditText) findViewById(R.id.et_remark);

        // The date-only picker opens on the current date and does not wrap around at the ends of
        // its wheels.
        datePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        datePicker.setTime(new Date());
        datePicker.setCyclic(false);
        datePicker.setCancelable(true);
    }

    //校验并提交表单
    private void submitForm() {
        String name = nameInput.getText().toString().trim();
        String tel = phoneInput.getText().toString().trim();
        String age = ageInput.getText().toString().trim();
        String remark = remarkInput.getText().toString().trim();

        String openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "姓名不能为空,请重新输入", Toast.LENGTH_SHORT).show();
            submitting = false;
        } else if (TextUtils.isEmpty(age)) {
            Toast.makeText(this, "年龄不能为空,请重新输入", Toast.LENGTH_SHORT).show();
            submitting = false;
        } else if (TextUtils.isEmpty(hireDate)) {
            Toast.makeText(this, "入职时间不能为空,请重新输入", Toast.LENGTH_SHORT).show();
            submitting = false;
        } else if (TextUtils.isEmpty(tel)) {
            Toast.makeText(this, "手机号码不能为空,请重新输入", Toast.LENGTH_SHORT).show();
            submitting = false;
        } else if (tel.length() != 11) {
            Toast.makeText(this, "输入的手机号码有误,请重新输入", Toast.LENGTH_SHORT).show();
            submitting = false;
        } else {
            String stationAccount = null;
            String workType = null;
            try {
                // Encoding happens only after validation, so the checks above see plain text.
                // Base64.DEFAULT appends a newline, and these values are not trimmed.
                stationAccount = Base64.encodeToString(SharedPrefsHelper.getString2(this, "station_account", "").getBytes("UTF-8"), Base64.DEFAULT);
                name = Base64.encodeToString(name.getBytes("UTF-8"), Base64.DEFAULT);
                tel = Base64.encodeToString(tel.getBytes("UTF-8"), Base64.DEFAULT);
                remark = Base64.encodeToString(remark.getBytes("UTF-8"), Base64.DEFAULT);
                age = Base64.encodeToString(age.getBytes("UTF-8"), Base64.DEFAULT);
                workType = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT);  //“0”表示全职

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("OpenId", openId);
            map.put("StationAccount", stationAccount);
            map.put("Name", name);
            map.put("Phone", tel);
            map.put("Remarks", remark);
            // Already Base64 from onCheckedChanged or onCreate, so it is sent as stored.
            map.put("Sex", gender);
            map.put("WorkType", workType);
            map.put("Age", age);
            // Already Base64 from onTimeSelect; re-encoding it here would encode it twice.
            map.put("HireDate", hireDate);

            VolleyRequestManager.postString(ApiUrls.editEmployeeUrl, "FullTimerAddActivity", true, map, new StringRequestListener() {
                @Override
                public void requestError(VolleyError error) {
                    handler.sendEmptyMessageDelayed(3, 1000);
                }

                @Override
                public void requestSuccess(String response) {
                    ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                    String code = parsedResponse.getCode();

                    if ("OK".equals(code)) {
                        handler.sendEmptyMessage(200);
                    } else if ("A00003".equals(code)) {
                        handler.sendEmptyMessageDelayed(6, 500);  //登录超时，延迟跳转登录页
                    } else {
                        errorMessage = code;
                        handler.sendEmptyMessage(4);
                    }
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_man:
                gender = "1";
                try {
                    gender = Base64.encodeToString(gender.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rb_woman:
                gender = "0";
                try {
                    gender = Base64.encodeToString(gender.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_full_time:
                // The listener is replaced on every tap. It shows the plain date in hireDateText
                // and then overwrites the hireDate field with its Base64 form.
                datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        hireDate = formatDate(date);
                        hireDateText.setText(hireDate);
                        try {
                            hireDate = Base64.encodeToString(hireDate.getBytes("UTF-8"), Base64.DEFAULT);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
                datePicker.show();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:  //提交
                // Sets the flag before submitting so that taps during the request are ignored.
                // submitForm and the handler cases clear it again.
                if (!submitting) {
                    submitting = true;
                    submitForm();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_timer_add);
        initViews();
        bindListeners();

        // 默认选中性别为男
        RadioButton button = (RadioButton) genderGroup.getChildAt(0);
        gender = "1";
        try {
            gender = Base64.encodeToString(gender.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        button.setChecked(true);
    }
}
