/*
 * Shows a station's reconciliation list. On creation it reads the station account from the
 * launching intent and the OpenId from shared preferences, then posts both to the report-data
 * endpoint and fills a list of express items from the JSON reply. Outcomes such as no data, a
 * server error code, a network failure or an expired login reach the UI as numbered handler
 * messages. Those messages dismiss the loading dialog, show toasts or send the user back to the
 * login screen.
 */
package com.example.diyiproject.activity.stationmaster;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.ConnectShowAdapter;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ApiResponse;
import com.example.diyiproject.model.ExpressItem;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 显示对账的activity*/
public class ConnectShowActivity extends Activity {
	private static final String TAG=ConnectShowActivity.class.getName();
	private ImageView backImage;
	private ListView listView;
	private ConnectShowAdapter adapter;
	/**
	 * Shared with the adapter built in initViews. parseItems clears and refills this same
	 * instance, so the adapter always reads the current rows without being rebuilt.
	 */
	private ArrayList<ExpressItem> items=new ArrayList<>();
	private String openId;
	private String account;
	private LoadingDialog loadingDialog;

	/**
	 * Message codes: 1 dismisses the loading dialog after a parse, 3 network error, 4 no data, 5
	 * shows the server error code carried in msg.obj, and 6 means the login expired and restarts
	 * LoginActivity as a new task. The callback posts most of these with a 500 to 1000 ms delay.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			
			case 2:
				Toast.makeText(ConnectShowActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(ConnectShowActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			
			case 4:
				Toast.makeText(ConnectShowActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
				
			case 5:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String msgErr1=(String) msg.obj;
				Toast.makeText(ConnectShowActivity.this, msgErr1, Toast.LENGTH_SHORT).show();
				break;
				
			case 6:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ConnectShowActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
				ActivityNavigator.startNewTaskActivity(ConnectShowActivity.this, LoginActivity.class);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_show);
		account=getIntent().getStringExtra("Account");
		// initViews must run first, because it sets openId and the adapter that loadConnects and
		// parseItems rely on.
		initViews();
		loadConnects();
	}
	
	private void loadConnects() {
		Map<String,String> params2=new HashMap<>();
		params2.put("OpenId", openId);
		try {
			// The account goes out Base64 encoded, and trim strips the trailing newline that
			// Base64.DEFAULT appends.
			params2.put("StationAccount", Base64.encodeToString(account.getBytes("UTF-8"), Base64.DEFAULT).trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		VolleyRequestManager.postString(ApiUrls.reportDataUrl, TAG, true, params2, new StringRequestListener() {

			@Override
			public void requestSuccess(String result) {
				if (result.equals("")) {
					handler.sendEmptyMessageDelayed(4, 1000);
					return;
				}
				ApiResponse resp=ResponseParser.parseResult(result);
				String status=resp.getStatus();
				String errCode=resp.getErrorCode();
				String dataString=resp.getData();
				// Success needs status "OK" and an empty error code. Error code A00003 means the
				// login has expired (message 6), and any other code is shown verbatim through
				// message 5.
				if ("OK".equals(status)&& "".equals(errCode)) {
					//解析数据
					if (!dataString.equals("")&&dataString.length()>2) {
						parseItems(dataString);
					}else {
						handler.sendEmptyMessage(4);
					}
				}else if("A00003".equals(errCode)){
					handler.sendEmptyMessageDelayed(6, 500);
				}else {
					final Message msg=new Message();
					msg.what=5;
					msg.obj=errCode;
					handler.sendMessageDelayed(msg, 1000);
				}
			}
			
			// Replaces the contents of items with one ExpressItem per array element: name, QTY,
			// two empty strings, then the express code. Missing keys become "" because optString
			// defaults to that. Parse exceptions are swallowed, and message 1 is still sent, so
			// the dialog closes either way.
			private void parseItems(String result) {
				try {
					if (items.size()>0) {
						items.clear();
					}
					JSONArray array=new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object=array.getJSONObject(i);
						String qty=object.optString("QTY")==null?"":object.optString("QTY");
						String expressCode=object.optString("ExpressCode")==null?"":object.optString("ExpressCode");
						String expressName=object.optString("ExpressName")==null?"":object.optString("ExpressName");
						ExpressItem item=new ExpressItem(expressName, qty, "", "", expressCode);
						items.add(item);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				handler.sendEmptyMessageDelayed(1, 1000);
			}

			@Override
			public void requestError(VolleyError error) {
				handler.sendEmptyMessageDelayed(3, 1000);
			}
		});
	}

	private void initViews() {
		loadingDialog=new LoadingDialog(this);
		openId=SharedPrefsHelper.getString2(this, "login_userinfo", "");
		backImage=(ImageView) findViewById(R.id.btn_back_show);
		listView=(ListView) findViewById(R.id.lv_connect_show);
		adapter=new ConnectShowAdapter(this, items);
		listView.setAdapter(adapter);
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConnectShowActivity.this.finish();
			}
		});
	}
}
