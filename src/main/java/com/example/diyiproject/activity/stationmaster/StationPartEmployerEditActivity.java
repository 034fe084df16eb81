/*
 * Shows a part-time helper's record in a form, lets the station master switch it between read-only
 * and editable, and posts the edited fields to the edit-employee endpoint. onCreate reads the
 * PartTimerBean and "isEdit" extras, then initViews sets the starting gender and lock state,
 * bindListeners attaches handlers, and fillForm copies the record into the fields. Pressing commit
 * raises the submitting flag and calls submit, which validates, Base64-encodes the fields and
 * sends them through Volley. The response callback only posts message codes to the Handler, which
 * dismisses the dialog, clears submitting and shows the result. sexCode is shared: the radio
 * listener and initViews write it, and submit reads it.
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
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 站长-员工详情-兼职帮工员工-编辑
 */
public class StationPartEmployerEditActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

    private ImageView backImage;
    private EditText nameEdit,telEdit,remarkEdit;
    /**
     * Toggle state of the tv_edit label: true while the inputs are unlocked and the commit button
     * is visible.
     */
    private boolean editing = false;
    private Button commitButton;
    private RadioGroup genderGroup;
    /**
     * Guards against double submission. onClick sets it, and it is cleared by a failed validation
     * or by every Handler case except 201.
     */
    private boolean submitting = false;
    private TextView editLabel;
    private LoadingDialog loadingDialog;
    /**
     * Comes from the intent extra. initViews and fillForm dereference it, so the caller must
     * always supply it.
     */
    private PartTimerBean partTimer;
    /**
     * When true, the screen opens already unlocked and the edit toggle is hidden.
     */
    private boolean editMode;
    /**
     * sexCode holds the Base64 form of "1" or "0", ready to send as Sex. errorMessage carries the
     * server's code string into case 4.
     */
    private String sexCode,errorMessage;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200://成功
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(StationPartEmployerEditActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    break;

                case 2://解析data出错
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(StationPartEmployerEditActivity.this,"解析数据失败",Toast.LENGTH_SHORT).show();
                    break;

                // Posted one second after a Volley error.
                case 3://网络错误情况
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(StationPartEmployerEditActivity.this, "网络错误，请检查网络",Toast.LENGTH_SHORT).show();
                    break;

                // errorMessage here is the raw error code returned by the server, not a readable
                // sentence.
                case 4://服务器返回错误
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(StationPartEmployerEditActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;

                case 5:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(StationPartEmployerEditActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;

                case 6:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    submitting = false;
                    Toast.makeText(StationPartEmployerEditActivity.this,"登录超时，请重新登录",Toast.LENGTH_SHORT).show();
                    // Starts the login screen through a new-task start, and the current screen
                    // stays in place until the user leaves it.
                    ActivityNavigator.startNewTaskActivity(StationPartEmployerEditActivity.this, LoginActivity.class);
                    break;

                // Sent 500 ms after 200, so the success toast appears before the screen closes.
                case 201:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_part_employer_edit);
        Intent intent = getIntent();
        // The extras must be read before initViews, because initViews uses both partTimer and
        // editMode.
        partTimer = (PartTimerBean) intent.getSerializableExtra("PartTimerBean");
        editMode = intent.getBooleanExtra("isEdit",false);
        initViews();
        // Listeners are bound after initViews, so its programmatic setChecked calls do not fire
        // onCheckedChanged. For the same reason, initViews sets sexCode itself.
        bindListeners();
        fillForm();
    }

    /**
     * description:给控件绑定监听的
     */
    private void bindListeners() {
        editLabel.setOnClickListener(this);
        genderGroup.setOnCheckedChangeListener(this);
        backImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * description:把参数给填充到表单上去
     */
    private void fillForm() {
        // The record can hold the literal text "null" for remarks, and the form shows it as an
        // empty field.
        if("null".equals(partTimer.getRemarks())){
            remarkEdit.setText("");
        }else{
            remarkEdit.setText(partTimer.getRemarks());
        }
        nameEdit.setText(partTimer.getName());
        telEdit.setText(partTimer.getTel());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_man:
                sexCode = "1";
                try {
                    // Base64.DEFAULT ends its output with a line break. This matches how submit
                    // encodes the other fields.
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
            case R.id.iv_back://返回
                finish();
                break;

            case R.id.btn_commit://保存按钮
                // Ignores taps while a request is in flight. submitting is reset by the validation
                // branches or by the Handler.
                if(!submitting){
                    submitting = true;
                    submit();
                }
                break;

            case R.id.tv_edit://编辑文本
                // Leaving edit mode locks the fields but keeps whatever text was typed.
                if(editing){
                    editing = false;
                    editLabel.setText("编辑");
                    lockInput(telEdit);
                    lockInput(remarkEdit);
                    lockInput(nameEdit);
                    disableGroup(genderGroup);
                    commitButton.setVisibility(View.INVISIBLE);
                    // The button is already invisible here; this only swaps in the pressed-style
                    // background for the next time it is shown.
                    commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
                }else{
                    editing = true;
                    editLabel.setText("取消");
                    unlockInput(telEdit);
                    unlockInput(remarkEdit);
                    unlockInput(nameEdit);
                    enableGroup(genderGroup);
                    commitButton.setVisibility(View.VISIBLE);
                    commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape));
                }
                break;

            default:
                break;
        }
    }

    /**
     * description:服务器提交数据
     */
    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String tel = telEdit.getText().toString().trim();
        String remarks = remarkEdit.getText().toString().trim();
        String id = partTimer.getId();
        // OpenId is sent exactly as stored, with no Base64 encoding, unlike every other parameter.
        String openId = SharedPrefsHelper.getString2(StationPartEmployerEditActivity.this, "login_userinfo", "");
        String stationAccount = null;
        String workType = null;
        // Checks run in order and stop at the first failure, which clears submitting. For example,
        // "1380013800" passes the empty checks but fails the 11-character length check.
        if(TextUtils.isEmpty(name)){
            Toast.makeText(this, "姓名不能为空,请重新输入", Toast.LENGTH_SHORT).show();
            submitting = false;
        }else if(TextUtils.isEmpty(tel)){
            Toast.makeText(this, "手机号码不能为空,请重新输入", Toast.LENGTH_SHORT).show();
            submitting = false;
        }else if(tel.length() != 11){
            Toast.makeText(this, "输入的手机号码有误,请重新输入", Toast.LENGTH_SHORT).show();
            submitting = false;
        }else{
            try {
                // Each value becomes its UTF-8 bytes and then Base64 with DEFAULT flags. UTF-8 is
                // a charset every Java platform must support, so the catch is not reached in
                // practice.
                id = Base64.encodeToString(id.getBytes("UTF-8"),Base64.DEFAULT);
                stationAccount = SharedPrefsHelper.getString2(StationPartEmployerEditActivity.this, "station_account", "");
                stationAccount = Base64.encodeToString(stationAccount.getBytes("UTF-8"), Base64.DEFAULT);
                name = Base64.encodeToString(name.getBytes("UTF-8"),Base64.DEFAULT);
                tel = Base64.encodeToString(tel.getBytes("UTF-8"),Base64.DEFAULT);
                remarks = Base64.encodeToString(remarks.getBytes("UTF-8"),Base64.DEFAULT);
                // WorkType is always the encoded form of "1" on this part-time screen.
                workType = "1";
                workType = Base64.encodeToString(workType.getBytes("UTF-8"),Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // These key names are the form fields the endpoint receives. Sex comes from sexCode as
            // set by initViews or the radio listener.
            Map<String, String> params = new HashMap<String, String>();
            params.put("OpenId",openId);
            params.put("StationAccount",stationAccount);
            params.put("Name",name);
            params.put("Phone",tel);
            params.put("Remarks",remarks);
            params.put("Sex", sexCode);
            params.put("WorkType", workType);
            params.put("Id", id);
            /**
             * 发送请求
             */
            VolleyRequestManager.postString(ApiUrls.editEmployeeUrl,
                    StationPartEmployerEditActivity.class.getSimpleName(),
                    true, params, new StringRequestListener() {
                @Override
                public void requestError(VolleyError error) {
                    // Reports the network error to the Handler with a one-second delay.
                    handler.sendEmptyMessageDelayed(3, 1000);
                }

                @Override
                public void requestSuccess(String result) {
                    // "OK" means success, and "A00003" leads to the login-timeout path. Any other
                    // code is stored and shown as a toast through case 4.
                    String errCode = ResponseParser.parseMessage(result).getCode();
                    if ("OK".equals(errCode)) {
                        handler.sendEmptyMessage(200);
                        handler.sendEmptyMessageDelayed(201, 500);
                    } else if ("A00003".equals(errCode)) {
                        handler.sendEmptyMessageDelayed(6, 500);
                    } else {
                        errorMessage = errCode;
                        handler.sendEmptyMessage(4);
                    }

                }
            });
        }
    }

    /**
     * description:初始化控件
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        nameEdit = (EditText) findViewById(R.id.et_part_name);
        genderGroup = (RadioGroup) findViewById(R.id.rg_button);
        telEdit = (EditText) findViewById(R.id.et_part_tel);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        editLabel = (TextView) findViewById(R.id.tv_edit);
        commitButton = (Button) findViewById(R.id.btn_commit);
        backImage = (ImageView) findViewById(R.id.iv_back);

        // Child 0 of the group is taken as the male button and child 1 as the female button. A sex
        // value other than "1" or "0" checks neither button and leaves sexCode unset.
        if("1".equals(partTimer.getSex())){
            sexCode = "1";
            try {
                sexCode = Base64.encodeToString(sexCode.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ((RadioButton)genderGroup.getChildAt(0)).setChecked(true);
        }else if("0".equals(partTimer.getSex())){
            sexCode = "0";
            try {
                sexCode = Base64.encodeToString(sexCode.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ((RadioButton)genderGroup.getChildAt(1)).setChecked(true);
        }
        // Edit mode shows the commit button with its normal background and hides the toggle. View
        // mode locks every input and waits for the toggle.
        if(editMode){
            editLabel.setVisibility(View.INVISIBLE);
            unlockInput(nameEdit);
            unlockInput(telEdit);
            unlockInput(remarkEdit);
            enableGroup(genderGroup);
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape));
        }else{
            editLabel.setVisibility(View.VISIBLE);
            lockInput(nameEdit);
            lockInput(telEdit);
            lockInput(remarkEdit);
            disableGroup(genderGroup);
            commitButton.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * description:设置不能够点击
     * @param editText
     */
    private void lockInput(EditText editText) {
        // Removing focusability stops the field from taking the keyboard, while its text stays
        // visible.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
    }


    /**
     * description:设置能够输入
     * @param editText
     */
    private void unlockInput(EditText editText) {
        // Setting focusable-in-touch-mode first lets touch focus work as soon as the field is
        // focusable again.
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
    }

    /**
     * description:设置radiogroup不能编辑
     */
    private void disableGroup(RadioGroup radioGroup) {
        // Each child radio button is disabled, so the user cannot change the checked option while
        // the group stays visible.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * description:设置radiogroup能编辑
     */
    private void enableGroup(RadioGroup radioGroup) {
        // Re-enables every child so the gender selection can change again in edit mode.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
    }

}
