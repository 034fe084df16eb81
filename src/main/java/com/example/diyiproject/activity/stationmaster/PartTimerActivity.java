/*
 * Shows the station's employees in a list with a full-time tab and a part-time tab, and opens the
 * matching add screen. Loading goes from loadPartTimers, which posts the stored open id, the
 * Base64 station account and the selected type code, to a callback that either fills the shared
 * partTimers list through parsePartTimers or posts a status code to the Handler. The Handler
 * dismisses the loading dialog and shows a toast, or sends the user to the login screen. initViews
 * must run before any load because it creates the dialog and the adapter.
 */
package com.example.diyiproject.activity.stationmaster;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.PartTimerAdapter;
import com.example.diyiproject.bean.PartTimerBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兼职人员界面
 *
 */
public class PartTimerActivity extends Activity implements View.OnClickListener {

	private TextView addButton;
	private TextView blackNameTab;
	private TextView whiteNameTab;
	private View whiteLine;
	private View blackLine;
	private LinearLayout blackSelectLayout;
	private LinearLayout whiteSelectLayout;
	private ImageView blackIcon;
	private ImageView whiteIcon;
	private TextView selectText;
	private ListView listView;
	private ImageView backIcon;
	private LoadingDialog loadingDialog;
	private PartTimerAdapter adapter;

	/**
	 * Selected tab, 0 for full-time and 1 for part-time; onClick reads it to pick the add screen,
	 * and only the tab clicks change it.
	 */
	private int workType = 0;

	/**
	 * After initViews or a tab click this holds the Base64 form of "0" or "1", e.g. "0" becomes
	 * "MA==\n" because Base64.DEFAULT appends a line break; the plain value is held only long
	 * enough to hand it to a new adapter.
	 */
	private String workTypeCode = "0";

	/**
	 * One list object is passed to every adapter this screen creates, so refilling it in place and
	 * notifying is enough to redraw.
	 */
	private ArrayList<PartTimerBean> partTimers = new ArrayList<PartTimerBean>();

	/**
	 * Runs on the main thread so the network callbacks can report outcomes by message code; every
	 * case first dismisses the loading dialog if it is showing.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PartTimerActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PartTimerActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PartTimerActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PartTimerActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
				break;

			case 6:
				//登录超时
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PartTimerActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
				// Opens the login screen as a new task.
				ActivityNavigator.startNewTaskActivity(PartTimerActivity.this, LoginActivity.class);
				break;
			}
		};
	};

	/**
	 * Shows the loading dialog, then sends the request asynchronously; the dialog is dismissed
	 * later by whichever Handler message the callback posts.
	 */
	private void loadPartTimers() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		String openId = "";
		openId = SharedPrefsHelper.getString2(PartTimerActivity.this, "login_userinfo", "");

		String stationAccount = null;
		try {
			stationAccount = SharedPrefsHelper.getString2(this, "station_account", "");
			// The station account is sent Base64-encoded, while the open id on the line above is
			// sent exactly as stored.
			stationAccount = Base64.encodeToString(stationAccount.getBytes("UTF-8"), Base64.DEFAULT);

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("OpenId", openId);
		params.put("StationAccount", stationAccount);
		params.put("WorkType", workTypeCode);

		// Posts to the employee list endpoint, tagged with this screen's name.
		VolleyRequestManager.postString(ApiUrls.getEmployeeUrl, "PartTimerActivity", true, params,
				new StringRequestListener() {

					@Override
					public void requestSuccess(String msg) {
						ParsedResponse parsedResponse = ResponseParser.parseMessage(msg);
						String code = parsedResponse.getCode();
						String responseMsg = parsedResponse.getData();
						// "OK" means the data field holds the JSON array; "A00003" is treated as a
						// login timeout, posted after 500 ms; any other code shows the "no data"
						// toast.
						if ("OK".equals(code)) {
							parsePartTimers(responseMsg);
						} else if ("A00003".equals(code)) {
							handler.sendEmptyMessageDelayed(6, 500);
						} else {
							handler.sendEmptyMessage(4);
						}
					}

					@Override
					public void requestError(VolleyError error) {
						// A transport failure is reported one second later through message 3.
						handler.sendEmptyMessageDelayed(3, 1000);
					}

				});

	}

	private void parsePartTimers(String msg) {
		// Clearing first makes each load replace the list instead of appending; if parsing throws
		// partway through, the entries added before the bad element stay in the list.
		partTimers.clear();
		try {
			JSONArray jsonArray = new JSONArray(msg);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				// optString returns an empty string for a missing key, so each field falls back to
				// "".
				String name = (object.optString("Name") == null ? "" : object.optString("Name"));
				String phone = (object.optString("Phone") == null ? "" : object.optString("Phone"));
				String sex = (object.optString("Sex") == null ? "" : object.optString("Sex"));
				String workType = (object.optString("WorkType") == null ? "" : object.optString("WorkType"));
				String id = (object.optString("Id") == null ? "" : object.optString("Id"));
				String hireDate = (object.optString("HireDate") == null ? "" : "" + object.optString("HireDate"));
				String remarks = (object.optString("Remarks") == null ? "" : object.optString("Remarks"));
				String age = object.optString("Age") == null ? "" : object.optString("Age");
				PartTimerBean bean = new PartTimerBean(sex, name, phone, id, workType, remarks,age, hireDate);
				partTimers.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Message 200 only dismisses the loading dialog; the adapter is refreshed directly on the
		// next line.
		handler.sendEmptyMessageAtTime(200, 500);
		adapter.notifyDataSetChanged();
	}

	private void bindListeners() {
		addButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		blackSelectLayout.setOnClickListener(this);
		whiteSelectLayout.setOnClickListener(this);
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		addButton = (TextView) findViewById(R.id.tv_add);
		blackNameTab = (TextView) findViewById(R.id.tv_black_name_list);
		whiteNameTab = (TextView) findViewById(R.id.tv_white_name_list);
		whiteLine = findViewById(R.id.v_white_line);
		blackLine = findViewById(R.id.v_black_line);
		// The full-time tab is the starting state, so the part-time underline starts hidden.
		blackLine.setVisibility(View.INVISIBLE);
		blackIcon = (ImageView) findViewById(R.id.iv_black_icon);
		whiteIcon = (ImageView) findViewById(R.id.iv_white_icon);
		blackSelectLayout = (LinearLayout) findViewById(R.id.ll_black_select);
		whiteSelectLayout = (LinearLayout) findViewById(R.id.ll_white_select);
		selectText = (TextView) findViewById(R.id.tv_select);
		listView = (ListView) findViewById(R.id.lv_part_timer_show);
		backIcon = (ImageView) findViewById(R.id.iv_back);

		// The adapter receives the plain "0", and only afterwards is the field encoded for the
		// requests.
		adapter = new PartTimerAdapter(this, partTimers, workTypeCode);
		listView.setAdapter(adapter);
		try {
			workTypeCode = Base64.encodeToString(workTypeCode.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.tv_add:// 添加
			if (workType == 0) {
				// 全职添加
				ActivityNavigator.startActivity(this, FullTimerAddActivity.class);
			} else if (1 == workType) {
				// 兼职添加
				ActivityNavigator.startActivity(this, PartTimerAddActivity.class);
			}
			break;
		// Switches to the full-time tab, restyles both tabs, rebuilds the adapter and reloads.
		case R.id.ll_white_select:// 选择全职
			workType = 0;
			blackLine.setVisibility(View.INVISIBLE);
			whiteLine.setVisibility(View.VISIBLE);
			blackNameTab.setTextColor(Color.parseColor("#8493A8"));
			whiteNameTab.setTextColor(Color.parseColor("#4E8BED"));
			blackIcon.setImageResource(R.drawable.part_people);
			whiteIcon.setImageResource(R.drawable.full_people_light);
			selectText.setText("全职人员");
			// Resetting to the plain digit before encoding means repeated clicks encode "0" once,
			// rather than encoding an already encoded value.
			workTypeCode = "0";
			// A new adapter is needed because the type code is given only to its constructor; it
			// still wraps the same partTimers list.
			adapter = new PartTimerAdapter(this, partTimers, workTypeCode);
			listView.setAdapter(adapter);
			try {
				workTypeCode = Base64.encodeToString(workTypeCode.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			loadPartTimers();
			break;
		// Part-time counterpart of the case above, using code "1".
		case R.id.ll_black_select:// 选择兼职
			workType = 1;
			blackLine.setVisibility(View.VISIBLE);
			whiteLine.setVisibility(View.INVISIBLE);
			blackNameTab.setTextColor(Color.parseColor("#4E8BED"));
			whiteNameTab.setTextColor(Color.parseColor("#8493A8"));
			blackIcon.setImageResource(R.drawable.part_people_light);
			whiteIcon.setImageResource(R.drawable.full_people);
			selectText.setText("兼职人员");
			workTypeCode = "1";
			adapter = new PartTimerAdapter(this, partTimers, workTypeCode);
			listView.setAdapter(adapter);
			try {
				workTypeCode = Base64.encodeToString(workTypeCode.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			loadPartTimers();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_timer);
		initViews();
		bindListeners();
		// Loads the full-time list on first show; this must follow initViews, which creates the
		// dialog and adapter used here.
		loadPartTimers();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads whenever the activity comes back after being stopped, such as on return from an
		// add screen, so the list shows any new employee.
		loadPartTimers();
	}
}
