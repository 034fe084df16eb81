/*
 * Shows a station's 电单 records for a chosen date range and express company, fetched from the
 * server. onCreate picks the station account, initViews Base64-encodes it and binds the views, and
 * initDefaultValues starts the company-list request, sets both dates to today and sets the company
 * to "All". When the company list arrives, parseCompanies builds the company picker and runs the
 * first record query; later queries run from the submit button. Request parameters other than
 * OpenId are sent Base64-encoded, and the record response is itself Base64. Network callbacks
 * report their outcome as numbered messages to messageHandler, which closes the loading dialog and
 * shows toasts.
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

/**
 * 站长端：站长电单详情
 */
public class DianDanDetailActivity extends Activity implements View.OnClickListener{
	/**
	 * Read from the "login_userinfo" preference in initViews and sent without encoding, unlike the
	 * other request fields.
	 */
	private String openId;
	/**
	 * Holds the plain account until initViews replaces it with its Base64 form, so onCreate must
	 * assign it before initViews runs, because initViews calls getBytes on it.
	 */
	private String stationAccount;
	/**
	 * startTime and endTime hold the Base64 of a yyyy-MM-dd string ready to send, while
	 * tvStartTime and tvEndTime show the readable date.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Base64 of the selected company code; it starts as the encoded "All".
	 */
	private String expressCode;
	private String companyName;
	private String intentAccount;

	private ListView listView;
	//列表为空的图片
	private ImageView imageEmpty;
	//时间和快递公司联动布局
	private RelativeLayout setStartTime;
	private RelativeLayout  rlSetEndTime;
	private RelativeLayout  rlSetCompany;
	// 时间和快递公司联动的文本显示
	private TextView tvStartTime;
	private TextView tvEndTime;
	private TextView tvCompany;
	//进入编辑的图标
	private ImageView tvTitleEdit;
	//联动总布局
	private LinearLayout llTitle;
	//提交按钮
	private Button btnTijiao;

	//将要用到的适配器
	private ReceiveAdapter expressAdapter;
	//数据来源
	private ArrayList<SigningRecord> expressList = new ArrayList<>();
	//联动布局是否显示标记
	private boolean isTitle = true;
	//日历选择器
	private TimePickerView timePickerView;
	//快递公司选择器
	private OptionsPickerView companyOptionsPickerView;

	// For "快递公司" items
	private ArrayList<String> companyList = new ArrayList<String>();
	/**
	 * Parallel to companyList by index, so the picker's selected index gives the matching code.
	 */
	private ArrayList<String> companyCodeList = new ArrayList<String>();
	//标题布局的长度和宽度
	private int titleHeight;
	/**
	 * Updated on every pre-draw of llTitle; it sets how far the panel slides left when hidden.
	 */
	private int titleWidth;

	//加载dialog
	private LoadingDialog loadingDialog;

	// For "起始日期"
	private long nowM;
	/**
	 * startM and endM are the millisecond bounds of the chosen range; the pick listeners keep the
	 * gap at most 7 days.
	 */
	long startM = 0;
	long endM = 0;

	HashMap<String, String> map = new HashMap<String, String>();
	//登录类型
	private int loginType;

	/**
	 * 解析公司列表，并初始化选择器；完毕后，请求查询记录
	 * @param response
	 */
	protected void parseCompanies(String response){
		try {
			JSONArray companyArray = new JSONArray(response);
			companyList.clear();
			// Index 0 is always "全部" paired with the code "All", so picker option 0 means every
			// company.
			companyList.add("全部");
			companyCodeList.add("All");
			for (int i = 0; i < companyArray.length(); i++) {
				JSONObject companyObj = companyArray.getJSONObject(i);
				String name = companyObj.getString("Name");
				String code = companyObj.getString("Code");
				// Names are deduplicated and a code is added only together with its name, which
				// keeps both lists aligned; when two entries share a Name, the first Code is kept.
				if(!companyList.contains(name)){
					companyList.add(name);
					companyCodeList.add(code);
				}
			}
			//初始化公司列表
			companyOptionsPickerView = new OptionsPickerView(this);
			companyOptionsPickerView.setTitle("选择快递公司");
			companyOptionsPickerView.setPicker(companyList, null, null, true);
			companyOptionsPickerView.setCyclic(true, true, true);
			companyOptionsPickerView.setSelectOptions(0);// 每次打开选择器都是选择"全部"
			companyOptionsPickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					tvCompany.setText(companyList.get(options1));
					// The code is looked up by the same index as the name, then encoded; trim
					// removes the line break that Base64.DEFAULT appends.
					expressCode = companyCodeList.get(options1);
					try {
						expressCode = Base64.encodeToString(expressCode.getBytes("UTF-8"),Base64.DEFAULT).trim();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// 返回OK，解析不了，就是异常了
			messageHandler.sendEmptyMessageDelayed(2, 1000);
		}
		// The first record query starts here, so it runs only after a successful company response;
		// the error, empty and other outcomes of the company request leave the list empty until
		// submit is pressed.
		queryExpressList();

	}

	/**
	 * 从服务器获取快递公司列表
	 */
	private void loadCompanyList() {
		String temp = null;
		try {
			// The Category parameter is the Base64 of "0".
			temp = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = new HashMap<>();
		map.put("OpenId", openId);
		map.put("StationAccount", stationAccount);
		map.put("Category",temp);
		VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl, "DianDanDetailActivity", true, map, new StringRequestListener() {
			@Override
			public void requestError(VolleyError error) {
				messageHandler.sendEmptyMessageDelayed(3, 1000);
			}

			@Override
			public void requestSuccess(String response) {
				ParsedResponse rsp= ResponseParser.parseMessage(response);
				String state=rsp.getCode();
				String body=rsp.getData();
				if ("OK".equals(state)) {
					// A body such as "[]" has length 2 and counts as empty, giving message 4 with
					// no picker.
					if (body.equals("") || body.length() <= 2) {
						messageHandler.sendEmptyMessage(4);
					} else {
						parseCompanies(body);
					}
				} else if ("A00003".equals(state)) {
					// A00003 produces message 11, which sends the user back to the login screen.
					messageHandler.sendEmptyMessageDelayed(11, 500);
				} else {
					messageHandler.sendEmptyMessageDelayed(5, 1000);
				}

			}
		});


	}

	/**
	 * 查询记录
	 */
	private void queryExpressList(){
		// Showing only when hidden keeps repeated submits from stacking dialogs; messages 1, 2, 3,
		// 4, 5 and 11 dismiss it.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		Map<String, String> map = new HashMap<>();
		map.put("OpenId",openId);
		map.put("StartTime",startTime);
		map.put("EndTime",endTime);
		map.put("ExpressCode",expressCode);
		map.put("StationAccount",stationAccount);
		// Unlike the company request, this response is Base64-encoded as a whole and is decoded
		// before ResponseParser sees it.
		VolleyRequestManager.postString(ApiUrls.stationDianDanDetailUrl, "DianDanDetailActivity", false, map, new StringRequestListener() {
			private void parseExpressList(String respose){
				try {
					// Clearing first makes each query replace the previous results rather than
					// append to them.
					if(expressList.size() > 0){
						expressList.clear();
					}
					JSONArray expressArray = new JSONArray(respose);
					for (int i = 0; i < expressArray.length(); i++) {
						JSONObject obj = expressArray.getJSONObject(i);
						String expressNo = obj.optString("expressno") == null ? "" : obj.optString("expressno");
						String expresscode = obj.optString("expresscode") == null ? "" : obj.optString("expresscode");
						String signinguser = obj.optString("signinguser") == null ? "" : obj.optString("signinguser");
						String signingkind = obj.optString("signingkind") == null ? "" : obj.optString("signingkind");
						String diandantime = obj.optString("diandantime") == null ? "" : obj.optString("diandantime");
						String signingtime = obj.optString("signingtime") == null ? "" : obj.optString("signingtime");
						String expressname = obj.optString("expressname") == null ? "" : obj.optString("expressname");
						SigningRecord record = new SigningRecord(expressNo, expresscode, signinguser,
								signingkind, diandantime, signingtime,expressname);
						expressList.add(record);
					}
					// The adapter is created once around the same expressList instance, so later
					// clears and adds appear after notifyDataSetChanged.
					if(expressAdapter == null){
						expressAdapter = new ReceiveAdapter(DianDanDetailActivity.this, expressList);
						listView.setAdapter(expressAdapter);
					}
					expressAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				imageEmpty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				messageHandler.sendEmptyMessageDelayed(1,1000);
			}

			@Override
			public void requestError(VolleyError error) {
				messageHandler.sendEmptyMessageDelayed(3,1000);
			}

			@Override
			public void requestSuccess(String response) {
				// An empty raw response closes the dialog with message 4 and leaves the current
				// list as it is.
				if(response.equals("")){
					messageHandler.sendEmptyMessageDelayed(4, 1000);
					return;
				}
				byte[] ret = null;
				try{
					// A body that cannot be Base64-decoded reports message 2 and stops.
					ret = Base64.decode(response.getBytes("UTF-8"),Base64.DEFAULT);
				}catch (Exception e){
					e.printStackTrace();
					messageHandler.sendEmptyMessageDelayed(2, 1000);
					return;
				}

				ParsedResponse rsp= ResponseParser.parseMessage(new String(ret));
				String state=rsp.getCode();
				String body=rsp.getData();
				if ("OK".equals(state)) {
					// An empty result clears the old records and swaps the list for the empty
					// placeholder image.
					if (body.equals("") || body.length() <= 2) {
						expressList.clear();
						if (expressAdapter != null) {
							expressAdapter.notifyDataSetChanged();
						}
						imageEmpty.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						messageHandler.sendEmptyMessage(4);
					} else {
						//收取数据并显示
						parseExpressList(body);
					}
				} else if ("A00003".equals(state)) {
					messageHandler.sendEmptyMessageDelayed(11, 500);
				} else {
					messageHandler.sendEmptyMessageDelayed(5, 1000);
				}

			}
		});

	}

	/**
	 * 处理提示消息
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 5 and 11 close the loading dialog; 1 and 4 do so without a toast, 6 to 9
			// only show a toast, and 10 hides the filter panel.
			switch (msg.what) {
				case 1:
					// 查询成功
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				case 2:
					// 解析失败
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(DianDanDetailActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// 网络异常
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(DianDanDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					// 没有数据
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				case 5:
					// 没有数据
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(DianDanDetailActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					//删除成功
					Toast.makeText(DianDanDetailActivity.this, "删除数据成功", Toast.LENGTH_SHORT).show();
					break;
				case 7:
					//删除失败
					Toast.makeText(DianDanDetailActivity.this, "删除数据失败", Toast.LENGTH_SHORT).show();
					break;
				case 8:
					//提交成功
					Toast.makeText(DianDanDetailActivity.this, "提交数据成功", Toast.LENGTH_SHORT).show();

					break;
				case 9:
					//提交失败
					Toast.makeText(DianDanDetailActivity.this, "提交数据失败", Toast.LENGTH_SHORT).show();
					break;
				case 10:
					//隐藏时间快递公司布局
					llTitle.setVisibility(View.GONE);
					break;
				case 11:
					// 登录超时，退回到登录页重新登录
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(DianDanDetailActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
					// Opens LoginActivity through ActivityNavigator.startNewTaskActivity.
					ActivityNavigator.startNewTaskActivity(DianDanDetailActivity.this, LoginActivity.class);
				default:
					break;
			}
		}
	};

	/**
	 * format date
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {//默认格式化日期方法
		// A new formatter is made on each call and uses the device's default time zone, so the day
		// shown follows local time.
		SimpleDateFormat sdf = null;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	// 设置各控件的点击监听
	private void bindClickListeners() {
		setStartTime.setOnClickListener(this);
		rlSetEndTime.setOnClickListener(this);
		rlSetCompany.setOnClickListener(this);
		tvTitleEdit.setOnClickListener(this);
		btnTijiao.setOnClickListener(this);
	}

	private void initDefaultValues() {
		// The company request starts before the dates and company code below are set; they are
		// assigned later in this same call.
		loadCompanyList();//初始化公司列表
		//初始化时间
		nowM = System.currentTimeMillis();
		// Start and end are both today, so the initial range is a single day.
		endM = startM = nowM;
		// 格式化当前日期
		startTime = endTime = formatDate(new Date(nowM));
		tvStartTime.setText(startTime);
		tvEndTime.setText(endTime);
		// start & end
		try {
			startTime = Base64.encodeToString(startTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
			endTime = Base64.encodeToString(endTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// express company
		tvCompany.setText("全部");
		expressCode = "All";
		try {
			expressCode = Base64.encodeToString(expressCode.getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		openId = SharedPrefsHelper.getString2(this,"login_userinfo","");
		try {
			stationAccount = Base64.encodeToString(stationAccount.getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		loadingDialog = new LoadingDialog(this);
		imageEmpty =  (ImageView) findViewById(R.id.iv_data_sorry);
		listView = (ListView) findViewById(R.id.lv_show);
		//联动布局
		setStartTime = (RelativeLayout) findViewById(R.id.rl_setStartTime);
		rlSetEndTime = (RelativeLayout) findViewById(R.id.rl_setEndTime);
		rlSetCompany = (RelativeLayout) findViewById(R.id.rl_setCompany);
		//联动文本
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvCompany = (TextView) findViewById(R.id.tv_company);
		tvCompany.setText(companyName);
		tvTitleEdit = (ImageView) findViewById(R.id.tv_title_edit);
		//联动的直接布局
		llTitle = (LinearLayout) findViewById(R.id.ll_title);
		//获取联动布局的宽度
		ViewTreeObserver vto2 = llTitle.getViewTreeObserver();
		// The listener stays registered and returns true so drawing goes on; each frame refreshes
		// the measured size.
		vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				titleHeight = llTitle.getMeasuredHeight();
				titleWidth = llTitle.getMeasuredWidth();
				return true;
			}
		});
		//提交按钮
		btnTijiao = (Button) findViewById(R.id.btn_tijiao);
		//动画效果
		ObjectAnimator.ofFloat(tvTitleEdit, "rotation", 0, 45).setDuration(300).start();
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * 触发显示开始日期选择器
	 */
	private void showStartDatePicker() {
		// Both date triggers show the same picker; which bound changes depends on the listener
		// that onClick attached just before.
		timePickerView.show();
	}

	/**
	 * 触发显示结束日期选择器
	 */
	private void showEndDatePicker() {
		timePickerView.show();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_dian_dan_detail);
		Intent intent = getIntent();
		// Key 2 takes the station account from the Account extra; any other value uses the stored
		// "station_account" preference.
		loginType = intent.getIntExtra("Key", 0);
		intentAccount = intent.getStringExtra("Account");
		if (loginType == 2) {
			stationAccount = intentAccount;
		} else {
			stationAccount = SharedPrefsHelper.getString2(this,"station_account", "");
		}
		// Order matters: stationAccount must be set before initViews encodes it, and views must be
		// found before bindClickListeners and initDefaultValues use them.
		initViews();
		bindClickListeners();
		initDefaultValues();
	}




	@Override
	public void onClick(View v) {
		// finish() does not return early; the rest of onClick still runs for the back button.
		if (v.getId()==R.id.btn_back){
			finish();
		}

		//初始化日期选择器，只选年月日
		timePickerView = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
		//初始化起始日期
		timePickerView.setTime(new Date());
		//不可以循环
		timePickerView.setCyclic(false);
		timePickerView.setCancelable(true);
		/**
		 * 具体的点击事件的实现
		 */
		switch (v.getId()) {
			case R.id.tv_title_edit:
				// 编辑
				//属性动画：淡出并移出屏幕左侧，或反向移回
				if (isTitle) {
					PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
					// The panel moves left by its own measured width, taking it fully off its left
					// edge.
					PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 0, -titleWidth);
					ObjectAnimator.ofPropertyValuesHolder(llTitle, alpha, translationX).setDuration(200).start();
					messageHandler.sendEmptyMessageDelayed(10,200);
					isTitle = false;
					//设置旋转的动画
					//rotation 从45到0 / 从0到45
					ObjectAnimator.ofFloat(tvTitleEdit, "rotation", 45, 0).setDuration(200).start();
				} else{
					PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
					PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", -titleWidth, 0);
					ObjectAnimator.ofPropertyValuesHolder(llTitle, alpha, translationX).setDuration(200).start();
					// Message 10 made the panel GONE after the slide-out, so it must become
					// visible again for the slide-in to be seen.
					llTitle.setVisibility(View.VISIBLE);
					isTitle = true;
					ObjectAnimator.ofFloat(tvTitleEdit, "rotation", 0, 45).setDuration(200).start();
				}
				break;
			case R.id.rl_setStartTime:

				/**
				 * 设置开始日期的点击事件
				 */
				timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						// 开始时间不能大于当前时间，结束时间要大于等于开始时间，间隔不能大于7天
						startM = date.getTime();

						// A start date later than nowM resets startM to nowM and shows a toast,
						// but leaves the labels and the encoded startTime and endTime unchanged.
						if (startM > nowM) {
							startM = nowM;
							Toast.makeText(DianDanDetailActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
						} else {
							if (startM > endM) {
								endM = startM;
							}
							// 604800000 ms is 7 days. Example: if nowM and endM are day 10 and day
							// 1 is picked, the 9-day gap is cut to end on day 8, which is not past
							// now, so it stays.
							if (604800000L < endM - startM) {
								endM = startM + 604800000L;
								// When the 7-day cap would reach past today, the end is pulled
								// back to nowM.
								if (endM > nowM) {
									endM = nowM;
								}
							}
							//获取结束时间
							Date end = new Date(endM);
							endTime = formatDate(end);
							// 时间转码

							try {
								endTime = Base64.encodeToString(endTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// The end label shows the adjusted end, while the start label shows
							// the picked date as is.
							tvEndTime.setText(formatDate(end));
							// 转化成yyyy-MM-dd格式
							tvStartTime.setText(formatDate(date));
							//更新文本显示
							startTime = formatDate(date);
							try {
								startTime = Base64.encodeToString(startTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				});
				showStartDatePicker();
				break;
			case R.id.rl_setEndTime:


				//设置结束日期的点击事件
				// 未选择，不能点
				if ("请选择开始日期".equals(tvStartTime.getText())) {
					Toast.makeText(DianDanDetailActivity.this, "请先选择开始日期", Toast.LENGTH_SHORT).show();
					break;
				}
				// 已选择开始日期
				timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						endM = date.getTime();

						// An end date later than nowM resets endM to nowM with a toast and leaves
						// the labels and encoded strings unchanged.
						if (endM > nowM) {
							endM = nowM;
							Toast.makeText(DianDanDetailActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
						} else {
							if (endM < startM) {
								startM = endM;
							}
							// Example: with the start on day 1 and the end picked as day 9, the
							// 8-day gap moves the start to day 2.
							if (endM - startM > 604800000L) {
								startM = endM - 604800000L;
							}
							// 转化成yyyy-MM-dd格式
							tvStartTime.setText(formatDate(new Date(startM)));
							tvEndTime.setText(formatDate(date));
							Date start = new Date(startM);
							endTime = formatDate(date);
							// 时间转码
							startTime = formatDate(start);
							try {
								startTime = Base64.encodeToString(startTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
								endTime = Base64.encodeToString(endTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				});
				showEndDatePicker();
				break;
			case R.id.rl_setCompany:
				// 触发显示快递公司选择器
				if (companyOptionsPickerView != null) {
					companyOptionsPickerView.show();
				}
				break;
			case R.id.btn_tijiao:
				//提交
				queryExpressList();
				break;
			default:
				break;
		}
	}
	/**
	 * keydown 用来监听手机系统层面的返回键
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// For the back key this method finishes the activity and still returns false.
		return false;
	}





}
