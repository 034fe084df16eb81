/*
 * Shows one employee's record, passed in the starting Intent as a serialized PartTimerBean, in a
 * form that is either unlocked at once or read-only until the edit toggle is tapped, and posts the
 * changes to the employee edit endpoint. onCreate reads the extras, then initViews finds the
 * widgets and presets the sex selection, bindListeners attaches this activity as click and check
 * listener, and fillForm copies the bean into the fields. The fields sexCode and hireDate hold
 * Base64 forms of the current choice, updated by the radio group and the date picker, and submit
 * sends them with the other encoded inputs. Network callbacks post numbered messages to handler,
 * which shows the outcome and clears isSubmitting.
 */
package com.example.diyiproject.activity.stationmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.bean.PartTimerBean;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 正式员工修改页面
 */

public class StationFullEmployerEditActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView tvEdit;
    private EditText etName;
    private EditText etAge;
    private RadioGroup rgSex;
    private EditText etTel;
    private EditText etRemark;
    private Button btnCommit;
    private TextView tvHireTime;//入职时间
    /**
     * Base64 text of "1" or "0", ready to send; stays null if the bean's sex is neither value and
     * no radio button is picked.
     */
    private String sexCode;
    private TimePickerView datePicker;
    private ImageView ivBack;
    private PartTimerBean partTimer;
    /**
     * Holds the Base64 form of the yyyy-MM-dd hire date, not the displayed text; submit treats
     * null or empty as no date chosen.
     */
    private String hireDate;
    /**
     * Response code from the last failed submission, set in the request callback and shown by
     * message 4.
     */
    private String errorMsg;
    private LoadingDialog loadingDialog;
    /**
     * Flipped by each tap on tv_edit; starts false so the first tap unlocks the form. It is
     * separate from isEdit.
     */
    private boolean isEditing = false;
    /**
     * From the "isEdit" extra, defaulting to false; true opens the form already unlocked with the
     * edit toggle hidden.
     */
    private boolean isEdit;

    /**
     * Builds a new SimpleDateFormat per call and uses the device's default time zone, so the same
     * instant can give a different day on devices in other zones.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String stringDate = format.format(date);
        return stringDate;
    }

    // 页面参数填充
    private void fillForm() {
        // The literal text "null" is treated as no remark, so it never appears in the field.
        if ("null".equals(partTimer.getRemarks())) {
            etRemark.setText("");
        } else {
            etRemark.setText(partTimer.getRemarks());
        }

        etName.setText(partTimer.getName());
        etTel.setText(partTimer.getTel());
        etAge.setText(partTimer.getAge());
        // An empty hire value leaves hireDate as it was, null on first fill, so submit asks for a
        // date unless one is picked.
        if ("".equals(partTimer.getHireData())) {
            tvHireTime.setText("");
        } else {
            // The bean stores seconds since the epoch as text; multiplying by 1000 gives
            // milliseconds, e.g. "86400" becomes 86400000, one day after the epoch. Long.parseLong
            // throws on non-numeric text.
            long l = Long.parseLong(partTimer.getHireData()) * 1000L;
            Date mDate = new Date(l);
            hireDate = StationFullEmployerEditActivity.formatDate(mDate);
            tvHireTime.setText(hireDate);
            // The plain date is shown, then hireDate is replaced by its Base64 form for the
            // request, the same shape the date picker produces.
            try {
                hireDate = Base64.encodeToString(hireDate.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Clearing both flags stops the field taking focus by key or touch, so it can't be typed in
     * while still showing its text.
     */
    private void setNotFocusable(EditText et) {
        // 设置不获取焦点
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
    }

    /**
     * Acts on every direct child of the group, so any other view placed inside is enabled too.
     */
    private void enableRadioButtons(RadioGroup rg) {
        int childCount = rg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = rg.getChildAt(i);
            childAt.setEnabled(true);
        }
    }

    private void bindListeners() {
        tvEdit.setOnClickListener(this);
        rgSex.setOnCheckedChangeListener(this);
        ivBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        tvHireTime.setOnClickListener(this);
    }

    /**
     * Reverses setNotFocusable; touch-mode focus is set before plain focus.
     */
    private void setFocusable(EditText et) {
        et.setFocusableInTouchMode(true);
        et.setFocusable(true);
    }

    private void disableRadioButtons(RadioGroup rg) {
        int childCount = rg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = rg.getChildAt(i);
            childAt.setEnabled(false);
        }
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(StationFullEmployerEditActivity.this);
        etName = (EditText) findViewById(R.id.et_full_name);
        rgSex = (RadioGroup) findViewById(R.id.rg_button);
        etTel = (EditText) findViewById(R.id.et_full_tel);
        etRemark = (EditText) findViewById(R.id.et_remark);
        etAge = (EditText) findViewById(R.id.et_full_age);
        tvHireTime = (TextView) findViewById(R.id.tv_full_time);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        // 选中用户性别
        if ("1".equals(partTimer.getSex())) {
            sexCode = "1";
            try {
                // Base64.DEFAULT appends a line break, so "1" encodes to "MQ==" followed by a
                // newline; the same flag is used for every value sent.
                sexCode = Base64.encodeToString(sexCode.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RadioButton childAt = (RadioButton) rgSex.getChildAt(0);
            childAt.setChecked(true);

        } else if ("0".equals(partTimer.getSex())) {
            sexCode = "0";
            try {
                sexCode = Base64.encodeToString(sexCode.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RadioButton childAt = (RadioButton) rgSex.getChildAt(1);
            childAt.setChecked(true);
        }
        // Opened with isEdit, the form starts unlocked and the toggle is hidden, so leaving
        // happens through the back button or a successful submit.
        if (isEdit) {
            tvEdit.setVisibility(View.INVISIBLE);
            setFocusable(etTel);
            setFocusable(etRemark);
            setFocusable(etAge);
            setFocusable(etName);
            enableRadioButtons(rgSex);
            tvHireTime.setEnabled(true);
            btnCommit.setVisibility(View.VISIBLE);
            btnCommit.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape));
        } else {
            tvEdit.setVisibility(View.VISIBLE);
            setNotFocusable(etName);
            setNotFocusable(etTel);
            setNotFocusable(etRemark);
            setNotFocusable(etAge);
            disableRadioButtons(rgSex);
            tvHireTime.setEnabled(false);
            btnCommit.setVisibility(View.INVISIBLE);
        }
        // The picker offers year, month and day, starts at today rather than the stored hire date,
        // and does not wrap past the ends of its wheels.
        datePicker = new TimePickerView(StationFullEmployerEditActivity.this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        datePicker.setTime(new Date());
        datePicker.setCyclic(false);
        datePicker.setCancelable(true);
    }

    /**
     * Checks name, age, hire date, phone and phone length in that order, stopping at the first
     * failure with a toast and clearing isSubmitting so the button works again; then
     * Base64-encodes each value and posts them, with the result arriving through handler.
     */
    private void submit() {
        String workType = null;
        String stationAccount = null;
        String name = etName.getText().toString().trim();
        String phone = etTel.getText().toString().trim();
        String remarks = etRemark.getText().toString().trim();
        String age = etAge.getText().toString().trim();
        String id = partTimer.getId();
        // The stored login info string is sent as OpenId without encoding.
        String userJson = SharedPrefsHelper.getString2(StationFullEmployerEditActivity.this, "login_userinfo", "");
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(StationFullEmployerEditActivity.this, "姓名不能为空,请重新输入", Toast.LENGTH_SHORT).show();
            isSubmitting = false;
            return;
        }
        if (TextUtils.isEmpty(age)) {
            Toast.makeText(StationFullEmployerEditActivity.this, "年龄不能为空,请重新输入", Toast.LENGTH_SHORT).show();
            isSubmitting = false;
            return;
        }
        if (TextUtils.isEmpty(hireDate)) {
            Toast.makeText(StationFullEmployerEditActivity.this, "入职时间不能为空,请重新输入", Toast.LENGTH_SHORT).show();
            isSubmitting = false;
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(StationFullEmployerEditActivity.this, "手机号码不能为空,请重新输入", Toast.LENGTH_SHORT).show();
            isSubmitting = false;
            return;
        }
        // Only the length is checked: any 11-character entry passes whatever its characters, and a
        // 10-character entry is rejected.
        if (phone.length() != 11) {
            Toast.makeText(StationFullEmployerEditActivity.this, "输入的手机号码有误,请重新输入", Toast.LENGTH_SHORT).show();
            isSubmitting = false;
            return;
        }
        // All encodings share one try block; UTF-8 is a charset every Java platform must support,
        // so the catch is not reached in practice.
        try {
            age = Base64.encodeToString(age.getBytes("UTF-8"), Base64.DEFAULT);
            id = Base64.encodeToString(id.getBytes("UTF-8"), Base64.DEFAULT);
            // The station account comes from shared preferences; an empty stored value is still
            // encoded and sent.
            stationAccount = SharedPrefsHelper.getString2(StationFullEmployerEditActivity.this, "station_account", "");
            stationAccount = Base64.encodeToString(stationAccount.getBytes("UTF-8"), Base64.DEFAULT);
            name = Base64.encodeToString(name.getBytes("UTF-8"), Base64.DEFAULT);
            phone = Base64.encodeToString(phone.getBytes("UTF-8"), Base64.DEFAULT);
            remarks = Base64.encodeToString(remarks.getBytes("UTF-8"), Base64.DEFAULT);
            // WorkType is always "0" here, encoded like the rest.
            workType = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        map.put("OpenId", userJson);
        map.put("StationAccount", stationAccount);
        map.put("Name", name);
        map.put("Phone", phone);
        map.put("Remarks", remarks);
        map.put("Sex", sexCode);
        map.put("WorkType", workType);
        map.put("Id", id);
        map.put("Age", age);
        map.put("HireDate", hireDate);
        // Callbacks post to handler rather than touching views: 3 after one second for a network
        // error, 200 then 201 for success, 6 for an expired login, and 4 for any other server
        // code.
        VolleyRequestManager.postString(ApiUrls.editEmployeeUrl, "StationPartEmployerEditActivity", true, map, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                handler.sendEmptyMessageDelayed(3, 1000);
            }

            @Override
            public void requestSuccess(String response) {
                // The response's code field picks the branch; "A00003" is handled as a login
                // timeout.
                String responseCode = ResponseParser.parseMessage(response).getCode();
                if ("OK".equals(responseCode)) {
                    // 200 shows the toast at once and 201 closes the screen 500 ms later, so the
                    // toast is seen before finish.
                    handler.sendEmptyMessage(200);
                    handler.sendEmptyMessageDelayed(201, 500);
                } else if ("A00003".equals(responseCode)) {
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {
                    // The raw code itself becomes the toast text for message 4.
                    errorMsg = responseCode;
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * Guards against double submission: set in onClick before submit, cleared by every validation
     * failure and by each handler outcome except 201.
     */
    private boolean isSubmitting = false;
    /**
     * Created on the main thread, so its messages run there and may update widgets.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isSubmitting = false;
                    Toast.makeText(StationFullEmployerEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    break;
                case 201:
                    finish();
                    break;
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isSubmitting = false;
                    Toast.makeText(StationFullEmployerEditActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    // Opens the login screen but does not finish this activity, so it stays on the
                    // stack.
                    ActivityNavigator.startActivity(StationFullEmployerEditActivity.this, LoginActivity.class);
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isSubmitting = false;
                    Toast.makeText(StationFullEmployerEditActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isSubmitting = false;
                    Toast.makeText(StationFullEmployerEditActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isSubmitting = false;
                    Toast.makeText(StationFullEmployerEditActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isSubmitting = false;
                    Toast.makeText(StationFullEmployerEditActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Order matters: initViews reads partTimer and isEdit, so the extras come first; bindListeners
     * follows the preset radio selection so that selection bypasses onCheckedChanged; fillForm
     * needs the views initViews found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_full_employer_edit);
        Intent intent = getIntent();
        partTimer = (PartTimerBean) intent.getSerializableExtra("PartTimerBean");
        isEdit = intent.getBooleanExtra("isEdit", false);
        initViews();
        bindListeners();
        fillForm();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_man:
                sexCode = "1";
                try {
                    sexCode = Base64.encodeToString(sexCode.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rb_woman:
                sexCode = "0";
                try {
                    sexCode = Base64.encodeToString(sexCode.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                finish();
                break;
            case R.id.btn_commit:// 提交
                // A tap while a submission is pending is ignored.
                if (!isSubmitting) {
                    isSubmitting = true;
                    submit();
                }
                break;
            case R.id.tv_full_time:// 选择入职时间
                // A fresh listener replaces the previous one each time the picker opens; a pick
                // updates the label and stores the encoded date in hireDate.
                datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        hireDate = StationFullEmployerEditActivity.formatDate(date);
                        tvHireTime.setText(hireDate);
                        try {
                            hireDate = Base64.encodeToString(hireDate.getBytes("UTF-8"), Base64.DEFAULT);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
                datePicker.show();
                break;
            case R.id.tv_edit:

                // Locking again keeps the edited text and the chosen date and sex, so a later
                // unlock and submit sends those edits.
                if (isEditing) {
                    isEditing = false;
                    tvEdit.setText("编辑");
                    setNotFocusable(etName);
                    setNotFocusable(etTel);
                    setNotFocusable(etRemark);
                    setNotFocusable(etAge);
                    disableRadioButtons(rgSex);
                    tvHireTime.setEnabled(false);
                    btnCommit.setVisibility(View.INVISIBLE);
                    btnCommit.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
                } else {
                    isEditing = true;
                    tvEdit.setText("取消");
                    setFocusable(etTel);
                    setFocusable(etRemark);
                    setFocusable(etName);
                    setFocusable(etAge);
                    enableRadioButtons(rgSex);
                    tvHireTime.setEnabled(true);
                    btnCommit.setVisibility(View.VISIBLE);
                    btnCommit.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape));
                }

                break;
            default:
                break;
        }

    }

}
