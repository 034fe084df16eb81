/*
 * Looks up tracking records for one express number passed in the intent extra "num" and lists
 * them. onCreate Base64-encodes the number, reads the encoded OpenId that LoginActivity saved,
 * binds the adapter to the shared list, then calls loadExpressInfo to post both values. The reply
 * status picks the path: "OK" with data is parsed into beans added to the list, "A00003" sends the
 * user back to login, and other statuses or network errors become handler codes. Each of those
 * codes closes the dialog and shows a message.
 */
package com.example.diyiproject.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.adapter.ExpressInfoAdapter;
import com.example.diyiproject.bean.ExpressInfoBean;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagePlatformActivity extends AppCompatActivity {

	private ListView expressListView;
	private String openId;
	private ImageView backButton;
	// 加载Dialog
	private LoadingDialog loadingDialog;
	/**
	 * The adapter receives this same list, so parseExpressData appends to it in place and then
	 * notifies the adapter.
	 */
	private ArrayList<ExpressInfoBean> expressList = new ArrayList<ExpressInfoBean>();
	private ExpressInfoAdapter expressAdapter;
	private String expressNum;

	/**
	 * Message codes: 200 only closes the dialog, 3 is a network error, 4 is an empty result, 5 is
	 * any other server status, and 6 is an expired login.
	 */
	private Handler handler = new Handler() {
		@Override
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
					Toast.makeText(MessagePlatformActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(MessagePlatformActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(MessagePlatformActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(MessagePlatformActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(MessagePlatformActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
					//登录超时,跳转到登录页面
					ActivityNavigator.startActivity(MessagePlatformActivity.this, LoginActivity.class);
					break;
				default:
					break;
			}
		}
	};

	// 解析数据
	private void parseExpressData(String result) {
		try {
			// The result must be a JSON array of objects, each becoming one bean. If an item fails
			// to parse, items added before it stay in the list but the adapter is not notified.
			JSONArray arry = new JSONArray(result);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject job = arry.getJSONObject(i);
				String expressno = job.optString("expressno") == null ? "" : job.optString("expressno");
				String expressname = job.optString("expressname") == null ? "" : job.optString("expressname");
				String daofuprice = job.optString("daofuprice") == null ? "" : job.optString("daofuprice");
				String daifuprice = job.optString("daifuprice") == null ? "" : job.optString("daifuprice");
				String diandantime = job.optString("diandantime") == null ? "" : job.optString("diandantime");
				String diandanuser = job.optString("diandanuser") == null ? "" : job.optString("diandanuser");
				String phonenumber = job.optString("phonenumber") == null ? "" : job.optString("phonenumber");
				String signingtime = job.optString("signingtime") == null ? "" : job.optString("signingtime");
				String signinguser = job.optString("signinguser") == null ? "" : job.optString("signinguser");
				String smstatus = job.optString("smstatus") == null ? "" : job.optString("smstatus");
				// For these two fields a JSON null, read back as the text "null", becomes an empty
				// string.
				String huohao = "null".equals(job.optString("huohao")) ? "" : job.optString("huohao");
				String stationname = "null".equals(job.optString("stationname")) ? "" : job.optString("stationname");
				String signingkind = job.optString("signingkind") == null ? "" : job.optString("signingkind");
				String homeway = job.optString("homeway") == null ? "" : job.optString("homeway");
				String distributeway = job.optString("distributeway") == null ? "" : job.optString("distributeway");
				String content = job.optString("content") == null ? "" : job.optString("content");
				String way = job.optString("way") == null ? "" : job.optString("way");
				String code = job.optString("code") == null ? "" : job.optString("code");

				ExpressInfoBean expressBean = new ExpressInfoBean(expressname, expressno, daofuprice, daifuprice, stationname,
						distributeway, phonenumber, signingkind, huohao, homeway, smstatus, signingtime, signinguser,
						diandantime, diandanuser, content, "", way, code);
				expressList.add(expressBean);

			}

			if (expressAdapter != null) {
				expressAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Posted one second later whatever the parse result, so the dialog always closes on this
		// path.
		handler.sendEmptyMessageDelayed(200, 1000);
	}

	// 加载快递信息数据
	private void loadExpressInfo() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("ExpressNum", expressNum);
		params.put("OpenId", openId);
		// The OpenId comes from login_userinfo and the ExpressNum was encoded in onCreate; the
		// request carries the tag "MessagePlatformActivity".
		VolleyRequestManager.postString(ApiUrls.waybillMessageUrl, "MessagePlatformActivity",true, params,new StringRequestListener() {
			@Override
			public void requestError(VolleyError error) {
				handler.sendEmptyMessageDelayed(3, 1000);
			}

			@Override
			public void requestSuccess(String response) {


				ParsedResponse parsedResponse=ResponseParser.parseMessage(response);
				final String status=parsedResponse.getCode();
				final String data=parsedResponse.getData();

				if("OK".equals(status)){
					// A length above 2 rules out both "" and "[]"; for example, "[]" has length 2
					// and shows "no data".
					if (!data.equals("")&&data.length()>2) {
						parseExpressData(data);
					}else{
						handler.sendEmptyMessage(4);
					}
				}else if("A00003".equals(status)){
					// "A00003" means the login has expired; the redirect is posted after 500 ms.
					handler.sendEmptyMessageDelayed(6, 500);
				}else {
					handler.sendEmptyMessageDelayed(5, 1000);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_platform);
		loadingDialog = new LoadingDialog(this);
		// The extra "num" is required: a null value makes getBytes throw a NullPointerException,
		// which the catch below does not handle.
		expressNum = this.getIntent().getStringExtra("num");
		try {
			// DEFAULT flags add a trailing newline, and the encoded text is what the request
			// sends.
			expressNum = Base64.encodeToString(expressNum.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		expressListView = (ListView) this.findViewById(R.id.lv_expressInfo);
		// This is empty if no login has saved it, and it is then sent as is.
		openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
		backButton = (ImageView) this.findViewById(R.id.btn_back);
		expressAdapter = new ExpressInfoAdapter(expressList, this, "MessagePlatformActivity",1);
		expressListView.setAdapter(expressAdapter);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadExpressInfo();
	}
}
