/*
 * Shows a station's delivery index as three vertically stacked pages for day, week and month.
 * onCreate takes the OpenId from preferences and the station account from the intent or from
 * preferences, Base64-encodes it, sets up the pager with its fragments, then posts a request. A
 * successful response is split into day, week and month rows, which go to the matching fragments.
 * Failures, empty data and expired logins become delayed handler messages. The fragments must
 * exist before the response arrives, because parseIndexJson writes into them.
 */
package com.example.diyiproject.activity.stationexponent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.ContentFragmentAdapter;
import com.example.diyiproject.bean.PaiJianBean;
import com.example.diyiproject.fragment.stationindexfragemnt.StationDayIndexFragment;
import com.example.diyiproject.fragment.stationindexfragemnt.StationMonthIndexFragment;
import com.example.diyiproject.fragment.stationindexfragemnt.StationWeekIndexFragment;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.viewpager.transformer.OrientedViewPager;
import com.example.diyiproject.viewpager.transformer.OrientedViewPager.Orientation;
import com.example.diyiproject.viewpager.transformer.VerticalStackTransformer;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网点派件指数
 * 
 */
public class StationSendPiecesIndexActivity extends FragmentActivity {
	/**
	 * Identifies this screen's requests to VolleyRequestManager.
	 */
	private static final String TAG = StationSendPiecesIndexActivity.class
			.getName();
	/**
	 * 头返回
	 */
	private ImageView titleBackImage;
	/**
	 * 头标题
	 */
	private TextView titleView;
	/**
	 * viewpager
	 */
	private OrientedViewPager viewPager;
	private ContentFragmentAdapter pagerAdapter;
	/**
	 * Given to the adapter; it holds the day, week and month pages in that order once initViews
	 * has run.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	private StationDayIndexFragment dayFragment;
	private StationMonthIndexFragment monthFragment;
	private StationWeekIndexFragment weekFragment;

	/**
	 * The same list objects are passed to newInstance and then to setData after parsing.
	 */
	private ArrayList<PaiJianBean> dayItems = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> weekItems = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> monthItems = new ArrayList<PaiJianBean>();

	// 加载框
	private LoadingDialog loadingDialog;
	/**
	 * OpenId
	 */
	private String openId;
	/**
	 * 网点账号
	 */
	private String stationAccount;
	/**
	 * 日的数据
	 */
	private String dayJson;
	/**
	 * 周的数据
	 */
	private String weekJson;

	/**
	 * 月的数据
	 */
	private String monthJson;

	/* 网点账号的入参和key值 */
	private int key;
	/**
	 * Read from the intent's "Account" extra; only used when Key is 2.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_send_pieces_index2);

		// 初始化openId
		openId = SharedPrefsHelper.getString2(
				StationSendPiecesIndexActivity.this,
				"login_userinfo", "");

		// 接收判断
		Intent checkIntent = getIntent();
		// Without a Key extra the value is 0 and the account comes from preferences.
		key = checkIntent.getIntExtra("Key", 0);
		account = checkIntent.getStringExtra("Account");
		account = checkIntent.getStringExtra("Account");

		// With Key 2 the caller chooses the station; otherwise the saved "station_account" is
		// used, or "" if nothing is saved.
		if (key == 2) {
			stationAccount = account;
		} else {
			stationAccount = SharedPrefsHelper.getString2(
					StationSendPiecesIndexActivity.this, "station_account", "");

		}

		// 网点账号进行Base64编码
		String encodingStr = "";
		try {
			// The trim strips the newline that Base64.DEFAULT appends; for example, "abc" is
			// posted as "YWJj". If the charset lookup throws, the plain account is kept.
			encodingStr = Base64.encodeToString(
					stationAccount.getBytes("UTF-8"), Base64.DEFAULT).trim();
			stationAccount = encodingStr;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loadingDialog = new LoadingDialog(StationSendPiecesIndexActivity.this);

		// Must come before requestIndexData, since the success path uses dayFragment,
		// weekFragment, monthFragment and pagerAdapter.
		initViews();

		// 请求网点数据
		requestIndexData();

	}

	/**
	 * 解析服务器端返回的Json
	 */
	private void parseIndexJson(String responDataUrl) {
		try {
			// Day, Week and Month must each hold a JSON array in string form; a missing key yields
			// "", and parsing "" as an array throws.
			JSONObject jsonObject = new JSONObject(responDataUrl);
			dayJson = jsonObject.optString("Day");
			weekJson = jsonObject.optString("Week");
			monthJson = jsonObject.optString("Month");

			// ---------日--------------------
			JSONArray dayArray = new JSONArray(dayJson);

			// Every row needs Time and Index keys; getString throws on a missing one, ending the
			// parse at that row.
			for (int i = 0; i < dayArray.length(); i++) {
				JSONObject itemObject = dayArray.getJSONObject(i); // 循环遍历
																	// arry
																	// 的长度，拿到每一个子元素

				// 判断Index项是否为空
				String dayIndex;
				// An empty Index is replaced by "0", so {"Index":"","Time":"t"} is stored with
				// index "0".
				if (itemObject.getString("Index").equals("")) {
					dayIndex = "0";

				} else {
					dayIndex = itemObject.getString("Index");
				}
				PaiJianBean p = new PaiJianBean(itemObject.getString("Time"),
						dayIndex);
				// json字符串变为对象
				dayItems.add(p);

			}

			// -------周--------------------

			JSONArray weekArray = new JSONArray(weekJson);

			// Week rows are read exactly like day rows.
			for (int i = 0; i < weekArray.length(); i++) {
				JSONObject itemObject = weekArray.getJSONObject(i); // 循环遍历
																	// arry
																	// 的长度，拿到每一个子元素

				// 判断Index项是否为空
				String weekIndex;
				if (itemObject.getString("Index").equals("")) {
					weekIndex = "0";

				} else {
					weekIndex = itemObject.getString("Index");
				}
				PaiJianBean p = new PaiJianBean(itemObject.getString("Time"),
						weekIndex);
				// json字符串变为对象
				weekItems.add(p);

			}

			// -----------月--------------

			JSONArray monthArray = new JSONArray(monthJson);

			// Month rows are read exactly like day rows.
			for (int i = 0; i < monthArray.length(); i++) {
				JSONObject itemObject = monthArray.getJSONObject(i); // 循环遍历
																	// arry
																	// 的长度，拿到每一个子元素
				// 判断Index项是否为空
				String monthIndex;
				if (itemObject.getString("Index").equals("")) {
					monthIndex = "0";

				} else {
					monthIndex = itemObject.getString("Index");
				}
				PaiJianBean p = new PaiJianBean(itemObject.getString("Time"),
						monthIndex);
				// json字符串变为对象
				monthItems.add(p);

			}

		} catch (JSONException e) {
			// Message 4 shows the parse-failure toast, yet the code below still hands the rows
			// parsed so far to the fragments.
			handler.sendEmptyMessageDelayed(4, 500);
			e.printStackTrace();
		}

		// The second argument is 1, 2 and 3 for the day, week and month fragments.
		dayFragment.setData(dayItems, 1, 1);
		weekFragment.setData(weekItems, 2, 1);
		monthFragment.setData(monthItems, 3, 1);

		pagerAdapter.notifyDataSetChanged();
		// Message 2 closes the loading dialog after half a second.
		handler.sendEmptyMessageDelayed(2, 500);

	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		viewPager = (OrientedViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new ContentFragmentAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setOrientation(Orientation.VERTICAL);
		// With only three pages, a limit of 4 keeps every fragment alive as a neighbour.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setPageTransformer(true, new VerticalStackTransformer(
				getApplicationContext()));
		viewPager.setAdapter(pagerAdapter);

		// fragmentList日
		dayFragment = StationDayIndexFragment.newInstance(dayItems, 1);
		fragmentList.add(dayFragment);

		// fragmentList周
		weekFragment = StationWeekIndexFragment.newInstance(weekItems, 1);
		fragmentList.add(weekFragment);

		// fragmentList月
		monthFragment = StationMonthIndexFragment.newInstance(monthItems, 1);
		fragmentList.add(monthFragment);

		// Refreshes the pager, because the fragments were added after the adapter was set.
		pagerAdapter.notifyDataSetChanged();

		titleBackImage = (ImageView) findViewById(R.id.img_title_back);
		titleView = (TextView) findViewById(R.id.tv_title);

		titleView.setText("派件指数");

		titleBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The back image ends this activity.
				finish();

			}
		});

	}

	/**
	 * 请求服务器
	 */

	private void requestIndexData() {


		Map<String, String> paramsData = new HashMap<String, String>();

		paramsData.put("OpenId", openId);
		// Sent as the Base64 form produced in onCreate.
		paramsData.put("StationAccount", stationAccount);


		VolleyRequestManager.postString(ApiUrls.stationPaiJianUrl,
				TAG, true, paramsData,
				new StringRequestListener() {

					@Override
					public void requestError(VolleyError volleyError) {
						// Network errors show the network-error toast through message 3.
						handler.sendEmptyMessageDelayed(3, 500);
						
					}


					@Override
					public void requestSuccess(String json) {

						ParsedResponse response = ResponseParser.parseMessage(json);
						String errorCode = response.getCode();
						String responDataUrl = response.getData();
						
						
						// A code of "OK" leads to parsing, "A00003" to the login-timeout path, and
						// anything else (including null) to message 5.
						if (OK.equals(errorCode)) {
							// Data no longer than two characters, for example "[]", is treated as
							// empty and shows the no-data toast.
							if (responDataUrl.equals("") || responDataUrl.length()<=2) {
								handler.sendEmptyMessageDelayed(1, 500);

							} else {
								parseIndexJson(responDataUrl);

							}

						} else if (NO_LOGIN_CODE.equals(errorCode)) {
							handler
									.sendEmptyMessageDelayed(
											NO_LOGIN_WHAT, 500);

						} else {
							handler.sendEmptyMessageDelayed(5, 500);

						}
						
						
					}
				});

	}

	/*-----(网络请求返回的状态码)-----*/
	private final String NO_LOGIN_CODE = "A00003";
	private final String OK = "OK";
	/**
	 * Handler code for a login timeout, separate from codes 1 to 5.
	 */
	private final int NO_LOGIN_WHAT = 6;

	/*-------(handler)--------*/
	private Handler handler = new Handler() {

		// Runs on the main thread where the activity created the handler, so the UI calls below
		// are made there.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			

			case 2:
				// 加载对话框消失
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;

			case 3:
				Toast.makeText(StationSendPiecesIndexActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;

			case 4:

				Toast.makeText(StationSendPiecesIndexActivity.this, "解析数据失败",
						Toast.LENGTH_SHORT).show();

				break;

			case 5:

				Toast.makeText(StationSendPiecesIndexActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;

			case 1:
				Toast.makeText(StationSendPiecesIndexActivity.this, "没有数据",
						Toast.LENGTH_SHORT).show();

				break;
			// Closes the dialog if shown, shows a timeout toast and starts LoginActivity in a new
			// task.
			case NO_LOGIN_WHAT:
				// 加载对话框消失
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(StationSendPiecesIndexActivity.this,
						"登录超时，请重新登录", Toast.LENGTH_SHORT).show();
				ActivityNavigator.startNewTaskActivity(
						StationSendPiecesIndexActivity.this,
						LoginActivity.class);

				break;

			default:
				break;
			}

		}

	};

}
