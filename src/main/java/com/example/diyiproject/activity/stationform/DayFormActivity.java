/*
 * onCreate formats today's date, initViews displays it and then replaces timeText with its Base64
 * form, and loadDayData sends that encoded value, so initViews must run before the first load.
 * Choosing a date in the picker re-encodes timeText and reloads. A reply with code OK fills the
 * twelve value fields with unit suffixes. A00003 sends the user to login, other codes blank the
 * fields, and network failures reach the handler as a delayed message.
 */
package com.example.diyiproject.activity.stationform;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.activity.stationexponent.StationIncomePiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationReceivePiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationSendPiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationZongHePiecesIndexActivity;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily report for the logged-in user's station, or the station handed on as Account with Key 2:
 * counts, fees and four index values for one date.
 * Each index value opens the matching index page.
 */
public class DayFormActivity extends Activity implements View.OnClickListener{

	private TextView timeView;
	private TextView paijianIndexView,lanjianIndexView,shouruIndexView,zongheIndexView;
	private LinearLayout timeSelectLayout;
	private ImageView backView;
	/**
	 * Holds the plain formatted date only until the end of initViews and the Base64-encoded date
	 * afterwards; loadDayData sends it as Time.
	 */
	private String timeText;
	private TimePickerView timePicker;
	/**
	 * Only used to produce the initial date text.
	 */
	private Long timeMillis;
	private LoadingDialog loadingDialog;
	private TextView paijianNumView,paijianMoneyView,daofuMoneyView,daifuMoneyView,
					 lanjianNumView,lanjianWeixinView,daofuAlipayView,lanjianMoneyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_form);
		loadingDialog = new LoadingDialog(this);
		timeMillis = System.currentTimeMillis();
		timeText = DateFormatter.formatChineseDate(new Date(timeMillis));
		initViews();
		bindListeners();
		loadDayData();
	}
	private void loadDayData() {
		// Shown on every load; any reply closes it at the top of requestSuccess, and a network
		// error closes it through handler message 3.
		loadingDialog.show();
		String openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
		String stationAccount = null;
		try {
			// Same station rule as the index pages: the Account extra when Key is 2, otherwise the
			// saved station account. If encoding throws, stationAccount stays null and is still
			// put into the request.
			stationAccount = Base64.encodeToString((getIntent().getIntExtra("Key", 0) == 2 ? getIntent().getStringExtra("Account") : SharedPrefsHelper.getString2(this, "station_account", "")).getBytes("UTF-8"),Base64.DEFAULT);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Map<String,String> params = new HashMap<String, String>();
		params.put("OpenId", openId);
		params.put("StationAccount", stationAccount);
		params.put("Time", timeText);
		VolleyRequestManager.postString(ApiUrls.dayReportFormUrl, "DayFormActivity", true,params, new StringRequestListener() {
			
			@Override
			public void requestSuccess(String response) {
				// Closed before the code is checked, so every reply, whatever its code, ends the
				// loading state.
				loadingDialog.dismiss();
				ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
				String code = parsedResponse.getCode();
				String data = parsedResponse.getData();
				if("OK".equals(code)){
					try {
						// optString returns "" for a missing key, so a missing PaiJianNum shows
						// just the unit, "件". If data is not a JSON object, the catch below leaves
						// the previous texts and shows no toast.
						JSONObject json_data = new JSONObject(data);
						String paijianNum = json_data.optString("PaiJianNum")==null?"":json_data.optString("PaiJianNum");
						String paijianMoney = json_data.optString("PaiJianFee")==null?"":json_data.optString("PaiJianFee");
						String daofuMoney = json_data.optString("DaoFuFee")==null?"":json_data.optString("DaoFuFee");
						String daifuMoney = json_data.optString("DaiFuFee")==null?"":json_data.optString("DaiFuFee");
						String lanjianNum = json_data.optString("JiJianNum")==null?"":json_data.optString("JiJianNum");
						String lanjianWeixinMoney = json_data.optString("JiJianWx")==null?"":json_data.optString("JiJianWx");
						String daofuAlipayMoney = json_data.optString("JiJianAliPay")==null?"":json_data.optString("JiJianAliPay");
						String lanjianMoney = json_data.optString("JiJianXianJin")==null?"":json_data.optString("JiJianXianJin");
						String paijianIndex = json_data.optString("PaiJianExpenses")==null?"":json_data.optString("PaiJianExpenses");
						String lanjianIndex = json_data.optString("JiJianExpenses")==null?"":json_data.optString("JiJianExpenses");
						String shouruIndex = json_data.optString("ShouRuExpenses")==null?"":json_data.optString("ShouRuExpenses");
						String zongheIndex = json_data.optString("ZongHeExpenses")==null?"":json_data.optString("ZongHeExpenses");
						
						paijianNumView.setText(paijianNum+"件");
						paijianMoneyView.setText(paijianMoney+"元");
						daofuMoneyView.setText(daofuMoney+"元");
						daifuMoneyView.setText(daifuMoney+"元");
						lanjianNumView.setText(lanjianNum+"件");
						lanjianWeixinView.setText(lanjianWeixinMoney+"元");
						daofuAlipayView.setText(daofuAlipayMoney+"元");
						lanjianMoneyView.setText(lanjianMoney+"元");
						paijianIndexView.setText(paijianIndex+"件/人");
						lanjianIndexView.setText(lanjianIndex+"件/人");
						shouruIndexView.setText(shouruIndex+"元/人");
						zongheIndexView.setText(zongheIndex+"绩效");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if("A00003".equals(code)){
					// session expired
					handler.sendEmptyMessageDelayed(6, 500);
				}else{
					// Codes other than OK and A00003 clear all twelve fields so no earlier date's
					// values stay on screen, then show the no-data toast at once.
					paijianNumView.setText("");
					paijianMoneyView.setText("");
					daofuMoneyView.setText("");
					daifuMoneyView.setText("");
					lanjianNumView.setText("");
					lanjianWeixinView.setText("");
					daofuAlipayView.setText("");
					lanjianMoneyView.setText("");
					paijianIndexView.setText("");
					lanjianIndexView.setText("");
					shouruIndexView.setText("");
					zongheIndexView.setText("");
					handler.sendEmptyMessage(4);
				}
				
			}
			
			@Override
			public void requestError(VolleyError error) {
				// Handled after 1000 ms by message 3, which closes the dialog and shows the
				// network-error toast.
				handler.sendEmptyMessageDelayed(3, 1000);
			}
		});
	}

	/**
	 * All six views share onClick, which dispatches on view id.
	 */
	private void bindListeners() {
		this.timeSelectLayout.setOnClickListener(this);
		this.paijianIndexView.setOnClickListener(this);
		this.lanjianIndexView.setOnClickListener(this);
		this.shouruIndexView.setOnClickListener(this);
		this.zongheIndexView.setOnClickListener(this);
		this.backView.setOnClickListener(this);
	}

	private void initViews() {
		paijianNumView = (TextView) findViewById(R.id.tv_paijian_num);
		paijianMoneyView = (TextView) findViewById(R.id.tv_paijian_money);
		daofuMoneyView = (TextView) findViewById(R.id.tv_daofu_money);
		daifuMoneyView = (TextView) findViewById(R.id.tv_daifu_money);
		lanjianNumView = (TextView) findViewById(R.id.tv_lanjian_num);
		lanjianWeixinView = (TextView) findViewById(R.id.tv_lanjian_weixin);
		daofuAlipayView = (TextView) findViewById(R.id.tv_daofu_alipay);
		lanjianMoneyView = (TextView) findViewById(R.id.tv_lanjian_money);
		
		paijianIndexView = (TextView) findViewById(R.id.tv_paijian_index);
		lanjianIndexView = (TextView) findViewById(R.id.tv_lanjian_index);
		shouruIndexView = (TextView) findViewById(R.id.tv_shouru_index);
		zongheIndexView = (TextView) findViewById(R.id.tv_zonghe_index);
		timeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_select);
		timeView = (TextView) findViewById(R.id.tv_time);
		// Shows the plain date; the Base64 form replaces timeText only at the end of this method.
		timeView.setText(timeText); // 设置当前时间
		
		timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
		timePicker.setTime(new Date(System.currentTimeMillis()));
		// Both calls set the current time, so the picker opens on today.
		timePicker.setTime(new Date());
		timePicker.setCyclic(false);
		timePicker.setCancelable(true);
		
		backView = (ImageView) findViewById(R.id.iv_back);
		// Must run after timeText is displayed above and before loadDayData uses it. If encoding
		// throws, timeText stays plain.
		try {
			// the request sends the date Base64-encoded
			timeText =  Base64.encodeToString(timeText.getBytes("UTF-8"),Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_time_select:
			// The selection handler is attached on each tap, right after the picker is shown.
			if(this.timePicker!=null){
				this.timePicker.show();
				this.timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					
					@Override
					public void onTimeSelect(Date date) {
						// The chosen date is displayed plain but stored encoded, then the day's
						// data is reloaded with it.
						String timeUtil = DateFormatter.formatChineseDate(date);
						timeView.setText(timeUtil);
						try {
							timeText =  Base64.encodeToString(timeUtil.getBytes("UTF-8"),Base64.DEFAULT);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						loadDayData();
					}
				});
			}
			break;
		// Each index page gets this screen's own Account and Key extras, so with Key 2 it shows
		// the passed station and otherwise falls back to the saved one.
		case R.id.tv_paijian_index:
			ActivityNavigator.startActivityWithAccount(this, StationSendPiecesIndexActivity.class, getIntent().getStringExtra("Account"), getIntent().getIntExtra("Key", 0));
			break;
		case R.id.tv_lanjian_index:
			ActivityNavigator.startActivityWithAccount(this, StationReceivePiecesIndexActivity.class, getIntent().getStringExtra("Account"), getIntent().getIntExtra("Key", 0));
			break;
		case R.id.tv_shouru_index:
			ActivityNavigator.startActivityWithAccount(this, StationIncomePiecesIndexActivity.class, getIntent().getStringExtra("Account"), getIntent().getIntExtra("Key", 0));
			break;
		case R.id.tv_zonghe_index:
			// The index page gets this screen's Account and Key, so it shows the same station.
			ActivityNavigator.startActivityWithAccount(this, StationZongHePiecesIndexActivity.class, getIntent().getStringExtra("Account"), getIntent().getIntExtra("Key", 0));
			break;
		}
	}
	/**
	 * Every case first closes the loading dialog if it is still showing, so a message may follow a
	 * reply that already closed it. Codes 3, 4 and 6 are the ones posted above: network error, no
	 * data, and session expired.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				if(loadingDialog.isShowing()){
				   loadingDialog.dismiss();
				}
				Toast.makeText(DayFormActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(DayFormActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(DayFormActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(DayFormActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(DayFormActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
				// The login screen is opened through ActivityNavigator.startNewTaskActivity; this
				// activity is not finished here.
				ActivityNavigator.startNewTaskActivity(DayFormActivity.this, LoginActivity.class);
                break;
			case 200:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
		};
	};
}
