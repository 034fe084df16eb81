/*
 * Shows a station's composite index as three vertically stacked pages, one each for day, week and
 * month series. onCreate picks and Base64-encodes the station account, builds the pager with three
 * fragments over empty lists, then posts OpenId and the encoded account. A successful reply is
 * split into Day, Week and Month arrays that fill the lists the fragments were created with. The
 * fragments then get the lists again and the pager is refreshed. Other outcomes post a delayed
 * message to the handler, which shows a toast or sends the user to login.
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

public class StationZongHePiecesIndexActivity extends FragmentActivity {

	/**
	 * Also used as the Volley request tag for the index request.
	 */
	private static final String TAG = StationZongHePiecesIndexActivity.class.getName();
	/**
	 * Backing list handed to pagerAdapter; the fragments are added after the adapter is set, so
	 * initViews must call notifyDataSetChanged once they are in.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private StationDayIndexFragment dayFragment;
	private StationMonthIndexFragment monthFragment;
	private StationWeekIndexFragment weekFragment;
	private String openId,stationAccount;
	private int pageType;
	private String account;
	private LoadingDialog loadingDialog;
	private ImageView backButton;
	private TextView titleView;
	private OrientedViewPager viewPager;
	private ContentFragmentAdapter pagerAdapter;
	/**
	 * These three lists are passed to the fragments in initViews and again in setData, and
	 * parseIndexJson appends to them. They are never cleared, so they hold a single response only
	 * because the request is made once, from onCreate.
	 */
	private ArrayList<PaiJianBean> dayList = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> weekList = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> monthList =new ArrayList<PaiJianBean>();
	private String dayJson;
	private String weekJson;
	private String monthJson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_send_pieces_index2);
		// The same stored OpenId is sent with the request to identify the logged-in user.
		openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
		Intent intent = getIntent();
		pageType = intent.getIntExtra("Key", 0);
		account=intent.getStringExtra("Account");
		account=intent.getStringExtra("Account");
		// Key 2 means the station comes from the caller's Account extra; any other value,
		// including a missing extra (defaulting to 0), uses the station account saved in
		// preferences.
		if(pageType == 2){
			stationAccount = account;
		}else{
			stationAccount = SharedPrefsHelper.getString2(this, "station_account", "");
		}
		try {
			// The request carries the account Base64-encoded; trim removes the line break that
			// Base64.DEFAULT appends, so "abc" becomes "YWJj" rather than "YWJj\n". If encoding
			// throws, the raw account is kept.
			stationAccount = Base64.encodeToString(stationAccount.getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loadingDialog = new LoadingDialog(this);
		initViews();
		requestIndexData();
	}

	private void initViews() {
		viewPager = (OrientedViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new ContentFragmentAdapter(getSupportFragmentManager(),fragments);
		viewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
		// A limit of 4 is more than the three pages, so every fragment stays alive while the user
		// swipes.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setPageTransformer(true,new VerticalStackTransformer(getApplicationContext()));
		viewPager.setAdapter(pagerAdapter);
		
		// Each fragment starts over its still-empty list, before the request has returned.
		dayFragment=StationDayIndexFragment.newInstance(dayList,3);
		fragments.add(dayFragment);
		weekFragment=StationWeekIndexFragment.newInstance(weekList,3);
		fragments.add(weekFragment);
		monthFragment=StationMonthIndexFragment.newInstance(monthList,3);
		fragments.add(monthFragment);
		// Needed because the fragments were added to the list after setAdapter.
		pagerAdapter.notifyDataSetChanged();
		
		backButton = (ImageView) findViewById(R.id.img_title_back);
		titleView=(TextView) findViewById(R.id.tv_title);
		titleView.setText("综合指数");
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



	private void requestIndexData() {
		Map<String,String> map = new HashMap<String, String>();
		map.put("OpenId", openId);
		map.put("StationAccount", stationAccount);
		VolleyRequestManager.postString(ApiUrls.stationZongHeUrl, TAG, true,map, new StringRequestListener() {
			
			@Override
			public void requestSuccess(String response) {
				ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
				String code = parsedResponse.getCode();
				String data = parsedResponse.getData();
				if("OK".equals(code)){
					// Only data longer than two characters is parsed; an empty body, "{}" or "[]"
					// counts as no data and leads to message 1, the no-data toast.
					if(!data.equals("")&&data.length()>2){
						StationZongHePiecesIndexActivity.this.parseIndexJson(data);
					}else{
						handler.sendEmptyMessageDelayed(1, 500);
					}
				}else if("A00003".equals(code)){
					// session expired
					handler.sendEmptyMessageDelayed(6, 500);
				} else{
					// Any other code gives message 5, the fetch-failed toast.
					handler.sendEmptyMessageDelayed(5, 500);
				}
			}

			@Override
			public void requestError(VolleyError error) {
				// A network failure gives message 3, the network-error toast.
				handler.sendEmptyMessageDelayed(3, 500);
			}
		});
	}
	/**
	 * Expects an object whose Day, Week and Month entries are JSON arrays (optString returns their
	 * text) of items with Index and Time. A missing entry yields "", which new JSONArray rejects,
	 * jumping to the catch.
	 */
	private void parseIndexJson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			 dayJson = jsonObject.optString("Day");
			 weekJson = jsonObject.optString("Week");
			 monthJson = jsonObject.optString("Month");
			JSONArray dayArray = new JSONArray(dayJson);
			 for(int i=0;i<dayArray.length();i++){
				 JSONObject dayData = dayArray.getJSONObject(i);
				 // An empty Index is stored as "0", so {"Index":"","Time":t} becomes a bean with
				 // index "0"; a missing Index or Time key throws instead.
				 String index = dayData.getString("Index").equals("")?"0":dayData.getString("Index");
				 String date = dayData.getString("Time");
				 PaiJianBean paiJianBean = new PaiJianBean(date, index);
				 dayList.add(paiJianBean);
			 }
			 
			 JSONArray weekArray = new JSONArray(weekJson);
			 for(int i=0;i<weekArray.length();i++){
				 JSONObject weekData = weekArray.getJSONObject(i);
				 String index = weekData.getString("Index").equals("")?"0":weekData.getString("Index");
				 String date = weekData.getString("Time");
				 PaiJianBean paiJianBean = new PaiJianBean(date, index);
				 weekList.add(paiJianBean);
			 }
			 JSONArray monthArray = new JSONArray(monthJson);
			 for(int i=0;i<monthArray.length();i++){
				 JSONObject monthData = monthArray.getJSONObject(i);
				 String index = monthData.getString("Index").equals("")?"0":monthData.getString("Index");
				 String date = monthData.getString("Time");
				 PaiJianBean paiJianBean = new PaiJianBean(date, index);
				 monthList.add(paiJianBean);
			 }
		} catch (JSONException e) {
			// Parsing stops at the failing item, but the lists keep what was added before it and
			// the steps below still run, so the pages can show partial data next to the
			// parse-failed toast.
			handler.sendEmptyMessageDelayed(4, 500);
			e.printStackTrace();
		}
		// Each fragment gets its list again along with its own second argument of 1, 2 or 3.
		dayFragment.setData(dayList,1, 3);
		weekFragment.setData(weekList,2, 3);
		monthFragment.setData(monthList,3, 3);
		pagerAdapter.notifyDataSetChanged();
		// Message 2 closes the loading dialog if it is showing, after the same 500 ms delay as the
		// other messages.
		handler.sendEmptyMessageDelayed(2, 500);
	}
	
	/**
	 * Created as a field on the main thread, so the delayed messages from the request callbacks
	 * are handled there. Codes: 1 no data, 2 close dialog, 3 network error, 4 parse failed, 5
	 * fetch failed, 6 session expired.
	 */
	private Handler  handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(StationZongHePiecesIndexActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				break;
			case 3:
				Toast.makeText(StationZongHePiecesIndexActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(StationZongHePiecesIndexActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(StationZongHePiecesIndexActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(StationZongHePiecesIndexActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
				// This activity is not finished here; the login screen is opened through
				// ActivityNavigator.startNewTaskActivity.
				ActivityNavigator.startNewTaskActivity(StationZongHePiecesIndexActivity.this, LoginActivity.class);
				break;
				
			}
		
		}
		
	};
	
}
