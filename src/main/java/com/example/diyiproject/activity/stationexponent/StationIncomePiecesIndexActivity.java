/*
 * Shows a station's income index as three vertically stacked pages for day, week and month series.
 * onCreate takes the station account from the intent when "Key" is 2 and from saved preferences
 * otherwise, Base64-encodes it, builds the pager with fragments around empty lists, then posts the
 * request. A successful response is split into three lists that the fragments already hold; each
 * fragment then gets setData and the adapter is refreshed. Every outcome is reported through the
 * handler after a short delay, so toasts, dialog changes and navigation run on the main thread.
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
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.viewpager.transformer.OrientedViewPager;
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

public class StationIncomePiecesIndexActivity extends FragmentActivity {
	private ImageView backButton;
	private TextView titleView;
	/**
	 * loginUserInfo is the saved login value sent as OpenId; stationAccount holds the Base64 form
	 * once onCreate finishes; the three Json strings keep the raw per-period arrays from the last
	 * parse.
	 */
	private String loginUserInfo, stationAccount, weekJson, dayJson, monthJson,
			account;
	private ContentFragmentAdapter pagerAdapter;
	private OrientedViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Each list is handed to its fragment in initViews and later filled in place by parseData,
	 * which appends without clearing.
	 */
	private ArrayList<PaiJianBean> dayItems = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> weekItems = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> monthItems = new ArrayList<PaiJianBean>();
	private StationDayIndexFragment dayFragment;
	private StationWeekIndexFragment weekFragment;
	private StationMonthIndexFragment monthFragment;
	/**
	 * The "Key" intent extra; only the value 2 makes the "Account" extra the station account.
	 */
	private int sourceType;
	private LoadingDialog loadingDialog;
	private static final String TAG = StationIncomePiecesIndexActivity.class
			.getName();
	/**
	 * Message codes: 1 no data, 2 dismiss the loading dialog, 3 network error, 4 parse failure, 5
	 * server failure, 6 expired login, which also dismisses the dialog and opens LoginActivity as
	 * a new task.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(StationIncomePiecesIndexActivity.this, "没有数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 3:
				Toast.makeText(StationIncomePiecesIndexActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(StationIncomePiecesIndexActivity.this, "解析数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(StationIncomePiecesIndexActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(StationIncomePiecesIndexActivity.this, "登录超时，请重新登录",
						Toast.LENGTH_SHORT).show();
				ActivityNavigator.startNewTaskActivity(
						StationIncomePiecesIndexActivity.this,
						LoginActivity.class);
				break;
			}
		};
	};

	/**
	 * Expects an object whose "Day", "Week" and "Month" values are arrays of {Index, Time}
	 * objects; an entry {"Index":"","Time":"t"} becomes a bean with index "0".
	 */
	private void parseData(String json) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			dayJson = jsonObject.optString("Day");
			weekJson = jsonObject.optString("Week");
			monthJson = jsonObject.optString("Month");
			// optString gives "" for a missing key, and new JSONArray("") throws, so that period
			// and every period after it stay unparsed.
			JSONArray dayArray = new JSONArray(dayJson);
			for (int i = 0; i < dayArray.length(); i++) {
				JSONObject obj = dayArray.getJSONObject(i);
				String indexRate = obj.getString("Index").equals("") ? "0" : obj
						.getString("Index");
				String date = obj.getString("Time");
				PaiJianBean modelIndex = new PaiJianBean(date, indexRate);
				dayItems.add(modelIndex);
			}

			JSONArray weekArray = new JSONArray(weekJson);
			for (int i = 0; i < weekArray.length(); i++) {
				JSONObject obj = weekArray.getJSONObject(i);
				String indexRate = obj.getString("Index").equals("") ? "0" : obj
						.getString("Index");
				String date = obj.getString("Time");
				PaiJianBean modelIndex = new PaiJianBean(date, indexRate);
				weekItems.add(modelIndex);
			}

			JSONArray monthArray = new JSONArray(monthJson);
			for (int i = 0; i < monthArray.length(); i++) {
				JSONObject obj = monthArray.getJSONObject(i);
				String indexRate = obj.getString("Index").equals("") ? "0" : obj
						.getString("Index");
				String date = obj.getString("Time");
				PaiJianBean modelIndex = new PaiJianBean(date, indexRate);
				monthItems.add(modelIndex);
			}

		} catch (JSONException e) {
			// Items parsed before the failure are kept, and the code below still hands them to the
			// fragments.
			handler.sendEmptyMessageDelayed(4, 500);
			e.printStackTrace();
		}
		// Runs on success and on parse failure alike; the second argument is 1, 2 or 3 in page
		// order, and the last matches the 2 given to newInstance.
		dayFragment.setData(dayItems, 1, 2);
		weekFragment.setData(weekItems, 2, 2);
		monthFragment.setData(monthItems, 3, 2);
		pagerAdapter.notifyDataSetChanged();
		// The dialog closes through message 2, about 500 ms after the pages are refreshed.
		handler.sendEmptyMessageDelayed(2, 500);
	}

	private void initViews() {
		viewPager = (OrientedViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new ContentFragmentAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
		// A limit of 4 is above the three pages, so no page is destroyed while scrolling.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setPageTransformer(true, new VerticalStackTransformer(
				getApplicationContext()));

		viewPager.setAdapter(pagerAdapter);

		// Fragments wrap the still-empty lists; parseData fills those same list objects later.
		dayFragment = StationDayIndexFragment.newInstance(dayItems, 2);
		fragments.add(dayFragment);
		weekFragment = StationWeekIndexFragment.newInstance(weekItems, 2);
		fragments.add(weekFragment);
		monthFragment = StationMonthIndexFragment.newInstance(monthItems, 2);
		fragments.add(monthFragment);
		pagerAdapter.notifyDataSetChanged();

		backButton = (ImageView) findViewById(R.id.img_title_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("收入指数");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Posts OpenId and the Base64 StationAccount as form parameters.
	 */
	private void requestData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("OpenId", loginUserInfo);
		params.put("StationAccount", stationAccount);
		VolleyRequestManager.postString(ApiUrls.stationShouRuUrl, TAG, true, params,
				new StringRequestListener() {

					@Override
					public void requestError(VolleyError error) {
						handler.sendEmptyMessageDelayed(3, 500);
					}

					@Override
					public void requestSuccess(String response) {
						ParsedResponse result = ResponseParser
								.parseMessage(response);
						String code = result.getCode();
						String msg = result.getData();
						if ("OK".equals(code)) {
							// Data of two characters or fewer, such as "[]" or "{}", counts as no
							// data.
							if (!msg.equals("") && msg.length() > 2) {
								parseData(msg);
							} else {
								handler.sendEmptyMessageDelayed(1, 500);
								return;
							}
						} else if ("A00003".equals(code)) {
							// login session expired
							handler.sendEmptyMessageDelayed(6, 500);
						} else {
							// Any code other than "OK" or "A00003" shows the generic failure
							// toast.
							handler.sendEmptyMessageDelayed(5, 500);
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_send_pieces_index2);
		loginUserInfo = SharedPrefsHelper.getString2(this, "login_userinfo", "");

		Intent intent = getIntent();
		// The default 0 selects the saved station account.
		sourceType = intent.getIntExtra("Key", 0);
		account = intent.getStringExtra("Account");
		account = intent.getStringExtra("Account");
		if (sourceType == 2) {
			stationAccount = account;
		} else {
			stationAccount = SharedPrefsHelper.getString2(this,
					"station_account", "");
		}
		// the server expects the station account Base64-encoded
		try {
			// trim removes the line break that Base64.DEFAULT appends to its output.
			stationAccount = Base64
					.encodeToString(stationAccount.getBytes("UTF-8"),
							Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The dialog must exist before requestData, since handler messages 2 and 6 call isShowing
		// on it.
		loadingDialog = new LoadingDialog(this);
		initViews();
		requestData();
	}
}
