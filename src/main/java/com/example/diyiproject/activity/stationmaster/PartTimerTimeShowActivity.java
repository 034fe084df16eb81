/*
 * Shows a two-tab list of station staff, full-time and part-time, with each person's name, id, sex
 * and hours fetched from the work-hours endpoint. onCreate reads the station account from the
 * intent, builds the views and adapter, then sends a request whose Base64-encoded WorkType depends
 * on the chosen tab. The response is parsed into the shared staffList, which the adapter displays.
 * Each outcome is routed through messageHandler, which dismisses the loading dialog and then shows
 * a toast or moves to the login screen.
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
import com.example.diyiproject.adapter.PartTimeShowAdapter;
import com.example.diyiproject.bean.PartTimerBean;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the two tab layouts; the back button gets its own anonymous
 * listener in initViews.
 */
public class PartTimerTimeShowActivity extends Activity implements
        View.OnClickListener {
    private ListView listView;
    private TextView partNameText;// 兼职
    private TextView fullNameText;// 全职
    private View fullLine;// 全职下划线
    private View partLine;// 兼职下划线
    private TextView selectText;
    private LinearLayout fullSelectLayout;
    private LinearLayout partSelectLayout;
    /**
     * Backing data for the adapter, cleared and refilled on each response, so both tabs share one
     * list and only the latest response is shown.
     */
    private ArrayList<PartTimerBean> staffList = new ArrayList<PartTimerBean>();
    private PartTimeShowAdapter adapter;
    private ImageView backButton;
    private LoadingDialog loadingDialog;
    private ImageView partIcon;
    private ImageView fullIcon;
    /**
     * Station account that requestStaffList encodes into the StationAccount parameter.
     */
    private String account;// 用户账号
    /**
     * Base64 of "0" or "1"; for example "0" encodes to "MA==" plus the line break Base64.DEFAULT
     * appends. It must be set before requestStaffList reads it, which initViews does for the first
     * request.
     */
    private String workType;

    /**
     * 0 for the full-time tab and 1 for part-time, as set in onClick; passed to each new adapter.
     */
    private int selectedTab = 0;// 用来标识选中兼职还是全职
    private int selectedIndex = 0;// 用来标识选中的项目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_timer_time_show);
        account = getIntent().getStringExtra("Account");

        // initViews must run first because it creates loadingDialog, the adapter and the initial
        // workType that requestStaffList and parseStaffList rely on.
        initViews();
        bindClickListeners();
        requestStaffList();
    }

    /**
     * 绑定事件监听
     */
    private void bindClickListeners() {
        partSelectLayout.setOnClickListener(this);
        fullSelectLayout.setOnClickListener(this);
    }

    /**
     * 解析获取到的人员列表信息
     *
     * @param result 例如[{'Name','EmployeeId',”Sex”,“Hours”},...]
     */
    private void parseStaffList(String result) {
        // Because the list is cleared first, a JSONException leaves it holding only the entries
        // parsed before the failure, or none if the array itself is malformed.
        staffList.clear();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // optString yields an empty string for an absent key, so a missing field becomes
                // blank instead of throwing.
                String nameStr = jsonObject.optString("Name");
                nameStr = nameStr == null ? "" : jsonObject.optString("Name");
                String employeeIdStr = jsonObject.optString("EmployeeId");
                employeeIdStr = employeeIdStr == null ? "" : jsonObject
                        .optString("EmployeeId");
                String sexStr = jsonObject.optString("Sex");
                sexStr = sexStr == null ? "" : jsonObject.optString("Sex");
                String clockInNumStr = jsonObject.optString("Hours");
                clockInNumStr = clockInNumStr == null ? "" : jsonObject
                        .optString("Hours");
                // The constructor takes sex, id, name and hours in that order, which differs from
                // the JSON field order.
                PartTimerBean bean = new PartTimerBean(sexStr,
                        employeeIdStr, nameStr, clockInNumStr);
                staffList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Message 200 only dismisses the loading dialog; it is sent whether or not parsing
        // succeeded.
        messageHandler.sendEmptyMessageAtTime(200, 500L);
        // Redraws the list from the refilled staffList.
        adapter.notifyDataSetChanged();
    }

    /**
     * 请求目标
     */
    private void requestStaffList() {
        // Avoids calling show on a dialog that is already visible, as when a tab is tapped while a
        // request is still pending.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // OpenId stored at login under the login_userinfo key, with "" passed as the fallback.
        String openid = SharedPrefsHelper.getString2(
                PartTimerTimeShowActivity.this, "login_userinfo",
                "");

        Map<String, String> map = new HashMap<String, String>();
        map.put("OpenId", openid);
        try {
            // The account is sent as Base64 of its UTF-8 bytes; trim strips the trailing line
            // break that Base64.DEFAULT adds.
            map.put("StationAccount",
                    Base64.encodeToString(
                            account.getBytes("UTF-8"),
                            Base64.DEFAULT).trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Sent as already encoded by initViews or onClick.
        map.put("WorkType", workType);

        VolleyRequestManager.postString(ApiUrls.workHoursUrl,
                "PartTimerTimeShowActivity", true, map,
                new StringRequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        ParsedResponse response = ResponseParser
                                .parseMessage(result);
                        String state = response.getCode();
                        String message = response.getData();
                        // Only code OK carries data. An OK body of exactly "[]" skips parsing and
                        // clears the list, so the refresh in message 4 shows an empty list.
                        if ("OK".equals(state)) {
                            if ("[]".equals(message)) {
                                staffList.clear();
                                messageHandler.sendEmptyMessage(4);
                                return;
                            }
                            parseStaffList(message);
                        } else if ("A00003".equals(state)) {// 登陆超时
                            messageHandler.sendEmptyMessageDelayed(6, 500L);
                        } else {
                            messageHandler.sendEmptyMessage(4);
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // On a network failure the dialog stays up one more second before message
                        // 3 dismisses it and shows a toast.
                        messageHandler.sendEmptyMessageDelayed(3, 1000L);
                    }
                });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so these
     * UI updates run there. Each case first dismisses the loading dialog if it is showing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:// 解析异常
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(PartTimerTimeShowActivity.this,
                            "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:// 网络连接错误
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(PartTimerTimeShowActivity.this,
                            "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 5:// 服务器异常
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(PartTimerTimeShowActivity.this,
                            "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 200:// 获取服务器数据成功
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 4:// 没有数据
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Refresh is needed because staffList may have just been cleared for an empty
                    // response.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(PartTimerTimeShowActivity.this,
                            "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 6:// 登陆超时
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    Toast.makeText(PartTimerTimeShowActivity.this,
                            "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    // Leaves this screen for the login activity, since the session can no longer
                    // be used.
                    ActivityNavigator.startNewTaskActivity(
                            PartTimerTimeShowActivity.this, LoginActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initViews() {
        partNameText = (TextView) findViewById(R.id.tv_part_name_list);
        fullNameText = (TextView) findViewById(R.id.tv_full_name_list);
        fullLine = findViewById(R.id.v_full_line);
        partLine = findViewById(R.id.v_part_line);
        // The full-time tab starts selected, matching selectedTab 0 and the workType of "0" set
        // below.
        partLine.setVisibility(View.INVISIBLE);
        partIcon = (ImageView) findViewById(R.id.iv_part_icon);
        fullIcon = (ImageView) findViewById(R.id.iv_full_icon);
        partSelectLayout = (LinearLayout) findViewById(R.id.ll_part_select);
        fullSelectLayout = (LinearLayout) findViewById(R.id.ll_full_select);
        selectText = (TextView) findViewById(R.id.tv_select);
        // Created here so requestStaffList can show it and messageHandler can dismiss it.
        loadingDialog = new LoadingDialog(PartTimerTimeShowActivity.this);
        listView = (ListView) findViewById(R.id.lv_name_list_show);
        backButton = (ImageView) findViewById(R.id.iv_back);
        // The adapter receives the same staffList field that parseStaffList refills before
        // notifyDataSetChanged.
        adapter = new PartTimeShowAdapter(
                PartTimerTimeShowActivity.this, staffList, selectedTab);
        listView.setAdapter(adapter);
        try {
            // Initial request asks for full-time staff; "0" becomes Base64 the same way the tab
            // handlers encode it.
            workType = Base64.encodeToString("0".getBytes("UTF-8"),
                    Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back simply closes the activity.
                PartTimerTimeShowActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_part_select:// 兼职人员
                // Switching to part-time highlights its label, underline and icon and dims the
                // full-time ones.
                selectedTab = 1;
                selectedIndex = 1;
                partLine.setVisibility(View.VISIBLE);
                fullLine.setVisibility(View.INVISIBLE);

                partNameText.setTextColor(Color.parseColor("#4E8BED"));
                fullNameText.setTextColor(Color.parseColor("#8493A8"));
                partIcon.setImageResource(R.drawable.part_people_light);
                fullIcon.setImageResource(R.drawable.full_people);

                selectText.setText("兼职人员");

                // The plain value is set first and replaced by its Base64 form below, so
                // requestStaffList sees the encoded string.
                workType = "1";
                // A new adapter is built so the new tab value reaches it through the constructor.
                // It is given staffList, which still holds the previous tab's rows until the
                // response arrives.
                adapter = new PartTimeShowAdapter(
                        PartTimerTimeShowActivity.this, staffList,
                        selectedTab);
                listView.setAdapter(adapter);

                try {
                    workType = Base64.encodeToString(
                            workType.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Fetches the part-time list; the dialog guard in requestStaffList covers repeated
                // taps.
                requestStaffList();
                break;
            case R.id.ll_full_select:// 全职人员
                // Mirrors the part-time branch, with tab 0, workType "0" and the highlight colours
                // and icons swapped.
                selectedTab = 0;
                selectedIndex = 0;
                partLine.setVisibility(View.INVISIBLE);
                fullLine.setVisibility(View.VISIBLE);

                partNameText.setTextColor(Color.parseColor("#8493A8"));
                fullNameText.setTextColor(Color.parseColor("#4E8BED"));
                partIcon.setImageResource(R.drawable.part_people);
                fullIcon.setImageResource(R.drawable.full_people_light);

                selectText.setText("全职人员");

                workType = "0";
                adapter = new PartTimeShowAdapter(
                        PartTimerTimeShowActivity.this, staffList,
                        selectedTab);
                listView.setAdapter(adapter);

                try {
                    workType = Base64.encodeToString(
                            workType.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Fetches the full-time list with the newly encoded workType.
                requestStaffList();
                break;
        }
    }

}
