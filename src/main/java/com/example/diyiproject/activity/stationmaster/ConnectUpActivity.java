/*
 * Lets a station master review and correct per-courier parcel counts. onCreate reads a mode number
 * and code from the intent. loadStation then looks up the user's station by OpenId, and only when
 * that reply supplies stationAccount does loadItems fetch the report rows and build the adapter.
 * Tapping the title toggles an editable mode in the adapter; in that mode the commit button asks
 * for confirmation, uploads add/remove differences as Base64 JSON and reloads the rows on success.
 * Network outcomes reach the UI as numbered handler messages, and the submitting flag blocks a
 * second upload until a result or a cancel clears it.
 */
package com.example.diyiproject.activity.stationmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.ConnectUpAdapter;
import com.example.diyiproject.bean.CompanyCommit;
import com.example.diyiproject.bean.ExpressStation;
import com.example.diyiproject.bean.StationBean;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ApiResponse;
import com.example.diyiproject.model.ExpressItem;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 站长对账界面*/
public class ConnectUpActivity extends Activity implements View.OnClickListener {
	private static final String TAG=ConnectUpActivity.class.getName();
	private Button commitButton;
	private TextView titleEdit;
	private Button detailButton;
	private ListView listView;
	/**
	 * Mirrors the adapter's editable state. It only changes when an adapter exists, and the commit
	 * button does nothing unless it is true.
	 */
	private boolean editMode=false;
	/**
	 * Filled by loadStation from the station lookup. loadItems and the upload both encode it, so
	 * they depend on that reply having arrived.
	 */
	private String stationAccount;

	private ExpressStation expressStation;
	private String encodedAccount;
	private int type;
	private LoadingDialog loadingDialog;
	private ConnectUpAdapter adapter;
	/**
	 * Prevents double submission. It is set when commit is pressed in edit mode and cleared by the
	 * dialog's cancel button, by handler messages 1, 2, 3, 4 and 8, and by the error paths of the
	 * network callbacks.
	 */
	private boolean submitting=false;
	private String openId;
	private String account;
	private String code;
	private ArrayList<ExpressItem> items=new ArrayList<>();
	/**
	 * Codes: 1 ends a load, 3 network error, 4 no data, 5 toast with msg.obj as text, 8 upload
	 * succeeded, 10 login expired (restarts LoginActivity as a new task). Several of these also
	 * dismiss the loading dialog and clear submitting, which unblocks the commit button.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				submitting=false;
				break;
			
			case 2:
				submitting=false;
				Toast.makeText(ConnectUpActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				submitting=false;
				Toast.makeText(ConnectUpActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			
			case 4:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				submitting=false;
				Toast.makeText(ConnectUpActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
				
			case 5:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String msgErr1=(String) msg.obj;
				Toast.makeText(ConnectUpActivity.this, msgErr1, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(ConnectUpActivity.this, "删除数据成功", Toast.LENGTH_SHORT).show();
				break;
				
			case 7:
				Toast.makeText(ConnectUpActivity.this, "删除数据失败", Toast.LENGTH_SHORT).show();
				break;
				
			case 8:
				submitting=false;
				Toast.makeText(ConnectUpActivity.this, "提交数据成功", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(ConnectUpActivity.this, "提交数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ConnectUpActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
				ActivityNavigator.startNewTaskActivity(ConnectUpActivity.this, LoginActivity.class);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connectup_layout);
		titleEdit=(TextView) findViewById(R.id.tv_title_edit);
		Intent intent = getIntent();
		// num selects the mode. 3 takes the account from an ExpressStation extra and shows the
		// edit label; 1 encodes the code extra and hides the edit label. 2, or any other value,
		// leaves the label as the layout defines it.
		type = intent.getIntExtra("num", 0);
		code=intent.getStringExtra("code");
		if (type==3) {
			expressStation=(ExpressStation) intent.getSerializableExtra("ExpressStation");
			try {
				titleEdit.setVisibility(View.VISIBLE);
				encodedAccount=Base64.encodeToString(expressStation.getAccount().getBytes("UTF-8"), Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if(type==2){
			
		}else if(type==1){
			try {
				titleEdit.setVisibility(View.INVISIBLE);
				encodedAccount=Base64.encodeToString(code.getBytes("UTF-8"), Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// initViews must come before refresh, because the load callbacks use the list view and
		// loading dialog it creates.
		initViews();
		refresh();
		setupExtras();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back finishes the activity. Returning false reports every key, back included, as not
		// consumed.
		return false;
	}

	public void setupExtras() {}
	/**
	 * No adapter is created here; the first parsed reply in loadItems creates it. Until rows have
	 * loaded, the edit toggle therefore has no effect.
	 */
	public void initViews() {
		account=SharedPrefsHelper.getString2(this, "login_userinfo", "");
		loadingDialog=new LoadingDialog(this);
		titleEdit.setOnClickListener(this);
		listView=(ListView) findViewById(R.id.lv_connect);
		commitButton=(Button) findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(this);
		detailButton=(Button) findViewById(R.id.btn_detail);
		findViewById(R.id.btn_back).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
	
	public void refresh(){
		loadStation();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_title_edit:
				// Leaving edit mode switches the adapter back to read-only and gives commit the
				// pressed-style background. Entering it does the reverse and relabels the title as
				// cancel.
				if (editMode) {
					// 点击完成结束编辑
					titleEdit.setText("编辑");
					if (adapter!=null) {
						adapter.setEditable(false);
						commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
						editMode=false;
						adapter.notifyDataSetChanged();
					}
				}else {
					titleEdit.setText("取消");
					if (adapter!=null) {
						adapter.setEditable(true);
						commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape));
						editMode=true;
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.btn_commit:
				if (submitting) {
					return;
				}
				// Commit acts only in edit mode. Resetting focusedPosition and invalidating the
				// list redraws every row without a focused input before the confirmation dialog
				// appears.
				if (editMode) {
					submitting=true;
					adapter.focusedPosition=-1;
					adapter.notifyDataSetInvalidated();
					//提交修改后的数据
					showSubmitDialog();
				}
				break;
			case R.id.btn_detail:
				break;
			default:
				break;
		}
	}

	private void showSubmitDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		// Not cancelable, so the only way out is through the two buttons. The negative one clears
		// submitting so commit works again.
		builder.setCancelable(false);
		builder.setTitle("确定提交数据吗？").
		setPositiveButton("确定", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						//上传修改后的item
						String datString="[";
						//构建json
						Gson gson=new Gson();
						for (int i=0;i<items.size();i++) {
							if (!"".equals(items.get(i).getAddValue())||!"".equals(items.get(i).getRemoveValue())) {
								//快件数量
								int qty1=0;
								if (!"".equals(items.get(i).getAddValue())) {
									qty1=Integer.valueOf(items.get(i).getAddValue());
								}
								int qty2=0;
								if (!"".equals(items.get(i).getRemoveValue())) {
									qty2=Integer.valueOf(items.get(i).getRemoveValue());
								}
								// An item whose removal exceeds its total is skipped; otherwise
								// add minus remove is sent. Example: add 5, remove 2, total 10
								// sends "3". Remove 12 with total 10 sends nothing for that item,
								// and add 4 alone sends "4".
								int canQty=Integer.valueOf(items.get(i).getTotal());
								if (qty2>0) {
									if ((qty2-canQty)>0) {
										continue;
									}
								}
								String mu=""+(qty1-qty2);
								CompanyCommit companyCommit=new CompanyCommit(mu, items.get(i).getExpressCode());
								datString+=gson.toJson(companyCommit)+",";
							}
						}
						// Drops the trailing comma left by the last entry, so "[{..},{..},"
						// becomes "[{..},{..}" and then gets "]". With no entries the string is
						// still "[" and ends as "[]".
						datString=datString.contains(",")?datString.substring(0, datString.length()-1):datString;
						datString+="]";
						Map<String,String> params2=new HashMap<>();
						params2.put("OpenId", openId);
						try {
							// The station account and the JSON text are both sent Base64 encoded,
							// while OpenId goes in plain text.
							params2.put("StationAccount", Base64.encodeToString(stationAccount.getBytes("UTF-8"), Base64.DEFAULT));
							params2.put("Data", Base64.encodeToString(datString.getBytes("UTF-8"), Base64.DEFAULT));
						} catch (Exception e) {
							e.printStackTrace();
						}
						VolleyRequestManager.postString(ApiUrls.stationDataReportUrl, TAG, true, params2, new StringRequestListener() {

							@Override
							public void requestSuccess(String result) {
								if (result.equals("")) {
									handler.sendEmptyMessageDelayed(4, 1000);
								}
								ApiResponse resp=ResponseParser.parseResult(result);
								String status=resp.getStatus();
								String errCode=resp.getErrorCode();
								String dataString=resp.getData();
								// On success the list is emptied and reloaded so it shows the
								// counts as they stand after the upload. A00003 means the login
								// expired, and any other error code is shown through message 5.
								if ("OK".equals(status)&& "".equals(errCode)) {
									handler.sendEmptyMessageDelayed(8, 1000);
									//加载数据
									items.clear();
									loadItems();
								}else if("A00003".equals(errCode)){
									handler.sendEmptyMessageDelayed(10, 500);
								}else {
									submitting=false;
									final Message msg=new Message();
									msg.what=5;
									msg.obj=errCode;
									handler.sendMessageDelayed(msg, 1000);
								}
							}

							@Override
							public void requestError(VolleyError error) {
								submitting=false;
								handler.sendEmptyMessageDelayed(3, 1000);
							}
						});
					}
				}).
		setNegativeButton("取消", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						submitting=false;
				
					}
				}).
		show();
	}
	
	/**
	 * Reads OpenId from preferences again and appends it to the station URL for a GET. If the
	 * reply code is OK and a station parses, it stores the station's account and chains into
	 * loadItems.
	 */
	public void loadStation(){
		openId=SharedPrefsHelper.getString2(this, "login_userinfo", "");
		VolleyRequestManager.getString(ApiUrls.userStationUrl+openId, TAG, new StringRequestListener() {
			
			@Override
			public void requestSuccess(String result) {
				String status=ResponseParser.parseMessage(result).getCode();
				if ("OK".equals(status)) {
					//请求成功
					StationBean stationBean=ResponseParser.parseStation(result);
					if (stationBean!=null) {
						//解析成功，拿到拉取的站点信息
						stationAccount=stationBean.getAccount();
						loadItems();
					}else {
						Toast.makeText(ConnectUpActivity.this, "获取站点信息失败", Toast.LENGTH_LONG).show();
					}
				}else if("A00003".equals(status)){
					handler.sendEmptyMessageDelayed(10, 500);
				}else {
					handler.sendEmptyMessageDelayed(5, 1000);
				}
			}
			
			@Override
			public void requestError(VolleyError error) {
				handler.sendEmptyMessageAtTime(3, 500);
			}
		},true);
	};
	
	private void loadItems() {
		// The dialog shown here is dismissed later by handler messages 1, 3, 4, 5 or 10.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		Map<String,String> params2=new HashMap<>();
		params2.put("OpenId", openId);
		try {
			params2.put("StationAccount", Base64.encodeToString(stationAccount.getBytes("UTF-8"), Base64.DEFAULT).trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		VolleyRequestManager.postString(ApiUrls.reportDataUrl, TAG, true, params2, new StringRequestListener() {

			@Override
			public void requestSuccess(String result) {
				if (result.equals("")) {
					handler.sendEmptyMessageDelayed(4, 1000);
				}
				ApiResponse resp=ResponseParser.parseResult(result);
				String status=resp.getStatus();
				String errCode=resp.getErrorCode();
				String dataString=resp.getData();
				if ("OK".equals(status)&& "".equals(errCode)) {
					//解析数据
					if (!dataString.equals("")&&dataString.length()>2) {
						parseItems(dataString);
					}else {
						handler.sendEmptyMessage(4);
					}
				}else if("A00003".equals(errCode)){
					handler.sendEmptyMessageDelayed(10, 500);
				}else {
					submitting=false;
					final Message msg=new Message();
					msg.what=5;
					msg.obj=errCode;
					handler.sendMessageDelayed(msg, 1000);
				}
			}
			
			// Refills items in place and creates the adapter on the first parse, so later loads
			// reuse the same adapter and list instance. Parse exceptions are swallowed, and
			// message 1 still ends the load and clears submitting.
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
					if (adapter==null) {
						adapter=new ConnectUpAdapter(ConnectUpActivity.this, items);
						listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				handler.sendEmptyMessageDelayed(1, 1000);
			}

			@Override
			public void requestError(VolleyError error) {
				handler.sendEmptyMessageDelayed(3, 1000);
				submitting=false;
			}
		});
	}
}
