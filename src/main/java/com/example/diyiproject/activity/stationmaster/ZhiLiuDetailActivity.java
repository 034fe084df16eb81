/*
 * Lists a station's express records for a chosen day range and express company, fetched from the
 * server with Base64-encoded form parameters. On creation it resolves and encodes the station
 * account, then requests the company list. Once that list is parsed, it runs the first record
 * query with today as both start and end and the company code All. The query values sit in fields:
 * startTime, endTime, expressCode and stationAccount hold the encoded text that is sent, while
 * startMillis and endMillis hold the raw range that the pickers keep within seven days and no
 * later than the moment the screen was set up. Network callbacks report results through the
 * handler's message codes, which close the loading dialog, show toasts or send the user back to
 * login.
 */
package com.example.diyiproject.activity.stationmaster;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.ReceiveAdapter;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.model.SigningRecord;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 滞留件明细
 */
public class ZhiLiuDetailActivity extends Activity implements OnClickListener {
	private ListView listView;
	private TextView startTimeText,endTimeText,companyText,titleText;
	private Button submitButton;
	private RelativeLayout startTimeLayout,endTimeLayout,companyLayout;
	private ImageView emptyImage; // 空快递图标
	private  ReceiveAdapter adapter;
	private ImageView editIcon;
	/**
	 * Re-measured on every pre-draw pass; titleWidth is how far the title slides left when it is
	 * hidden.
	 */
	private int titleHeight, titleWidth;
	private LoadingDialog loadingDialog;
	private OptionsPickerView companyPicker;
	private TimePickerView timePicker;
	private LinearLayout titleLayout;
	/**
	 * Given to the adapter once, then cleared and refilled in place, so the same adapter keeps
	 * showing the current rows.
	 */
	private ArrayList<SigningRecord> records = new ArrayList<SigningRecord>();
	
	private boolean hasLoaded = false, titleVisible = true;
	/**
	 * Raw range bounds in epoch milliseconds, used only for clamping; requests send the encoded
	 * startTime and endTime instead.
	 */
	long startMillis = 0;
	long endMillis = 0;
	/**
	 * Captured once in initDefaults, so the latest date a picker accepts is when the screen was
	 * set up, not the time of picking.
	 */
	private long nowMillis;
	/**
	 * stationAccount, startTime, endTime and expressCode are replaced by trimmed Base64 before any
	 * request sends them, while openId is sent as read from preferences.
	 */
	private String openId, // 登陆的id
			stationAccount, // 站长账号
			companyName, // 公司名
			startTime,endTime,expressCode,
	        intentAccount;
	/**
	 * Parallel lists: the picker shows companyNames, and the index picked selects the code at the
	 * same index in companyCodes; index 0 is 全部 paired with All.
	 */
	private ArrayList<String> companyNames = new ArrayList<>(),companyCodes = new ArrayList<>();
	
	private int sourceType;//数据来源类型，为2时使用传入的站点账号
    
    /**
     * Message codes: 1 and 4 only close the loading dialog, 2 toasts a parse failure, 3 a network
     * error, 5 a failed request, 6 a login timeout that also opens LoginActivity in a new task,
     * and 10 hides the title bar once its slide-out animation has run.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 10:
				titleLayout.setVisibility(View.GONE);
				break;
			case 5:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ZhiLiuDetailActivity.this, "请求数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ZhiLiuDetailActivity.this, "登录超时，请重新登录",
						Toast.LENGTH_SHORT).show();
				// Callers post this 500 ms after the server returns A00003.
				ActivityNavigator.startNewTaskActivity(
						ZhiLiuDetailActivity.this, LoginActivity.class);
				break;
			case 2:
				Toast.makeText(ZhiLiuDetailActivity.this, "解析数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ZhiLiuDetailActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diandan_detail);
		
		Intent thisIntent=getIntent();
		// Key is 0 when absent, so only an explicit 2 makes the screen use the Account extra
		// instead of the saved station account.
		sourceType=thisIntent.getIntExtra("Key", 0);
		intentAccount=thisIntent.getStringExtra("Account");
		
		if(sourceType==2){
			stationAccount = intentAccount;
		}else{
			stationAccount = SharedPrefsHelper.getString2(ZhiLiuDetailActivity.this,
					"station_account", "");
		}
		// Order matters: initViews reads openId, Base64-encodes stationAccount and finds the text
		// views, and initDefaults and its company request rely on all of them.
		initViews();
		bindListeners();
		initDefaults();
	}
	
	/**
	 * Sends the company request first, then seeds the filters; parseCompanies later calls
	 * queryRecords, which reads the range and code set here.
	 */
	private void initDefaults() {
		loadCompanies();
		nowMillis = System.currentTimeMillis();
		startMillis = nowMillis;
		endMillis =  nowMillis;

		// Both ends start as today's date, shown as plain text on the labels but stored encoded
		// for the request.
		startTime=endTime= formatDate(new Date(nowMillis));
		startTimeText.setText(startTime);
		endTimeText.setText(endTime);
		try {
			// Base64.DEFAULT ends its output with a line break; trim removes it so the parameter
			// holds only the encoded text.
			startTime=Base64.encodeToString(startTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
			endTime=Base64.encodeToString(endTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		companyText.setText("全部");
		expressCode="All";
		try {
			expressCode=Base64.encodeToString(expressCode.getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Day precision only, in the device's default time zone; a new formatter is made on each call
	 * because SimpleDateFormat keeps mutable state.
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	private void bindListeners() {
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		companyLayout.setOnClickListener(this);
		editIcon.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	/**
	 * Fetches the station's express companies. A usable reply goes to parseCompanies, which goes
	 * on to start the first record query; the other outcomes only close the dialog or show a
	 * delayed toast, so no records load and the company picker stays unset.
	 */
	private void loadCompanies() {
		String dataKey = null;
		try {
			dataKey = Base64.encodeToString("0".getBytes("UTF-8"),
					Base64.DEFAULT);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("OpenId", openId);
		params.put("StationAccount", stationAccount);
		params.put("Category", dataKey);
		VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl,
				"ZhiLiuDetailActivity", true, params,
				new StringRequestListener() {
					@Override
					public void requestSuccess(String result) {
						ParsedResponse info = ResponseParser
								.parseMessage(result);
						String returnCode = info.getCode();
						String returnResult = info.getData();
						if ("OK".equals(returnCode)) {
							// A length over 2 rules out an empty string and an empty JSON array
							// "[]".
							if (!returnResult.equals("")
									&& returnResult.length() > 2) {
								parseCompanies(returnResult);
							} else {
								handler.sendEmptyMessage(4);
							}
						} else if ("A00003".equals(returnCode)) {
							// A00003 means the login has expired.
							handler.sendEmptyMessageDelayed(6, 500);
						} else {
							handler.sendEmptyMessageDelayed(5, 1000);
						}
					}

					@Override
					public void requestError(VolleyError error) {
						handler.sendEmptyMessageDelayed(3, 1000);
					}
				});
	}

	private void initViews() {
		// openId is sent raw, unlike the other parameters.
		openId = SharedPrefsHelper.getString2(ZhiLiuDetailActivity.this, "login_userinfo", "");
		try {
			// stationAccount must already be set by onCreate; from here on it holds the Base64
			// form.
			stationAccount=Base64.encodeToString(stationAccount.getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loadingDialog = new LoadingDialog(this);
		emptyImage = (ImageView) findViewById(R.id.iv_data_sorry);
		startTimeLayout=(RelativeLayout) findViewById(R.id.rl_setStartTime);
		endTimeLayout=(RelativeLayout) findViewById(R.id.rl_setEndTime);
		companyLayout=(RelativeLayout) findViewById(R.id.rl_setCompany);
		
		titleText=(TextView) findViewById(R.id.tv_title);
		titleText.setText("滞留件");
		listView = (ListView) findViewById(R.id.lv_show);
		startTimeText=(TextView) findViewById(R.id.tv_start_time);
		endTimeText=(TextView) findViewById(R.id.tv_end_time);
		companyText=(TextView) findViewById(R.id.tv_company);
		companyText.setText(companyName);
		
		editIcon=(ImageView) findViewById(R.id.tv_title_edit);
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		// The listener stays registered and returns true, so the size is read again before each
		// draw and drawing goes ahead.
		titleLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						titleHeight = titleLayout.getMeasuredHeight();
						titleWidth = titleLayout.getMeasuredWidth();
						return true;
					}
				});
		
		submitButton=(Button) findViewById(R.id.btn_tijiao);
		
		// Starts the edit icon at 45 degrees to match titleVisible being true; onClick rotates it
		// back to 0 when the title hides.
		ObjectAnimator.ofFloat(editIcon, "rotation", new float[] { 0, 45 })
				.setDuration(300).start();
		
		findViewById(R.id.btn_back).setOnClickListener(this);
	}
	
	/**
	 * Shows the loading dialog and posts the current encoded filters; every outcome path then
	 * closes the dialog through a handler message.
	 */
	private void queryRecords() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		Map<String, String> params = new HashMap<>();
		params.put("OpenId", openId);
		params.put("StartTime", startTime);
		params.put("EndTime", endTime);
		params.put("ExpressCode", expressCode);
		params.put("StationAccount", stationAccount);
		VolleyRequestManager.postString(ApiUrls.stationZhiLiuDetailUrl,
				"ZhiLiuDetailActivity", true, params,
				new StringRequestListener() {
					
					@Override
					public void requestSuccess(String result) {
						ParsedResponse info = ResponseParser.parseMessage(result);
						String returnCode = info.getCode();
						String returnResult = info.getData();
						if ("OK".equals(returnCode)) {
							if (!returnResult.equals("") && returnResult.length() > 2) {
								parseRecords(returnResult);
							} else {
								// An empty result clears the previous query's rows and swaps the
								// list for the empty image.
								records.clear();
								if(adapter!=null){
									adapter.notifyDataSetChanged();
								}
								emptyImage.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								handler.sendEmptyMessage(4);
							}
						} else if ("A00003".equals(returnCode)) {
							handler.sendEmptyMessageDelayed(6, 500);
						} else {
							handler.sendEmptyMessageDelayed(5, 1000);
						}
					}
					
					@Override
					public void requestError(VolleyError error) {
						handler.sendEmptyMessageDelayed(3, 1000);
					}
				});
	}
	
	/**
	 * Refills records in place from a JSON array; the adapter is created on the first successful
	 * parse and reused after. Any exception is swallowed: rows added before the failure stay, and
	 * the list is still shown.
	 */
	private void parseRecords(String result) {
		try {
			String expressNo;
			String expressCode;// 快递公司code;
			String signingUser;// 签收人
			String signingKind;// 签收方式
			String dianDanTime;// 点单时间
			String signTime;// 签收时间
			String expressName;// 快递公司名称
			if (records.size() > 0) {
				records.clear();
			}
			JSONArray returnArray = new JSONArray(result);
			for (int i = 0; i < returnArray.length(); i++) {
				JSONObject jsonObject = returnArray.getJSONObject(i);
				// optString gives "" for a missing key, so each field ends up as text.
				expressNo=jsonObject.optString("expressno") == null ? "" : jsonObject.optString("expressno");
				expressCode=jsonObject.optString("expresscode") == null ? "" : jsonObject.optString("expresscode");
				signingUser=jsonObject.optString("signinguser") == null ? "" : jsonObject.optString("signinguser");
				signingKind=jsonObject.optString("signingkind") == null ? "" : jsonObject.optString("signingkind");
				dianDanTime=jsonObject.optString("diandantime") == null ? "" : jsonObject.optString("diandantime");
				signTime=jsonObject.optString("signingtime") == null ? "" : jsonObject.optString("signingtime");
				expressName=jsonObject.optString("expressname") == null ? "" : jsonObject.optString("expressname");
				SigningRecord recordBean=new SigningRecord(expressNo, expressCode, signingUser, signingKind, dianDanTime, signTime, expressName);
				records.add(recordBean);
			}
			if(adapter==null){
				adapter=new ReceiveAdapter(this, records);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
		emptyImage.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// The 200 ms delay closes the dialog shortly after the list becomes visible.
		handler.sendEmptyMessageDelayed(1, 200);
	}
	
	/**
	 * Both show methods show the picker built in onClick; the listener attached there decides
	 * which end of the range is set.
	 */
	private void showEndTimePicker(){
		timePicker.show();
	}
	
	private void showStartTimePicker(){
		timePicker.show();
	}
	
	/**
	 * Builds the company lists and picker, then runs queryRecords whether or not parsing
	 * succeeded. A missing Name or Code stops the loop with a parse toast, and entries read before
	 * it stay in the lists.
	 */
	protected void parseCompanies(String companyeInfo) {
		try {
			JSONArray companyeArray = new JSONArray(companyeInfo);
			companyNames.clear();
			// Index 0 is the All entry that the filter starts with.
			companyNames.add("全部");
			companyCodes.add("All");
			for (int i = 0; i < companyeArray.length(); i++) {
				JSONObject jsonObject = companyeArray.getJSONObject(i);
				String companyName = jsonObject.getString("Name");
				String companyCode = jsonObject.getString("Code");
				// A duplicate name is skipped together with its code, so each name's position
				// still points at its own code.
				if (!companyNames.contains(companyName)) {
					companyNames.add(companyName);
					companyCodes.add(companyCode);
				}
				
				// The picker is rebuilt on every loop pass; the one left after the last entry
				// holds the full list.
				companyPicker = new OptionsPickerView<String>(this);
				companyPicker.setTitle("选择快递公司");
				companyPicker.setPicker(companyNames, null, null, true);
				companyPicker.setCyclic(true, true, true);
				companyPicker.setSelectOptions(0);
				companyPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						companyText.setText(companyNames.get(options1));
						// options1 indexes companyNames, so the same index gives the code, which
						// is stored encoded like the default All.
						expressCode=companyCodes.get(options1);
						try {
							expressCode=Base64.encodeToString(expressCode.getBytes("UTF-8"), Base64.DEFAULT).trim();
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			handler.sendEmptyMessageDelayed(2, 1000);
		}
		queryRecords();
	}
	
	/**
	 * Back closes the screen; returning false leaves every key unconsumed for default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * A fresh TimePickerView set to the current date is built on every click before the switch,
	 * and only the two date rows show it.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			finish();
		}
		timePicker = new TimePickerView(this,
				TimePickerView.TimeType.YEAR_MONTH_DAY);
		timePicker.setTime(new Date());
		timePicker.setCyclic(false);
		timePicker.setCancelable(true);
		switch (v.getId()) {
		case R.id.tv_title_edit:
			// Hiding fades the bar and slides it left by the measured width over 200 ms, then
			// message 10, sent after the same 200 ms, sets GONE so the bar stops taking space.
			if (titleVisible) {
				PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(
						"alpha", 1f, 0f);
				PropertyValuesHolder tran = PropertyValuesHolder.ofFloat(
						"translationX", 0f, -titleWidth);
				ObjectAnimator.ofPropertyValuesHolder(titleLayout, alpha, tran)
						.setDuration(200).start();
				handler.sendEmptyMessageDelayed(10, 200);
				titleVisible = false;
				ObjectAnimator.ofFloat(editIcon, "rotation",
						new float[] { 45, 0 }).setDuration(200).start();
			} else {
				PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(
						"alpha", 0f, 1f);
				PropertyValuesHolder tran = PropertyValuesHolder.ofFloat(
						"translationX", -titleWidth, 0f);
				ObjectAnimator.ofPropertyValuesHolder(titleLayout, alpha, tran)
						.setDuration(200).start();
				// Set VISIBLE at once so the slide-in is seen from its off-screen start.
				titleLayout.setVisibility(View.VISIBLE);
				titleVisible = true;
				ObjectAnimator.ofFloat(editIcon, "rotation",
						new float[] { 0, 45 }).setDuration(200).start();
			}
			break;
		case R.id.rl_setStartTime:
			// A start later than the opening time resets startMillis and toasts, and the labels
			// keep their old values. Otherwise the end is pulled up to the start if it was
			// earlier, and cut to start plus seven days (604,800,000 ms) if the span is longer,
			// capped at the opening time. Example: start 10 days before opening with end at
			// opening gives an end 3 days before opening.
			timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					startMillis = date.getTime();
					if (startMillis > nowMillis) {
						startMillis = nowMillis;
						Toast.makeText(ZhiLiuDetailActivity.this, "请先选择正确的时间",
								Toast.LENGTH_SHORT).show();
					} else {
						if (startMillis > endMillis) {
							endMillis = startMillis;
						}
						if (7 * 24 * 60 * 60 * 1000L < endMillis - startMillis) {
							endMillis = (startMillis + 7 * 24 * 60 * 60 * 1000L);
							if (endMillis > nowMillis) {
								endMillis = nowMillis;
							}
						}
						Date endDate = new Date(endMillis);
						endTime=formatDate(endDate);
						try {
							endTime=Base64.encodeToString(endTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						// Labels get plain dates; startTime and endTime get encoded copies for the
						// request.
						endTimeText.setText(formatDate(endDate));
						startTimeText.setText(formatDate(date));
						startTime=formatDate(date);
						try {
							startTime=Base64.encodeToString(startTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			});
			showStartTimePicker();
			break;
		case R.id.rl_setEndTime:
			// Mirrors the start rule but moves the start instead. Example: end 2 days before
			// opening with start 12 days before gives a 10-day span, so start moves to 9 days
			// before opening. No upper cap is needed, since start never passes end.
			timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					endMillis = date.getTime();
					if (endMillis > nowMillis) {
						endMillis = nowMillis;
						Toast.makeText(ZhiLiuDetailActivity.this, "请先选择正确的时间",
								Toast.LENGTH_SHORT).show();
					} else {
						if (endMillis < startMillis) {
							startMillis = endMillis;
						}
						if (endMillis - startMillis > 7 * 24 * 60 * 60 * 1000L) {
							startMillis = endMillis - 7 * 24 * 60 * 60 * 1000L;
						}
						startTimeText.setText(formatDate(new Date(startMillis)));
						Date startDate = new Date(startMillis);
						startTime=formatDate(startDate);
						endTimeText.setText(formatDate(date));
//						结束时间
						endTime=formatDate(date);
						
						try {
							startTime=Base64.encodeToString(startTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
							endTime=Base64.encodeToString(endTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			});
			showEndTimePicker();
			break;
		case R.id.rl_setCompany:
			// Stays null until parseCompanies has built it from at least one entry, so before that
			// the row does nothing.
			if(companyPicker!=null){
				companyPicker.show();
			}
			break;
		case R.id.btn_tijiao:
			// Submit sends whatever encoded filters the pickers last stored; choosing a date or
			// company never starts a query by itself.
			queryRecords();
			break;
		default:
			break;
		}
	}
	
}
