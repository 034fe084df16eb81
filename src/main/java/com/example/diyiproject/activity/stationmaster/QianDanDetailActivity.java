/*
 * Shows a station's signing records for a chosen date range and express company, and lets the user
 * change those filters and re-query. onCreate picks the station account, initViews Base64-encodes
 * it, and initData starts the company request and sets today as both start and end date. When the
 * company list arrives, parseCompanies builds the company picker and then calls queryRecords,
 * which posts all filters as Base64 strings with trailing whitespace trimmed. Results fill
 * srLists, which ReceiveAdapter displays. Numbered Handler messages dismiss the loading dialog,
 * show toasts, hide the title bar and send the user to login when the session times out.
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

public class QianDanDetailActivity extends Activity implements View.OnClickListener {
	private ImageView iv_edit;
	/**
	 * Measured width of ll_title, refreshed before every draw; the show/hide animation slides the
	 * title by exactly this distance.
	 */
	private int titleWidth;
	private TextView tv_title;
	private RelativeLayout rl_setStartTime;
	private RelativeLayout rl_setEndTime;
	private RelativeLayout rl_setCompany;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private TextView tv_company;
	private LinearLayout ll_title;
	private Button btn_tijiao;
	private int titleHeight;
	/**
	 * Read from preferences and sent in requests without Base64 encoding, unlike the other
	 * parameters.
	 */
	private String openId;
	/**
	 * Holds the plain account until initViews replaces it with its trimmed Base64 form, which is
	 * the form every request sends.
	 */
	private String stationAccount;
	/** 界面显示、隐藏的标志位 */
	private boolean showTitle = true;

	private ListView listView;

	/** listView中的数据源 */
	private ArrayList<SigningRecord> srLists = new ArrayList<SigningRecord>();

	private TimePickerView pvTime;
	private OptionsPickerView pvOptions;

	/**
	 * Millisecond timestamps of the selected start and end dates, kept in step with
	 * startTime/endTime so the range checks in the picker callbacks can compare plain numbers.
	 */
	long startTagValue = 0;
	long endTagValue = 0;

	/**
	 * Picker labels, kept index-aligned with companyCodes so a selected picker position maps
	 * straight to the code sent as ExpressCode.
	 */
	private ArrayList<String> options1Items = new ArrayList<String>();
	private ReceiveAdapter adapter;

	/**
	 * Request callbacks post numbered messages here: 1 and 4 only dismiss the dialog, 2, 3 and 6
	 * to 9 show toasts, 5 dismisses and reports no data, 10 hides the title after its slide-out
	 * animation, and 11 handles a session timeout.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Sent 1 s after records are shown, so the dialog stays up briefly after the list
				// appears.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				break;
			case 2:
				Toast.makeText(QianDanDetailActivity.this, "解析数据失败",
						Toast.LENGTH_SHORT).show();
				break;

			case 3:
				Toast.makeText(QianDanDetailActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;

			// Sent when a response reports OK but carries an empty payload.
			case 4:

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;

			case 5:

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(QianDanDetailActivity.this, "没有数据",
						Toast.LENGTH_SHORT).show();
				break;

			case 6:
				Toast.makeText(QianDanDetailActivity.this, "删除数据成功",
						Toast.LENGTH_SHORT).show();
				break;

			case 7:
				Toast.makeText(QianDanDetailActivity.this, "删除数据失败",
						Toast.LENGTH_SHORT).show();
				break;

			case 8:
				Toast.makeText(QianDanDetailActivity.this, "提交数据成功",
						Toast.LENGTH_SHORT).show();
				break;

			case 9:
				Toast.makeText(QianDanDetailActivity.this, "提交数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 10:// 隐藏Title
				ll_title.setVisibility(View.GONE);
				break;

			case 11:// Session超时

				// The dialog is closed before LoginActivity opens so it does not stay on screen
				// over this activity.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				Toast.makeText(QianDanDetailActivity.this, "登录超时，请重新登录",
						Toast.LENGTH_SHORT).show();
				// 跳转到登录界面
				ActivityNavigator.startActivity(QianDanDetailActivity.this,
						LoginActivity.class);

				break;
			}

		}
	};
	/**
	 * Source of the request, read from the "Key" extra; it defaults to 0 when absent.
	 */
	private int sourceType;
	private String companyName;
	private String startTime;
	private String endTime;
	private ImageView iv_data_sorry;

	private LoadingDialog dialog;

	private String account;

	/** 快递公司代码 */
	private String companyCodeVluae;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diandan_detail);

		// 获取传入的参数
		Intent intent = getIntent();
		// With Key == 2 the caller supplies the station account in the "Account" extra; any other
		// value falls back to the account stored in preferences.
		sourceType = intent.getIntExtra("Key", 0);
		account = intent.getStringExtra("Account");
		if (sourceType == 2) {

			this.stationAccount = account;
		} else {
			// 获取站长帐号
			stationAccount = SharedPrefsHelper.getString2(this,
					"station_account", "");
		}
		initViews();
		setListeners();
		initData();
	}

	/** 初始化控件 */
	private void initViews() {
		// 用户登录后的OpenId
		openId = SharedPrefsHelper
				.getString2(this, "login_userinfo", "");
		// Base64.DEFAULT appends a line break, so trim() strips it before the value is used as a
		// request parameter.
		try {
			stationAccount = Base64.encodeToString(
					stationAccount.getBytes("UTF-8"), Base64.DEFAULT);
			stationAccount = stationAccount.trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		dialog = new LoadingDialog(this);

		iv_data_sorry = (ImageView) findViewById(R.id.iv_data_sorry);

		listView = (ListView) findViewById(R.id.lv_show);

		// 设置开始时间的RelativeLayout
		rl_setStartTime = (RelativeLayout) findViewById(R.id.rl_setStartTime);

		// 设置结束时间的RelativeLayout
		rl_setEndTime = (RelativeLayout) findViewById(R.id.rl_setEndTime);

		// 设置快递公司的RelativeLayout
		rl_setCompany = (RelativeLayout) findViewById(R.id.rl_setCompany);

		// 标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("签单数");

		// 设置开始时间的文本
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);

		// 设置结束时间的文本
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);

		// 设置快递公司的文本
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_company.setText(companyName);

		// 编辑框
		iv_edit = (ImageView) findViewById(R.id.tv_title_edit);

		// 标题布局
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// Records the title's measured size before each draw; returning true lets the draw go
		// ahead.
		ll_title.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {

						titleHeight = ll_title.getMeasuredHeight();
						titleWidth = ll_title.getMeasuredWidth();

						return true;
					}
				});

		// 提交按钮
		btn_tijiao = (Button) findViewById(R.id.btn_tijiao);

		// 编辑框动画
		ObjectAnimator oj1 = ObjectAnimator.ofFloat(iv_edit, "rotation", 0f,
				45f);
		oj1.setDuration(300);
		// Starts the edit icon at 45°, the angle that matches showTitle being true; the toggle in
		// onClick swaps between 45° and 0°.
		oj1.start();

		/** 返回键 */
		findViewById(R.id.btn_back).setOnClickListener(this);

	}

	private long currentTime;

	/**
	 * Starts the asynchronous company request and then sets today's date as the range. The record
	 * query only runs from that request's callback, so it uses the encoded dates set here.
	 */
	private void initData() {
		// 加载快递公司数据源
		loadCompanies();

		// 初始化当前时间，作为初始化的一个时间标志
		currentTime = System.currentTimeMillis();
		startTagValue = currentTime;
		endTagValue = currentTime;

		// 获取当前日期
		Date date = new Date(currentTime);
		startTime = formatDate(date);
		endTime = startTime;

		tv_start_time.setText(startTime);
		tv_end_time.setText(endTime);

		// Must run after the date TextViews are filled, because it overwrites startTime and
		// endTime with their Base64 forms.
		setEncodeStartAndEndTime();

		// 设置快递公司的初始值
		tv_company.setText("全部");
		// "All" is the company code for no filter; it is encoded below the same way a picked code
		// is.
		companyCodeVluae = "All";
		
		try {
			companyCodeVluae = Base64.encodeToString(
					companyCodeVluae.getBytes("UTF-8"), Base64.DEFAULT);
			companyCodeVluae = companyCodeVluae.trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Replaces both date strings with their trimmed Base64 forms. It must run only once per plain
	 * value, because a second call would encode already-encoded text.
	 */
	private void setEncodeStartAndEndTime() {
		/** 对请求参数进行编码 */
		try {
			startTime = Base64.encodeToString(startTime.getBytes("UTF-8"),
					Base64.DEFAULT);
			startTime = startTime.trim();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			endTime = Base64.encodeToString(endTime.getBytes("UTF-8"),
					Base64.DEFAULT);
			endTime = endTime.trim();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	/** 设置监听 */
	private void setListeners() {
		// 设置开始时间的RelativeLayout
		rl_setStartTime.setOnClickListener(this);

		// 设置结束时间的RelativeLayout
		rl_setEndTime.setOnClickListener(this);

		// 设置快递公司的RelativeLayout
		rl_setCompany.setOnClickListener(this);

		// 编辑框
		iv_edit.setOnClickListener(this);

		// 提交按钮
		btn_tijiao.setOnClickListener(this);

	}

	/** 把日期格式化为yyyy-MM-dd */
	public static String formatDate(Date date) {
		// A new formatter is built on each call, so callers share no formatter state. For example,
		// a date on 5 March 2021 gives "2021-03-05".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String formatDate = sdf.format(date);
		return formatDate;
	}

	/** 快递公司代码列表 */
	private ArrayList<String> companyCodes = new ArrayList<String>();

	/**
	 * Requests the station's express companies with Category "0". On success it hands the JSON
	 * array to parseCompanies, which then starts the record query.
	 */
	private void loadCompanies() {

		String category = "0";

		String a = null;
		try {
			a = Base64.encodeToString(category.getBytes("UTF-8"),
					Base64.DEFAULT);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("OpenId", openId);
		mapParams.put("StationAccount", stationAccount);
		mapParams.put("Category", a);

		VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl,
				"QianDanDetailActivity", true, mapParams,
				new StringRequestListener() {
					@Override
					public void requestError(VolleyError error) {
						handler.sendEmptyMessageDelayed(3, 1000);
					}

					@Override
					public void requestSuccess(String response) {
						ParsedResponse parseMessage = ResponseParser
								.parseMessage(response);
						String result = parseMessage.getCode();
						String message = parseMessage.getData();
						if ("OK".equals(result)) {

							// A payload of two characters or fewer, such as "[]", is treated as no
							// companies, and no record query is sent.
							if (message.equals("") || message.length() <= 2) {
								handler.sendEmptyMessage(4);
							} else {
								parseCompanies(message);
							}
						} else if ("A00003".equals(result)) {
							// A00003 is the server code the Handler treats as a session timeout
							// (message 11).
							handler.sendEmptyMessageDelayed(11, 500);
						} else {
							handler.sendEmptyMessageDelayed(5, 1000);
						}

					}
				});

	}

	/** 解析快递公司数据，然后请求签单数据 */
	protected void parseCompanies(String result) {
		// Any JSON failure jumps to the catch, leaving the lists filled only up to the failing
		// entry.
		try {
			JSONArray array = new JSONArray(result);

			// 清空快递列表
			options1Items.clear();

			// Index 0 is always the no-filter choice, paired with code "All".
			options1Items.add("全部");
			companyCodes.add("All");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);

				String Name = jsonObject.getString("Name");
				String Code = jsonObject.getString("Code");

				// Duplicate names are skipped together with their codes, so both lists keep the
				// same indices.
				if (!options1Items.contains(Name)) {
					options1Items.add(Name);
					companyCodes.add(Code);
				}

				// The picker is rebuilt from the current lists on each pass of the loop. With an
				// empty array it is never created, so pvOptions stays null and tapping the company
				// row does nothing.
				pvOptions = new OptionsPickerView<>(this);
				pvOptions.setTitle("选择快递公司");
				pvOptions.setPicker(options1Items, null, null, true);
				pvOptions.setCyclic(true, true, true);
				pvOptions.setSelectOptions(0);
				pvOptions
						.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

							@Override
							public void onOptionsSelect(int options1,
									int option2, int options3) {

								tv_company.setText(options1Items
										.get(options1));

								// Uses the picked index to look up the code in the parallel list,
								// then stores its Base64 form for the next query.
								companyCodeVluae = companyCodes
										.get(options1);

								/** 快递公司编码 */
								try {
									companyCodeVluae = Base64
											.encodeToString(
													companyCodeVluae
															.getBytes("UTF-8"),
													Base64.DEFAULT);
									companyCodeVluae = companyCodeVluae
											.trim();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						});

			}

		} catch (Exception e) {
			// The parse error is only reported; execution continues past the catch, so the record
			// query still runs with the default "All" code.
			handler.sendEmptyMessageDelayed(2, 1000);
		}

		// 实际的请求签单数据
		queryRecords();

	}

	/** 实际的请求签单数据 */
	private void queryRecords() {
		// The dialog is closed by the response paths: requestSuccess dismisses it directly,
		// requestError dismisses it, and message 1 dismisses it after a successful parse.
		if (!dialog.isShowing()) {
			dialog.show();
		}

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("OpenId", openId);
		mapParams.put("StartTime", startTime);
		mapParams.put("EndTime", endTime);
		// Base64 of the selected company code, or of "All" until the user picks one.
		mapParams.put("ExpressCode", companyCodeVluae);
		mapParams.put("StationAccount", stationAccount);

		VolleyRequestManager.postString(ApiUrls.stationQianDanDetailUrl,
				"QianDanDetailActivity", true, mapParams,
				new StringRequestListener() {

					// Replaces srLists with the records in the JSON array and refreshes the list.
					// Every field falls back to "" when its key is missing.
					private void parseRecords(String result) {
						try {

							// Cleared in place instead of reassigned, because the adapter holds
							// this same list instance.
							if (srLists.size() > 0) {
								srLists.clear();
							}

							JSONArray array = new JSONArray(result);
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObjects = array.getJSONObject(i);
								// 获取签单数据
								String expressno = jsonObjects.optString(
										"expressno", "");
								expressno = expressno == null ? "" : jsonObjects
										.optString("expressno");

								String expresscode = jsonObjects.optString(
										"expresscode", "");
								expresscode = expresscode == null ? ""
										: jsonObjects.optString("expresscode");

								String signinguser = jsonObjects.optString(
										"signinguser", "");
								signinguser = signinguser == null ? ""
										: jsonObjects.optString("signinguser");

								String signingkind = jsonObjects.optString(
										"signingkind", "");
								signingkind = signingkind == null ? ""
										: jsonObjects.optString("signingkind");

								String diandantime = jsonObjects.optString(
										"diandantime", "");
								diandantime = diandantime == null ? ""
										: jsonObjects.optString("diandantime");

								String signingtime = jsonObjects.optString(
										"signingtime", "");
								signingtime = signingtime == null ? ""
										: jsonObjects.optString("signingtime");

								String expressname = jsonObjects.optString(
										"expressname", "");
								expressname = expressname == null ? ""
										: jsonObjects.optString("expressname");

								// Each array entry becomes one SigningRecord in server order, with
								// no de-duplication.
								SigningRecord receiveRecord = new SigningRecord(
										expressno, expresscode, signinguser,
										signingkind, diandantime, signingtime,
										expressname);

								srLists.add(receiveRecord);

							}

							// The adapter is created on the first successful result only; later
							// results reuse it through the shared srLists.
							if (adapter == null) {
								adapter = new ReceiveAdapter(
										QianDanDetailActivity.this, srLists);
								listView.setAdapter(adapter);
							}

							adapter.notifyDataSetChanged();

						} catch (Exception e) {

						}

						// Runs even when parsing threw, so the list is shown with whatever records
						// were added before the failure.
						iv_data_sorry.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// Message 1 dismisses the dialog 1 s later, if it is still showing.
						handler.sendEmptyMessageDelayed(1, 1000);
					}

					@Override
					public void requestError(VolleyError error) {

						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						handler.sendEmptyMessageDelayed(3, 1000);

					}

					@Override
					public void requestSuccess(String response) {
						ParsedResponse parseMessage = ResponseParser
								.parseMessage(response);
						String result = parseMessage.getCode();
						String message = parseMessage.getData();
						if ("OK".equals(result)) {
							// An empty result clears any earlier records and swaps the list for
							// the no-data image, so results from a previous query are not left on
							// screen.
							if (message.equals("") || message.length() <= 2) {
								srLists.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								iv_data_sorry.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								handler.sendEmptyMessage(4);
							} else {
								parseRecords(message);
							}
						} else if ("A00003".equals(result)) {
							handler.sendEmptyMessageDelayed(11, 500);
						} else {
							handler.sendEmptyMessageDelayed(5, 1000);
						}
						// Closes the dialog on every server reply, whatever the code, so an error
						// or timeout reply does not leave it open.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		// finish() does not return here; the rest of the method still runs for the back button but
		// matches no case.
		if (v.getId() == R.id.btn_back) {
			finish();
		}

		// A fresh date picker is built on every click and preset to now; only the start and end
		// cases attach a listener and show it.
		pvTime = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);

		Date currentDate=new Date();
		pvTime.setTime(currentDate);
		// 控制时间是否循环
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);

		switch (v.getId()) {
		case R.id.tv_title_edit:// 编辑框
			// Hides the title: it fades and slides left by its own width over 200 ms, while the
			// edit icon turns back from 45° to 0°.
			if (showTitle) {
				PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(
						"alpha", 1f, 0f);
				PropertyValuesHolder transX = PropertyValuesHolder.ofFloat(
						"translationX", 0f, -titleWidth);
				ObjectAnimator oj1 = ObjectAnimator.ofPropertyValuesHolder(
						ll_title, alpha, transX);
				oj1.setDuration(200);
				oj1.start();
				// Matches the 200 ms animation, so the title is set to GONE only after it has slid
				// out.
				handler.sendEmptyMessageDelayed(10, 200);
				showTitle = false;
				ObjectAnimator oj11 = ObjectAnimator.ofFloat(iv_edit,
						"rotation", 45f, 0f);
				oj11.setDuration(200);
				oj11.start();

			} else {// 显示title布局

				PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(
						"alpha", 0f, 1f);
				PropertyValuesHolder transX = PropertyValuesHolder.ofFloat(
						"translationX", -titleWidth, 0f);
				ObjectAnimator oj1 = ObjectAnimator.ofPropertyValuesHolder(
						ll_title, alpha, transX);
				oj1.setDuration(200);
				oj1.start();
				// Made visible so the fade-in and slide-back can be seen.
				ll_title.setVisibility(View.VISIBLE);

				showTitle = true;

				ObjectAnimator oj11 = ObjectAnimator.ofFloat(iv_edit,
						"rotation", 0f, 45f);
				oj11.setDuration(200);
				oj11.start();
			}
			break;

		case R.id.rl_setStartTime:// 设置开始时间的监听

			pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					// A start date after the moment the screen loaded is rejected and the shown
					// range is left unchanged. Otherwise the end date is moved so that start ≤ end
					// and the range spans at most seven days.
					startTagValue = date.getTime();

					if (startTagValue > currentTime) {
						startTagValue = currentTime;
						Toast.makeText(QianDanDetailActivity.this, "请先选择正确的时间",
								Toast.LENGTH_SHORT).show();
					} else {
						if (startTagValue > endTagValue) {
							endTagValue = startTagValue;
						}

						// 时间范围最多一周
						if (604800000L < endTagValue
								- startTagValue) {
							// 604800000 ms is seven days. For example, with the screen loaded on
							// day 20 and the end on day 20, picking start day 5 gives a 15-day
							// span, so the end moves to day 12; it is capped at load time if that
							// would pass it.
							endTagValue = startTagValue
									+ 604800000L;
							if (endTagValue > currentTime) {
								endTagValue = currentTime;
							}
						}

						Date endDate = new Date(endTagValue);


						// The end date is recomputed and re-encoded even when it did not move, so
						// endTime always holds the encoded form.
						endTime = formatDate(endDate);

						/** 对结束时间进行编码 */
						try {
							endTime = Base64.encodeToString(
									endTime.getBytes("UTF-8"), Base64.DEFAULT);
							endTime = endTime.trim();
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						tv_end_time.setText(formatDate(endDate));

						// 设置开始时间
						tv_start_time.setText(formatDate(date));
						// Taken from the picked date, which equals startTagValue in this branch.
						startTime = formatDate(date);

						/** 对开始时间进行编码 */
						try {
							startTime = Base64.encodeToString(
									startTime.getBytes("UTF-8"), Base64.DEFAULT);
							startTime = startTime.trim();
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
				}
			});

			// 设置开始时间的弹出框
			showStartTimePicker();
			break;

		case R.id.rl_setEndTime:// 设置结束时间的监听
			pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					// An end date after load time is rejected. Otherwise the start date is pulled
					// back to the end if it is later, and forward so the range spans at most seven
					// days.
					endTagValue = date.getTime();

					if (endTagValue > currentTime) {
						endTagValue = currentTime;
						Toast.makeText(QianDanDetailActivity.this, "请先选择正确的时间",
								Toast.LENGTH_SHORT).show();
					} else {

						if (endTagValue < startTagValue) {
							startTagValue = endTagValue;
						}

						// 时间范围最多一周
						if (endTagValue - startTagValue > 604800000L) {
							// For example, with start day 1, picking end day 15 gives 14 days, so
							// the start becomes day 8.
							startTagValue = endTagValue
									- 604800000L;
						}

						// 设置开始时间
						tv_start_time
								.setText(formatDate(new Date(startTagValue)));
						Date startDate = new Date(startTagValue);
						startTime = formatDate(startDate);

						// 设置结束时间
						tv_end_time.setText(formatDate(date));
						endTime = formatDate(date);
						// Both strings are encoded here in one block, after being set from plain
						// dates just above.
						try {
							startTime = Base64.encodeToString(
									startTime.getBytes("UTF-8"), Base64.DEFAULT);
							startTime = startTime.trim();
							endTime = Base64.encodeToString(
									endTime.getBytes("UTF-8"), Base64.DEFAULT);
							endTime = endTime.trim();

						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}

				}
			});

			// 设置结束间的弹出框
			showEndTimePicker();

			break;

		case R.id.rl_setCompany:
			// 设置快递公司
			if (pvOptions != null) {
				// Only available after a non-empty company list was parsed.
				pvOptions.show();
			}
			break;

		// The only path that re-queries after the filters change; picking dates or a company
		// updates the parameters but sends nothing.
		case R.id.btn_tijiao:
			// 发送请求，获取快递数据
			queryRecords();

			break;
		}

	}

	/**
	 * Shows the shared picker, whose listener was already set for the end date.
	 */
	private void showEndTimePicker() {
		pvTime.show();

	}

	/**
	 * Shows the shared picker, whose listener was already set for the start date.
	 */
	private void showStartTimePicker() {
		pvTime.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity. Returning false for every key, including back, hands the event
		// on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

}
