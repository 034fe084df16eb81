/*
 * Shows a station's white list or yellow list of phone numbers and lets the user add a number to
 * whichever list is selected. `loadList` posts the login OpenId and the Base64-encoded station
 * account, and `parseList` splits the returned array into `whiteList` (Category "0") and
 * `blackList` (Category "1"). The ListView shows one of those two lists through `listAdapter`.
 * Switching tabs sets `category`, rebinds the adapter and reloads. The add dialog stores its input
 * in `phoneNumber`, and `submitAddPhone` sends it with the current `category`, then reloads on
 * success. Every result and error ends up in `handler`, which closes the loading dialog and shows
 * a toast.
 */
package com.example.diyiproject.activity.stationmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.NameListAdapter;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.ErrorToast;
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
 * 白名单/黄名单设置
 */
public class BlackWhiteListActivity extends Activity implements View.OnClickListener {


    /**
     * 提交的手机号码
     */
    private String phoneNumber = null;
    /**
     * 名单种类
     */
    private int category = 0;
    /**
     * Tab label and clickable area for the black tab, whose heading reads 黄名单. Its colour, icon
     * and underline are swapped against the white tab's in onClick.
     */
    private TextView blackListTab;
    private LinearLayout blackSelectLayout;

    private TextView whiteListTab;
    private LinearLayout whiteSelectLayout;

    /**
     * Underlines marking the selected tab. Only one is visible at a time, and initViews hides
     * blackLine so the white tab starts selected.
     */
    private View whiteLine;
    private View blackLine;

    private ImageView blackIcon;
    private ImageView whiteIcon;

    private TextView selectTitle;
    /**
     * 添加黑白名单
     */
    private TextView addButton;

    /**
     * 返回
     */
    private ImageView backIcon;

    private ListView nameListView;

    private NameListAdapter listAdapter;

    /**
     * Entries whose Category is "0". The adapter keeps a reference to this list object, so
     * parseList clears and refills it in place instead of replacing it, which lets
     * notifyDataSetChanged redraw the view.
     */
    ArrayList<String> whiteList = new ArrayList<String>();


    /**
     * Entries whose Category is "1", shown when the black tab is selected.
     */
    ArrayList<String> blackList = new ArrayList<String>();

    private LoadingDialog loadingDialog;
    /**
     * Message codes posted by the request callbacks. Every case first closes loadingDialog if it
     * is showing. Code 6 shows a login-timeout toast and opens LoginActivity as a new task, 3
     * reports a network error, 8 reports duplicate data, and 200 only closes the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(BlackWhiteListActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(BlackWhiteListActivity.this, LoginActivity.class);
                    break;
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(BlackWhiteListActivity.this, "解析数据失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(BlackWhiteListActivity.this, "网络错误，请检查网络",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(BlackWhiteListActivity.this, "没有数据",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(BlackWhiteListActivity.this, "网路获取数据失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(BlackWhiteListActivity.this, "操作失败，数据已重复", Toast.LENGTH_SHORT).show();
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
     * 加载名单数据
     */
    private void loadList() {
        // The loading dialog is shown only if it is not already up, because loadList is called
        // again after an add or a tab switch.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> params;
        // OpenId is sent as stored, while the station account is Base64-encoded. If encoding
        // throws, sta stays null and is still put into the map.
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

        // Requests are tagged with the activity name. The success callback branches on the parsed
        // response code, not on the HTTP result.
        VolleyRequestManager.postString(ApiUrls.blackWhiteListGetUrl, "BlackWhiteListActivity", true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String message) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(message);
                String code = parsedResponse.getCode();
                String data = parsedResponse.getData();
                // "OK" hands the data string to parseList. "A00003" (login expired) posts message
                // 6 after 500 ms. Any other code closes the loading dialog and lets ErrorToast map
                // the code to a message.
                if ("OK".equals(code)) {
                    parseList(data);
                } else if ("A00003".equals(code)) {
                    // 登录已失效
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {
                    loadingDialog.dismiss();
                    ErrorToast.showErrorToast(code, BlackWhiteListActivity.this);
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                // Transport failures post message 3 after one second, which closes the loading
                // dialog and shows the network-error toast.
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        });
    }

    /**
     * 解析名单数据
     */
    private void parseList(String jsonResult) {
        // Both lists are emptied before the refill, so a reload replaces the old entries instead
        // of appending to them. Both are filled on every load, whichever tab is selected.
        whiteList.clear();
        blackList.clear();

        try {
            // The payload must be a JSON array of objects. For example,
            // [{"PhoneNumber":"123","Category":"1"}] adds "123" to blackList only.
            JSONArray result = new JSONArray(jsonResult);
            for (int i = 0; i < result.length(); i++) {
                String phonNumber;
                String category;
                JSONObject object = result.getJSONObject(i);
                if (object.optString("PhoneNumber") == null) {
                    phonNumber = "";
                } else {
                    phonNumber = object.optString("PhoneNumber");
                }

                if (object.optString("Category") == null) {
                    category = "";
                } else {
                    category = object.optString("Category");
                }
                // Entries whose Category is neither "0" nor "1", or is missing, are skipped.
                if ("0".equals(category)) {
                    whiteList.add(phonNumber);
                } else if ("1".equals(category)) {
                    blackList.add(phonNumber);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Message 200 closes the loading dialog even after a parse error. The adapter then redraws
        // from whichever list the current tab wraps.
        handler.sendEmptyMessageAtTime(200, 500);
        // 刷新显示
        listAdapter.notifyDataSetChanged();

    }


    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        blackSelectLayout.setOnClickListener(this);
        whiteSelectLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * Must run before loadList in onCreate, since loadList and the handler dereference
     * loadingDialog. The initial adapter wraps whiteList to match the default category 0.
     */
    private void initViews() {
        addButton = (TextView) findViewById(R.id.tv_add);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        loadingDialog = new LoadingDialog(this);
        blackListTab = (TextView) findViewById(R.id.tv_black_name_list);
        whiteListTab = (TextView) findViewById(R.id.tv_white_name_list);
        whiteLine = findViewById(R.id.v_white_line);
        blackLine = findViewById(R.id.v_black_line);
        blackLine.setVisibility(View.INVISIBLE);
        blackIcon = (ImageView) findViewById(R.id.iv_black_icon);
        whiteIcon = (ImageView) findViewById(R.id.iv_white_icon);
        blackSelectLayout = (LinearLayout) findViewById(R.id.ll_black_select);
        whiteSelectLayout = (LinearLayout) findViewById(R.id.ll_white_select);
        selectTitle = (TextView) findViewById(R.id.tv_select);
        nameListView = (ListView) findViewById(R.id.lv_name_list_show);
        listAdapter = new NameListAdapter(BlackWhiteListActivity.this, whiteList);
        nameListView.setAdapter(listAdapter);
    }

    /**
     * These widget fields are assigned by AddListDialog's constructor, so they always point at the
     * most recently built dialog.
     */
    private Button cancelButton;

    private ExtendedEditText clientEditText;

    private Button addClientButton;

    private TextView dialogTitle;

    /**
     * A dialog anchored at the bottom centre of the window. Its constructor fills the activity's
     * widget fields, and its title depends on category: 0 gives 添加白名单, 1 gives 添加黄名单, and any
     * other value keeps the layout's own title.
     */
    class AddListDialog extends Dialog {
        public AddListDialog(Context context, int category) {
            super(context, R.style.Dialog_NoTitle);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            this.getWindow().setAttributes(lp);
            super.setContentView(R.layout.list_dialog_client);
            clientEditText = (ExtendedEditText) super.findViewById(R.id.edit_client);
            addClientButton = (Button) super.findViewById(R.id.btn_addclient);
            cancelButton = (Button) super.findViewById(R.id.btn_cancel);
            dialogTitle = (TextView) super.findViewById(R.id.tv_title);
            if (category == 0) {
                dialogTitle.setText("添加白名单");
            } else if (category == 1) {
                dialogTitle.setText("添加黄名单");
            }
        }
    }

    private void showAddDialog() {
        // The dialog is constructed before the listeners are attached because its constructor is
        // what assigns cancelButton and addClientButton. Each listener captures this dialog
        // instance so it can close it.
        final AddListDialog dialog = new AddListDialog(BlackWhiteListActivity.this, category);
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
                // The trimmed input goes into the phoneNumber field, which submitAddPhone reads.
                // Blank input only shows a toast, and no request is sent.
                phoneNumber = clientEditText.getText().toString().trim();
                if (phoneNumber != null && phoneNumber.length() >= 1) {
                    submitAddPhone();
                } else {
                    Toast.makeText(BlackWhiteListActivity.this, "输入不能为空,请重新输入", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes whether or not a request was sent.
                dialog.dismiss();
            }
        });
    }

    /**
     * 添加电话号码
     */
    private void submitAddPhone() {
        // No loading dialog is shown for the add request itself. On "OK", loadList shows one and
        // refreshes both lists.
        Map<String, String> params;
        String openId = SharedPrefsHelper.getString2(BlackWhiteListActivity.this, "login_userinfo", "");
        // The list type is sent as Base64 of its decimal text. For example, category 1 becomes
        // "1", which encodes to "MQ==" plus the line break that Base64.DEFAULT appends.
        String cat = category + "";

        String sta = null;
        try {
            cat = Base64.encodeToString(cat.getBytes("UTF-8"), Base64.DEFAULT);
            String other = SharedPrefsHelper.getString2(BlackWhiteListActivity.this, "station_account", "");
            sta = Base64.encodeToString(other.getBytes("UTF-8"), Base64.DEFAULT);
            // phoneNumber is overwritten with its Base64 form. The next submit reads fresh text
            // from the dialog again.
            phoneNumber = Base64.encodeToString(phoneNumber.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount", sta);
        params.put("PhoneNumber", phoneNumber);
        params.put("Category", cat);
        VolleyRequestManager.postString(ApiUrls.blackWhiteListAddUrl, "BlackWhiteListActivity", true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String message) {
                String code = ResponseParser.parseMessage(message).getCode();
                // "OK" reloads the lists, "A00003" posts the login-timeout message 6, and "O00002"
                // (entry already exists) posts message 8. Any other code closes the loading dialog
                // and shows the mapped error.
                if ("OK".equals(code)) {
                    loadList();
                } else if ("A00003".equals(code)) {
                    handler.sendEmptyMessageDelayed(6, 500);
                } else if ("O00002".equals(code)) {
                    // 数据已存在
                    handler.sendEmptyMessage(8);
                } else {
                    loadingDialog.dismiss();
                    ErrorToast.showErrorToast(code, BlackWhiteListActivity.this);
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        });
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id, covering back, add, and the two tab areas registered in
        // bindClickListeners.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                showAddDialog();
                break;
            case R.id.ll_white_select:
                // Selecting white sets category 0 first, so a later add targets the white list. It
                // then swaps the tab styling, binds a new adapter over whiteList and reloads from
                // the server.
                category = 0;
                blackLine.setVisibility(View.INVISIBLE);
                whiteLine.setVisibility(View.VISIBLE);
                blackListTab.setTextColor(Color.parseColor("#8493A8"));
                whiteListTab.setTextColor(Color.parseColor("#4E8BED"));
                blackIcon.setImageResource(R.drawable.blackicon);
                whiteIcon.setImageResource(R.drawable.whiteiconlight);
                selectTitle.setText("白名单");
                listAdapter = new NameListAdapter(this, whiteList);
                nameListView.setAdapter(listAdapter);
                loadList();
                break;
            case R.id.ll_black_select:
                blackLine.setVisibility(View.VISIBLE);
                whiteLine.setVisibility(View.INVISIBLE);
                blackListTab.setTextColor(Color.parseColor("#4E8BED"));
                whiteListTab.setTextColor(Color.parseColor("#8493A8"));
                blackIcon.setImageResource(R.drawable.blackiconlight);
                whiteIcon.setImageResource(R.drawable.whiteicon);
                selectTitle.setText("黄名单");
                // Category 1 makes later adds go to the yellow list, and the new adapter wraps
                // blackList.
                category = 1;
                listAdapter = new NameListAdapter(this, blackList);
                nameListView.setAdapter(listAdapter);
                loadList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout is inflated first, then initViews creates the widgets,
        // adapter and loading dialog, then listeners are bound, and only then does the first load
        // run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_white_list);
        initViews();
        bindClickListeners();
        loadList();
    }
}
