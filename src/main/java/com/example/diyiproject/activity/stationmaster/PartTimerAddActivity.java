/*
 * Collects a temporary employee's name, phone, remark and sex and posts them, with the work type
 * fixed to "1", to the employee edit endpoint. The commit click sets the submitting flag and calls
 * submit. submit validates the input locally, Base64-encodes the values and sends the request. The
 * network callback posts a code to the Handler, which clears the flag, dismisses the dialog and
 * either closes the screen, shows an error or goes to login.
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
 * 兼职人员添加
 *
 */
public class PartTimerAddActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup genderGroup;
	private TextView commitButton;
	private ImageView backIcon;
	private EditText nameInput;
	private EditText phoneInput;
	private EditText remarkInput;
	private LoadingDialog loadingDialog;

	/**
	 * Always holds the Base64 form of "1" or "0", set in onCreate and on every radio change, so
	 * submit sends it without encoding it again.
	 */
	private String sex;// 0代表女 1代表男
	/**
	 * Written by the network callback just before message 4 is sent, and shown by that case as the
	 * toast text.
	 */
	private String errorMessage;
	/**
	 * Blocks a second commit while a request is running; it is cleared on each validation failure
	 * and in every Handler case.
	 */
	private boolean submitting = false;

	private void bindListeners() {
		genderGroup.setOnCheckedChangeListener(this);
		commitButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(PartTimerAddActivity.this);
		genderGroup = (RadioGroup) findViewById(R.id.rg_button);
		commitButton = (TextView) findViewById(R.id.tv_commit);
		backIcon = (ImageView) findViewById(R.id.iv_back);
		nameInput = (EditText) findViewById(R.id.et_part_name);
		phoneInput = (EditText) findViewById(R.id.et_part_tel);
		remarkInput = (EditText) findViewById(R.id.et_remark);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				submitting = false;
				Toast.makeText(PartTimerAddActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// 网络访问失败
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				submitting = false;
				Toast.makeText(PartTimerAddActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				submitting = false;
				Toast.makeText(PartTimerAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				// Closes the screen after a successful add, returning to the list.
				finish();
				break;
			case 4:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				submitting = false;
				Toast.makeText(PartTimerAddActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				submitting = false;
				Toast.makeText(PartTimerAddActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
				break;

			case 6:
				//登录超时
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				submitting = false;
				Toast.makeText(PartTimerAddActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
				ActivityNavigator.startNewTaskActivity(PartTimerAddActivity.this, LoginActivity.class);
				break;
			}
		};
	};

	/**
	 * Validates the name, then checks that the phone is non-empty, then checks that it is exactly
	 * 11 characters; the first failure shows a toast, clears submitting and returns before
	 * anything is sent.
	 */
	private void submit() {
		String name = nameInput.getText().toString().trim();
		String tel = phoneInput.getText().toString().trim();
		String remark = remarkInput.getText().toString().trim();
		String worktype = "1";// 0代表正式员工 1代表临时工
		String openId = "";
		openId = SharedPrefsHelper.getString2(PartTimerAddActivity.this, "login_userinfo", "");

		if (TextUtils.isEmpty(name)) {
			Toast.makeText(PartTimerAddActivity.this, "姓名不能为空,请重新输入", Toast.LENGTH_SHORT).show();
			submitting = false;
			return;
		} else {
			if (TextUtils.isEmpty(tel)) {
				Toast.makeText(PartTimerAddActivity.this, "手机号码不能为空,请重新输入", Toast.LENGTH_SHORT).show();
				submitting = false;
				return;
			} else {
				// Only the length is checked, so any 11 characters pass, e.g. "1380000000a".
				if (tel.length() != 11) {
					Toast.makeText(PartTimerAddActivity.this, "输入的手机号码有误,请重新输入", Toast.LENGTH_SHORT).show();
					submitting = false;
					return;
				}
			}
		}
		String stationAccount = null;
		try {
			stationAccount = SharedPrefsHelper.getString2(this, "station_account", "");

			stationAccount = Base64.encodeToString(stationAccount.getBytes("UTF-8"), Base64.DEFAULT);

			// Fields are encoded only after validation, so the checks above work on the readable
			// text; an empty remark is still encoded and sent.
			name = Base64.encodeToString(name.getBytes("UTF-8"), Base64.DEFAULT);

			tel = Base64.encodeToString(tel.getBytes("UTF-8"), Base64.DEFAULT);

			remark = Base64.encodeToString(remark.getBytes("UTF-8"), Base64.DEFAULT);

			worktype = Base64.encodeToString(worktype.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		// The open id is sent as stored, unlike every other parameter.
		params.put("OpenId", openId);

		params.put("StationAccount", stationAccount);
		params.put("Name", name);
		params.put("Phone", tel);
		params.put("Remarks", remark);
		params.put("Sex", sex);
		params.put("WorkType", worktype);
		VolleyRequestManager.postString(ApiUrls.editEmployeeUrl, "PartTimerAddActivity", true, params,
				new StringRequestListener() {

					@Override
					public void requestSuccess(String msg) {
						ParsedResponse parsedResponse = ResponseParser.parseMessage(msg);
						String code = parsedResponse.getCode();
						if ("OK".equals(code)) {
							handler.sendEmptyMessage(200);
						} else if ("A00003".equals(code)) {
							handler.sendEmptyMessageDelayed(6, 500);
						} else {
							// Unrecognised codes are shown to the user as-is through message 4.
							errorMessage = code;
							handler.sendEmptyMessage(4);
						}
					}

					@Override
					public void requestError(VolleyError error) {
						handler.sendEmptyMessageDelayed(3, 1000);
					}

				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_timer_add);
		initViews();
		bindListeners();
		// The first child of the radio group is checked by default.
		RadioButton defaultChecked = (RadioButton) genderGroup.getChildAt(0);
		sex = "1";
		try {
			sex = Base64.encodeToString(sex.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Because the listeners are already bound, this check also reaches onCheckedChanged, which
		// re-derives sex from the checked button's id.
		defaultChecked.setChecked(true);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_man:
			sex = "1";
			try {
				sex = Base64.encodeToString(sex.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rb_woman:
			sex = "0";
			try {
				sex = Base64.encodeToString(sex.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_commit:
			// The flag is set before submit runs, so taps made while a request is in flight are
			// ignored.
			if (!submitting) {
				submitting = true;
				submit();
			}
			break;
		default:
			break;
		}
	}
}
