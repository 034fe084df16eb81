/*
 * Shows the login form, posts the Base64-encoded user name, password and app version to the login
 * endpoint, and on success stores the returned company, station, menu and role data in shared
 * preferences and the application object before opening CommonActivity. A click goes from onClick
 * to attemptLogin, which checks the inputs and connectivity. It then calls login, whose Volley
 * callback decodes and parses the reply and reports the outcome to the handler by message code.
 * The loginInProgress flag and the loading dialog are shared by login, the callback and the
 * handler: login sets the flag and shows the dialog, and each ending path clears them. onCreate
 * also restores saved credentials and starts a version check.
 */
package com.example.diyiproject.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.example.diyiproject.BaseApplication;
import com.example.diyiproject.R;
import com.example.diyiproject.bean.UserBean;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.NetworkTypeHelper;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.AppUpdater;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{
	private EditText passwordInput;
	private EditText usernameInput;
	private Button loginButton;
	private TextView companyText;
	private ImageView logoImage;
	private CheckBox savePasswordCheckBox;
	private ImageView clearButton;
	private ImageView clearPasswordButton;
	private LoadingDialog loadingDialog;
	private UserBean userBean;
	private String loginStatusCode;
	private BaseApplication app;
	/**
	 * Guards against overlapping requests: login does nothing while this is true, so a path that
	 * ends a request without resetting it leaves the login button with no effect.
	 */
	private boolean loginInProgress=false;
	/**
	 * Created during activity construction with the no-argument constructor, so messages run on
	 * the main thread's looper; results are posted here by code: 200 success, 4 network failure,
	 * 1000 just closes the dialog, and 1, 2, 3 and 5 show account messages.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				loginInProgress=false;
				// The int extra 1 is passed to CommonActivity, and finish removes the login screen
				// so Back does not return to it.
				ActivityNavigator.startActivityWithIntExtra(LoginActivity.this,CommonActivity.class,1);
					finish();
				break;
			case 1:
			// Codes 1 and 3 share the wrong-credentials message.
			case 3:
				loginInProgress=false;
				Toast.makeText(getApplicationContext(), "用户名或者密码错误！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "用户账号被锁定，10分钟后登录或联系系统管理员", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// Network failure: requestError posts this code followed by 500, which only
				// reaches the default branch.
				loadingDialog.dismiss();
				loginInProgress=false;
				Toast.makeText(getApplicationContext(), "网络不太好，请重试！", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				loginInProgress=false;
				Toast.makeText(getApplicationContext(), "账户未激活，登录失败！", Toast.LENGTH_SHORT).show();
				break;
			// Closes the dialog and releases the guard without showing any message.
			case 1000:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				loginInProgress=false;
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Kept so the login callback can hand menus and station data to the application object.
		app=(BaseApplication) getApplication();
		loadingDialog = new LoadingDialog(this);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		usernameInput = (EditText) findViewById(R.id.edit_username);	
		loginButton = (Button) findViewById(R.id.btn_login);
		savePasswordCheckBox = (CheckBox) findViewById(R.id.check_save_password);
		clearButton = (ImageView) findViewById(R.id.iv_clean);
		clearPasswordButton = (ImageView) findViewById(R.id.iv_clean2);
		companyText = (TextView) findViewById(R.id.tv_company);
		logoImage = (ImageView) findViewById(R.id.img);
		// The company name comes from the previous successful login; the default is shown on a
		// first run.
		companyText.setText("Copyright@2017"+SharedPrefsHelper.getString2(this, "company_name", "示例企业"));
		
		// The remote logo loads only after a successful login has saved login_url; until then the
		// layout's own image stays.
		if(!SharedPrefsHelper.getString2(this, "login_url", "").equals("")){
			Glide.with(this).load(SharedPrefsHelper.getString2(this, "login_url", "")).into(logoImage);
			Glide.with(this).load(SharedPrefsHelper.getString2(this, "login_url", "")).placeholder(R.drawable.login_group3).into(logoImage);
		}
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		loginButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);
	}
	
	/**
	 * A touch that reaches the activity, outside any input, hides the soft keyboard of the focused
	 * view; the event still goes on to super.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imManager.hideSoftInputFromWindow(this.getCurrentFocus()
									.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		bindListeners();
		// Must run after initViews, because it writes into the fields that initViews looks up.
		loadSavedCredentials();
		new  AppUpdater(LoginActivity.this,LoginActivity.this).checkVersion();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_login:
				attemptLogin();
				break;

			// iv_clean clears both fields, while iv_clean2 clears only the password.
			case R.id.iv_clean:
				usernameInput.setText("");
				passwordInput.setText("");
				break;
			case R.id.iv_clean2:
				passwordInput.setText("");
				break;
		}
	}

	
	/**
	 * 如果之前有保存信息 则拿出该信息显示在登录界面上
	 */
	private void loadSavedCredentials() {
		// The flag is stored as the text "true" or "false" by the success path; any other value
		// counts as not saved. The user name is restored in both branches, the password only when
		// the flag is true.
		String isSaveLoginPassword = SharedPrefsHelper.getString2(LoginActivity.this, "is_save_login_password", "false");	
		if ("true".equals(isSaveLoginPassword)) {
			String username = SharedPrefsHelper.getString2(LoginActivity.this, "login_name", "");
			String password = SharedPrefsHelper.getString2(LoginActivity.this, "login_password", "");
			usernameInput.setText(username);
			savePasswordCheckBox.setChecked(true);
			passwordInput.setText(password);
			savePasswordCheckBox.setChecked(true);
		}else{
			savePasswordCheckBox.setChecked(false);
			String username = SharedPrefsHelper.getString2(LoginActivity.this, "login_name", "");
			usernameInput.setText(username);
			passwordInput.setText("");
			savePasswordCheckBox.setChecked(false);
		}
	}
	
	/**
	 * 登录
	 */
	private void login(final String username,final String password) {
		
		// Further taps while a request is in flight are ignored.
		if(!loginInProgress){
			loginInProgress=true;
			
			if(!loadingDialog.isShowing()){
				loadingDialog.show();
			}
		

			// Each value is Base64-encoded with DEFAULT flags, which end the output with a line
			// break, so "ab" is sent as "YWI=" plus a newline. If encoding throws, the later keys
			// are missing but the request is still sent.
			Map<String, String> params = new HashMap<String, String>();
			try {
				params.put("UserName",Base64.encodeToString(username.getBytes("UTF-8"), Base64.DEFAULT));
				params.put("Password",Base64.encodeToString(password.getBytes("UTF-8"), Base64.DEFAULT));
				params.put("VersionNumber",Base64.encodeToString(getVersionName().getBytes("UTF-8"), Base64.DEFAULT));

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		
			VolleyRequestManager.postString(ApiUrls.loginUrl, "LoginActivity",false,params,new StringRequestListener() {

			@Override
			public void requestSuccess(String response) {
				if (response.equals("")) {
					//网络错误的回调
					handler.sendEmptyMessage(4);
				}
				byte[] decodedBytes = null;

					try {
						// The reply body is itself Base64; the decoded bytes become a String that
						// ResponseParser splits into a status code and a data payload.
						decodedBytes = Base64.decode(response.getBytes("UTF-8"), Base64.DEFAULT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				if (decodedBytes == null) {
					handler.sendEmptyMessage(4);
					return;
				}

				ParsedResponse parsedResponse=ResponseParser.parseMessage(new String(decodedBytes));
				loginStatusCode=parsedResponse.getCode();
				final String result=parsedResponse.getData();
				String name = null;
				String openId=null;
				String roles=null;

				String menus=null;
				String menus2 = null;
				String company =null;
				String stationInfo=null;
				String companys=null;

				// The data must be a JSON object whose CompanyInfo and Stations values are JSON
				// text and are parsed a second time; optString turns missing keys into empty
				// strings. A parse error skips the rest of the caching, but the success check
				// below still runs.
				try{
					JSONObject obj   = new JSONObject(result);
					name =obj.optString("Name");
					openId=obj.optString("OpenId");
					roles=obj.optString("Roles");
					menus=obj.optString("Menus");
					company=obj.optString("CompanyInfo");
					stationInfo=obj.optString("Stations");
					companys=obj.optString("Companys");
					menus2=obj.optString("Menu2");

					//CompanyInfobean的name startUrl loginurl
					JSONObject obj3=new JSONObject(company);

					SharedPrefsHelper.saveString(LoginActivity.this, "company_name", obj3.optString("Name"));
					SharedPrefsHelper.saveString(LoginActivity.this, "start_url", obj3.optString("StartUrl"));
					SharedPrefsHelper.saveString(LoginActivity.this, "login_url", obj3.optString("LoginUrl"));

					//StationInfo station
					JSONArray arr = new JSONArray(stationInfo);
					// Only the first station's Account is kept on its own; the whole Stations text
					// is saved as station_dt.
					if(arr.length()>0){
						JSONObject obj1 = arr.getJSONObject(0);
						SharedPrefsHelper.saveString(LoginActivity.this, "station_account", obj1.optString("Account"));
					}
					SharedPrefsHelper.saveString(LoginActivity.this, "station_dt", stationInfo);

					app.setMenus(menus);
					SharedPrefsHelper.saveString(LoginActivity.this, "menus", menus);
					app.setMenus2(menus2);
					SharedPrefsHelper.saveString(LoginActivity.this, "menus2", menus2);
					app.setLoginInfo(stationInfo,companys);

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Success needs both status "OK" and a non-empty OpenId; a reply of "OK" with no
				// OpenId takes the error branch.
				if("OK".equals(loginStatusCode) && !TextUtils.isEmpty(openId)){
					if (savePasswordCheckBox.isChecked()) {
						SharedPrefsHelper.saveString(LoginActivity.this, "is_save_login_password", "true");
					}else{
						SharedPrefsHelper.saveString(LoginActivity.this, "is_save_login_password", "false");
					}

					SharedPrefsHelper.saveString(LoginActivity.this, "name", name);
					SharedPrefsHelper.saveString(LoginActivity.this, "login_name", username);
					// The password is kept only when the box is checked; otherwise an empty string
					// overwrites any earlier saved one.
					SharedPrefsHelper.saveString(LoginActivity.this, "login_password", savePasswordCheckBox.isChecked() ? password : "");

					List<String> roleList = new ArrayList<String>();
					try{
						JSONArray roleArray=new JSONArray(roles);
						
						for(int i=0;i<roleArray.length();i++){
							JSONObject roleObject=roleArray.getJSONObject(i);
							roleList.add(roleObject.getString("Name"));
						}
						// The first role name is saved under "stutas". An empty role array makes
						// get(0) throw, which is caught, so userBean stays unset.
						SharedPrefsHelper.saveString(LoginActivity.this, "stutas", roleList.get(0));
						userBean = new UserBean(username,password,roleList);
					}catch (Exception e){
						e.printStackTrace();
					}
					String userInfo=openId;
					try {
						// The OpenId is Base64-encoded and trimmed to drop the trailing newline
						// that DEFAULT adds; MessagePlatformActivity sends this saved value as its
						// OpenId.
						userInfo=Base64.encodeToString(openId.getBytes("UTF-8"),Base64.DEFAULT).trim();
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
					SharedPrefsHelper.saveString(LoginActivity.this, "login_userinfo", userInfo);
					//发送登录成功的消息
					handler.sendEmptyMessage(200);

				}else {
					// This failure path closes the dialog and releases the guard directly instead
					// of through the handler; ErrorToast chooses the message from the status code.
					loadingDialog.dismiss();
					loginInProgress = false;
					//登录失败Toast提示
					ErrorToast.showErrorToast(loginStatusCode, LoginActivity.this);

				}
			}

			@Override
			public void requestError(VolleyError error) {
				handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(500);

			}
		});
	}
	}
	
	/**
	 * 尝试登录
	 */
	private void attemptLogin() {
		// A network type greater than zero counts as online; zero or below shows the offline
		// message and sends nothing.
		int networkType=NetworkTypeHelper.getNetworkType(this);
		
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();

		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "账户不能为空,请重新输入", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空,请重新输入", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if(networkType>0){
				login(username, password);
			}else{
				Toast.makeText(this, "请在线上登录", Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Reads versionName from this package's PackageInfo, saves it as version_name and returns it
	 * for the login request.
	 */
	private String getVersionName() {
		PackageInfo packageInfo = null;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager =getPackageManager();
			packageInfo= packageManager.getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPrefsHelper.saveString(LoginActivity.this, "version_name", packageInfo.versionName);
		return packageInfo.versionName;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses a dialog still showing when the activity is destroyed.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	
}
