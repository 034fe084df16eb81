/*
 * Shows one station's detail screen: the station name from the intent, a user name and balance,
 * the station's box and staff counts, and a menu list. onCreate Base64-encodes the "code" extra,
 * builds the list with an adapter that shares the menus and stationData lists, then sends one GET
 * request. The response fills the header views and stationData whatever its result code; menus are
 * parsed only when the code is "OK" and the user carries a non-trivial Menus string. Errors and an
 * expired login go through the handler, the latter sending the user to LoginActivity.
 */
package com.example.diyiproject.activity.stationexponent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.StationDetailAdapter;
import com.example.diyiproject.bean.MenusBean;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationPiecesIndexDetailActivity extends Activity implements
		View.OnClickListener {

	private ImageView backButton;
	/**
	 * stationCode is the raw "code" extra; encodedCode is its Base64 form used in the request URL.
	 */
	private String loginUserInfo, stationCode, stationName, encodedCode;
	private TextView titleView, statusView, staffView, boxView, moneyView;
	/**
	 * Both lists are given to the adapter in initViews and filled in place, so replacing them
	 * would detach the adapter from new data.
	 */
	private ArrayList<MenusBean> menus = new ArrayList<MenusBean>();
	private ArrayList<String> stationData = new ArrayList<String>();
	private StationDetailAdapter adapter;
	private ListView listView;
	private static final String TAG = StationPiecesIndexDetailActivity.class
			.getName();
	/**
	 * Message codes: 1 no data, 2 dismiss the loading dialog, 3 network error, 4 parse failure, 5
	 * server failure, 6 expired login, which dismisses the dialog and opens LoginActivity as a new
	 * task.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(StationPiecesIndexDetailActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 3:
				Toast.makeText(StationPiecesIndexDetailActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(StationPiecesIndexDetailActivity.this, "解析数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(StationPiecesIndexDetailActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(StationPiecesIndexDetailActivity.this, "登录超时，请重新登录",
						Toast.LENGTH_SHORT).show();
				ActivityNavigator.startNewTaskActivity(
						StationPiecesIndexDetailActivity.this,
						LoginActivity.class);
				break;
			}
		};
	};
	/**
	 * Created first in onCreate, before any request can post message 6.
	 */
	private LoadingDialog loadingDialog;

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	/**
	 * Fills the menu list shared with the adapter. A missing or null "ChildMenus" gives a menu with
	 * no children. A parse failure ends the loop but keeps menus already added.
	 */
	private void parseMenus(String json) {
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// these menus are not listed on this screen
				if (obj.optString("Name").equals("站点设置")
						|| obj.optString("Name").equals("快递查询")
						|| obj.optString("Name").equals("管理指数")) {
					// Matching is on the exact name string.
					continue;
				}
				String name = obj.optString("Name") == null ? "" : obj
						.optString("Name");
				String child = obj.optString("ChildMenus") == null ? "" : obj
						.optString("ChildMenus");
				JSONArray childArray = child.equals("") || child.equals("null") ? new JSONArray()
						: new JSONArray(child);
				List<String> childList = new ArrayList<String>();
				// Only each child's Name is kept, in server order.
				for (int j = 0; j < childArray.length(); j++) {
					JSONObject o = childArray.getJSONObject(j);
					childList.add(o.optString("Name") == null ? "" : o
							.optString("Name"));
				}
				MenusBean menusBean = new MenusBean(childList, name);
				menus.add(menusBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called even after a parse failure, so menus added before it still show.
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		statusView = (TextView) findViewById(R.id.tv_status);
		staffView = (TextView) findViewById(R.id.tv_empolyqty);
		boxView = (TextView) findViewById(R.id.tv_box_qty);
		moneyView = (TextView) findViewById(R.id.tv_money);
		statusView.setText(stationName);
		backButton = (ImageView) findViewById(R.id.img_title_back);
		listView = (ListView) findViewById(R.id.lv_station_detail);
		// The adapter also receives the raw station code alongside the shared lists.
		adapter = new StationDetailAdapter(menus,
				StationPiecesIndexDetailActivity.this, stationCode, stationData);
		listView.setAdapter(adapter);
	}

	private void requestDetail() {
		// Builds the GET query from the saved login value followed by the encoded station account.
		String url = ApiUrls.stationInfoUrl + loginUserInfo
				+ "&stationAccount=" + encodedCode;
		VolleyRequestManager.getString(url, TAG,
				new StringRequestListener() {

					@Override
					public void requestError(VolleyError error) {
						handler.sendEmptyMessageDelayed(3, 1000);
					}

					@Override
					public void requestSuccess(String response) {
						ParsedResponse parsedResponse = ResponseParser
								.parseMessage(response);
						String code = parsedResponse.getCode();
						String msg = parsedResponse.getData();
						// Stays null if parsing fails before UserInfo is read, which skips menu
						// parsing below.
						String menuJson = null;
						JSONObject jsonObject;
						// Parsing runs before the code check, so the header views are filled
						// whenever the data parses, even on a non-OK code.
						try {
							jsonObject = new JSONObject(msg);
							String station = jsonObject
									.optString("StationInfo");
							String user = jsonObject.optString("UserInfo");
							String data = jsonObject.optString("StationData");
							JSONArray dataArray = new JSONArray(data);
							for (int i = 0; i < dataArray.length(); i++) {
								// optInt turns a missing or non-numeric entry into 0, stored as
								// the string "0".
								stationData.add(dataArray.optInt(i) + "");
							}
							String username = "";
							// A JSON null UserInfo comes back from optString as the string "null";
							// the title and balance then both show the placeholder and no menus
							// load.
							if (user.equals("null")) {
								username = "暂无";
								moneyView.setText(username);
								menuJson = "";
							} else {
								JSONObject userobject = new JSONObject(user);
								username = userobject.optString("Name");
								String money = userobject.optString("Money");
								menuJson = userobject.optString("Menus");
								moneyView.setText(money + "元");
							}
							
							// If StationInfo is not an object, the JSONException leaves the title,
							// box and staff views unchanged.
							JSONObject object = new JSONObject(station);
							String boxqty = object.optString("SmartBoxQty");
							String empolyqty = object
									.optString("EmployeeQty");
							titleView.setText(username);
							boxView.setText(boxqty + "组");
							staffView.setText(empolyqty + "人");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if ("OK".equals(code)) {
							// More than two characters are required, so "[]" loads no menus.
							if (menuJson != null && !menuJson.equals("")
									&& menuJson.length() > 2
									&& !menuJson.equals("null")) {
								parseMenus(menuJson);
							}
						} else if ("A00003".equals(code)) {
							// login session expired
							handler.sendEmptyMessageDelayed(6, 500);
						}
						else {
							// Other codes show the failure toast after one second.
							handler.sendEmptyMessageDelayed(5, 1000);
						}
					}
				}, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_pieces_index_detail);
		loadingDialog = new LoadingDialog(this);
		Intent intent = getIntent();
		stationName = intent.getStringExtra("name");
		stationCode = intent.getStringExtra("code");
		// the server expects the station code Base64-encoded
		try {
			// trim drops the trailing line break Base64.DEFAULT adds, which would otherwise end up
			// inside the URL.
			encodedCode = Base64
					.encodeToString(stationCode.getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loginUserInfo = SharedPrefsHelper.getString2(this, "login_userinfo", "");
		// initViews must run before requestDetail, because the response callback writes to the
		// views and the adapter lists it sets up.
		initViews();
		requestDetail();
		bindListeners();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		switch (v.getId()) {
		case R.id.img_title_back:
			finish();
			break;
		}
	}
}
