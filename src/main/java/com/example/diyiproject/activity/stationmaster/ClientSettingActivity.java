/*
 * Shows a station's customer list and lets the user add a customer name. `loadStatusList` posts
 * the login OpenId and the Base64-encoded station account. `parseStatusList` turns each returned
 * Name/Status pair into an `ExpressStatusBean` in `statusList`, which `statusAdapter` displays.
 * The bottom dialog stores its input in `clientName`, and `submitClient` sends it Base64-encoded,
 * then reloads the list on success. Every callback reports through `handler`, which closes the
 * loading dialog and shows a toast. `onDestroy` cancels the tagged requests and clears pending
 * handler messages.
 */
package com.example.diyiproject.activity.stationmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.ExpressStatusAdapter;
import com.example.diyiproject.bean.ExpressStatusBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.ExtendedEditText;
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
 * 客户设置
 */
public class ClientSettingActivity extends Activity implements View.OnClickListener {


    /**
     * 返回
     */
    private ImageView backIcon;

    /**
     * 添加
     */
    private ImageView addIcon;
    /**
     * 添加的客户名称
     */
    private String clientName = null;

    /**
     * 状态列表
     */
    private ListView statusListView;

    /**
     * Bound to statusListView in initViews. It keeps the statusList reference, so refills must
     * modify that same list object.
     */
    private ExpressStatusAdapter statusAdapter;

    /**
     * Refilled in place by parseStatusList, one bean per array element.
     */
    private ArrayList<ExpressStatusBean> statusList = new ArrayList<ExpressStatusBean>();

    private LoadingDialog loadingDialog;
    /**
     * Same code-to-toast mapping as the other screens. Every case closes the loading dialog first.
     * Here code 4 ("没有数据") is sent for any server code other than "OK" or "A00003".
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ClientSettingActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(ClientSettingActivity.this, LoginActivity.class);
                    break;
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ClientSettingActivity.this, "解析数据失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ClientSettingActivity.this, "网络错误，请检查网络",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ClientSettingActivity.this, "没有数据",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ClientSettingActivity.this, "网路获取数据失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ClientSettingActivity.this, "操作失败，数据已重复", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 加载状态列表数据
     */
    private void loadStatusList() {
        // Shown only if not already visible, because a successful add calls loadStatusList again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> params;
        String openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        String sta = null;
        try {
            String other = SharedPrefsHelper.getString2(this, "station_account", "");
            sta = Base64.encodeToString(other.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount", sta);

        // The success callback branches on the parsed response code. "OK" parses the data,
        // "A00003" posts the login-timeout message after 500 ms, and anything else posts message
        // 4.
        VolleyRequestManager.postString(ApiUrls.stationCustomerGetUrl, "ClientSettingActivity", true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String message) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(message);
                String code = parsedResponse.getCode();
                String data = parsedResponse.getData();
                if ("OK".equals(code)) {
                    parseStatusList(data);
                } else if ("A00003".equals(code)) {
                    // 登录已失效
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                // Transport failures post message 3 after one second.
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        });
    }

    /**
     * 解析网络状态列表数据
     */
    private void parseStatusList(String jsonResult) {
        // The list is cleared before parsing so a reload replaces the old entries rather than
        // adding to them.
        statusList.clear();
        try {
            // Each object becomes a bean built with an empty first argument, then Status, then
            // Name. For example, {"Name":"A","Status":"1"} yields ExpressStatusBean("", "1", "A").
            JSONArray result = new JSONArray(jsonResult);
            for (int i = 0; i < result.length(); i++) {
                String staName;
                String staId;
                JSONObject object = result.getJSONObject(i);
                if (object.optString("Name") == null) {
                    staName = "";
                } else {
                    staName = object.optString("Name");
                }
                if (object.optString("Status") == null) {
                    staId = "";
                } else {
                    staId = object.optString("Status");
                }
                ExpressStatusBean status = new ExpressStatusBean("", staId, staName);
                statusList.add(status);
            }
            // 刷新显示
            statusAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is notified only if the whole array parsed. Message 200 is posted either
        // way, so the loading dialog closes even after a JSON error.
        handler.sendEmptyMessageAtTime(200, 500);
    }

    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        backIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);

    }

    /**
     * loadingDialog is created here, before loadStatusList first runs in onCreate, because the
     * handler and the loader dereference it.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        backIcon = (ImageView) findViewById(R.id.iv_client_back);
        addIcon = (ImageView) findViewById(R.id.iv_add);
        statusListView = (ListView) findViewById(R.id.lv_client_status);
        statusAdapter = new ExpressStatusAdapter(statusList, ClientSettingActivity.this);
        statusListView.setAdapter(statusAdapter);
    }

    /**
     * Assigned by AddClientDialog's constructor, so they refer to the most recently built dialog.
     */
    private Button cancelButton;

    private Button addClientButton;

    private ExtendedEditText clientEditText;

    /**
     * A bottom-centred dialog using the same layout as the list dialog. Its constructor fills the
     * activity's button and edit-text fields.
     */
    class AddClientDialog extends Dialog {
        public AddClientDialog(Context context) {
            super(context, R.style.Dialog_NoTitle);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            this.getWindow().setAttributes(lp);
            super.setContentView(R.layout.list_dialog_client);
            clientEditText = (ExtendedEditText) super.findViewById(R.id.edit_client);
            addClientButton = (Button) super.findViewById(R.id.btn_addclient);
            cancelButton = (Button) super.findViewById(R.id.btn_cancel);
        }
    }

    private void showAddDialog() {
        // The dialog must be built before the listeners are set, since building it assigns
        // cancelButton and addClientButton.
        final AddClientDialog dialog = new AddClientDialog(ClientSettingActivity.this);
        dialog.show();
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        addClientButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed name is kept in clientName for submitClient. An empty name only
                // shows a toast, and no request is sent.
                clientName = clientEditText.getText().toString().trim();
                if (clientName != null && clientName.length() >= 1) {
                    submitClient();
                } else {
                    Toast.makeText(ClientSettingActivity.this, "客户不能为空,请重新输入", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes in both branches.
                dialog.dismiss();
            }
        });
    }

    /**
     * 提交增加的客户名称
     */
    private void submitClient() {
        // No loading dialog is shown for the add itself. A successful add triggers loadStatusList,
        // which shows one.
        Map<String, String> params;
        String openId = SharedPrefsHelper.getString2(ClientSettingActivity.this, "login_userinfo", "");
        String sta = null;
        try {
            String other = SharedPrefsHelper.getString2(ClientSettingActivity.this, "station_account", "");
            sta = Base64.encodeToString(other.getBytes("UTF-8"), Base64.DEFAULT);
            // clientName is replaced by its Base64 form. Only the station account and the name are
            // encoded; OpenId is sent as stored.
            clientName = Base64.encodeToString(clientName.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount", sta);
        params.put("Name", clientName);
        VolleyRequestManager.postString(ApiUrls.stationCustomerAddUrl, "ClientSettingActivity", true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String message) {
                String code = ResponseParser.parseMessage(message).getCode();
                // "OK" reloads the list, "A00003" posts the login-timeout message, and "O00002"
                // (already exists) posts the duplicate toast. Any other code posts message 4.
                if ("OK".equals(code)) {
                    loadStatusList();
                } else if ("A00003".equals(code)) {
                    handler.sendEmptyMessageDelayed(6, 500);
                } else if ("O00002".equals(code)) {
                    // 数据已存在
                    handler.sendEmptyMessage(8);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the back and add icons are registered in bindClickListeners, so any other id falls
        // through to default.
        switch (v.getId()) {
            case R.id.iv_client_back:
                finish();
                break;
            case R.id.iv_add:
                showAddDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views and adapter must exist before the listeners are bound and before the first
        // load runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_setting);
        initViews();
        bindClickListeners();
        loadStatusList();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged with this activity's name and removes all pending handler
        // messages. The delayed message 6 or 3 therefore cannot fire after the screen is gone. The
        // loading dialog is closed if it is still showing.
        super.onDestroy();
        VolleyRequestManager.cancelAll("ClientSettingActivity");
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
