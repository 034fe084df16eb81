/*
 * Shows the signed-in user's recharge records for a date range and lets the user narrow that range
 * with two date pickers. The range starts as the last 90 days and is kept no longer than 180 days
 * and no later than the moment the screen opened. Each change to the range calls loadRecords,
 * which clears the shared list, posts the range and the stored OpenId, and hands a non-empty JSON
 * array to parseRecords. parseRecords fills the list and refreshes the adapter. The handler closes
 * the loading dialog and shows a toast matching the outcome.
 */
package com.example.diyiproject.activity.stationperson;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.adapter.RechargeRecordAdapter;
import com.example.diyiproject.bean.RechargeRecordBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录列表
 */
public class RechargeRecordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared with the adapter as its backing list, so it is cleared and refilled in place rather
     * than replaced; a new list object would not be seen by the adapter.
     */
    private ArrayList<RechargeRecordBean> records = new ArrayList<>(); // 充值记录列表

    // 与列表 控件相关的变量
    private ListView recordList;
    private RechargeRecordAdapter adapter;

    // 与选择时间有关的变量
    private LinearLayout timeSelectLayout;  // 时间选择容器
    /**
     * When checked, the start and end date rows are shown; when unchecked, they are hidden again.
     */
    private CheckBox timeCheckBox;  // 时间选择框勾选
    private LinearLayout startLayout;
    private LinearLayout endLayout;
    private TextView startTimeView; // 起始时间
    private TextView endTimeView;   // 终止时间
    private TimePickerView datePicker;  // 时间选择器控件

    /**
     * Both bounds are kept in epoch milliseconds and clamped in the picker callbacks; the matching
     * text fields are what actually get sent to the server.
     */
    private long startMillis;   // 起始时间
    private long endMillis; // 终止时间
    /**
     * Captured once in onCreate and never refreshed, so the latest selectable moment stays fixed
     * while the screen stays open.
     */
    private long nowMillis; // 当前时间（用于限定可选时间的最大值）
    private String endTimeText; // 终止时间（展示给用户）
    private String startTimeText;   // 起始时间（展示给用户）

    private String openId;

    private TextView backView;  // 回退键


    private LoadingDialog loadingDialog;

    /**
     * Runs on the main thread. Every case dismisses the loading dialog, and all but 200 also show
     * a toast: 4 means an empty result and 5 means the request itself failed.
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
                    Toast.makeText(RechargeRecordActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(RechargeRecordActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(RechargeRecordActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(RechargeRecordActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        loadingDialog = new LoadingDialog(RechargeRecordActivity.this);
        // The key "login_userinfo" holds the OpenId sent with every query; an empty default is
        // sent as-is if nothing is stored.
        openId = SharedPrefsHelper.getString2(RechargeRecordActivity.this, "login_userinfo", "");
        // 初始化时间选择数值（默认查询最近 90 天）
        nowMillis = System.currentTimeMillis();
        endMillis = nowMillis;
        // 7776000000 ms is 90 × 86,400,000 ms, so the default range ends now and starts exactly 90
        // days earlier.
        startMillis = endMillis - 7776000000L;
        endTimeText = FormatUtils.formatDate(endMillis);
        startTimeText = FormatUtils.formatDate(startMillis);

        // Must run before loadRecords, because the request callbacks call
        // adapter.notifyDataSetChanged and the adapter is created here; initViews also reads the
        // two date texts computed just above.
        initViews();
        loadRecords();
        initListeners();
    }

    /**
     * 加载充值记录
     */
    private void loadRecords() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The list is emptied before the request is sent, so until a response arrives the old rows
        // are gone from the data even though the view has not yet been redrawn.
        if (records.size() > 0) {
            records.clear();
        }
        Map<String, String> params = new HashMap<>();
        params.put("OpenId", openId);
        // Start and end are sent as the formatted date strings passed through
        // FormatUtils.encodeBase64, not as raw milliseconds; OpenId goes unencoded.
        params.put("StartTime", FormatUtils.encodeBase64(startTimeText));
        params.put("EndTime", FormatUtils.encodeBase64(endTimeText));

        VolleyRequestManager.postString(ApiUrls.rechargeRecordUrl,
                "RechargeRecordActivity", true, params, new StringRequestListener() {
                    @Override
                    public void requestError(VolleyError error) {
                        // Redraws the list after the clear above, so a failed query shows an empty
                        // list instead of stale rows.
                        adapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void requestSuccess(String response) {
                        ParsedResponse result=ResponseParser.parseMessage(response);
                        String msg_code = result.getCode();
                        String data = result.getData();
                        if ("OK".equals(msg_code)) {
                            // A payload of two characters or fewer, such as "[]", is treated as no
                            // records and produces the "没有数据" toast instead of being parsed.
                            if (!data.equals("") && data.length() > 2) {
                                parseRecords(data);
                            } else {
                                adapter.notifyDataSetChanged();
                                handler.sendEmptyMessage(4);
                            }
                        } else {
                            // For a non-OK code the dialog is dismissed directly instead of
                            // through the handler, and ErrorToast chooses the message from the
                            // code.
                            adapter.notifyDataSetChanged();
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ErrorToast.showErrorToast(msg_code, RechargeRecordActivity.this);
                        }
                    }
                });
    }

    /**
     * 解析充值记录数组
     */
    private void parseRecords(String data) {
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // JSONObject.optString returns "" for a missing key, so each field ends up as an
                // empty string instead of failing.
                String orderId = (obj.optString("OrderId") == null) ? "" : obj.optString("OrderId");
                String money = (obj.optString("Money") == null) ? "" : obj.optString("Money");
                String time = (obj.optString("Time") == null) ? "" : obj.optString("Time");
                String trandNum = (obj.optString("Tradenum") == null) ? "" : obj.optString("Tradenum");
                String type = (obj.optString("PayType") == null) ? "" : obj.optString("PayType");
                // The bean constructor takes the trade number second and the money third, an order
                // that differs from the order the fields are read above.
                RechargeRecordBean record = new RechargeRecordBean(orderId, trandNum, money, time, type);
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Message 200 only dismisses the loading dialog, and the adapter refresh right after
        // redraws the list from the filled records.
        handler.sendEmptyMessage(200);  // 解析完成，隐藏加载框
        adapter.notifyDataSetChanged(); // 更新列表
    }

    private void initViews() {
        recordList = (ListView) findViewById(R.id.lv_recharge_record);
        adapter = new RechargeRecordAdapter(records, RechargeRecordActivity.this);
        recordList.setAdapter(adapter);

        timeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_selecter);
        timeCheckBox = (CheckBox) findViewById(R.id.cb_time);
        // The date rows start hidden and appear only after the checkbox is ticked.
        timeSelectLayout.setVisibility(View.GONE);

        startLayout = (LinearLayout) findViewById(R.id.ll_start);
        endLayout = (LinearLayout) findViewById(R.id.ll_end);

        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        endTimeView.setText(endTimeText);
        startTimeView.setText(startTimeText);

        backView = (TextView) findViewById(R.id.tv_back);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        timeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timeSelectLayout.setVisibility(View.VISIBLE);
                } else {
                    timeSelectLayout.setVisibility(View.GONE);
                }
            }
        });

        // The start row, the end row and the back button all go through this activity's onClick,
        // which tells them apart by view id.
        startLayout.setOnClickListener(RechargeRecordActivity.this);
        endLayout.setOnClickListener(RechargeRecordActivity.this);
        backView.setOnClickListener(RechargeRecordActivity.this);

    }

    @Override
    public void onClick(View v) {
        // 初始化 时间选择控件
        datePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        // A new picker is built on every click, including the back button, and it always opens on
        // today's date rather than on the current bound.
        datePicker.setTime(new Date());//默认当前日期
        datePicker.setCyclic(false);    //不循环显示时间
        datePicker.setCancelable(true);
        switch (v.getId()) {
            case R.id.ll_start:
                datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // 时间选择完成处理的逻辑
                        startMillis = date.getTime();
                        // A start date after nowMillis is rejected with a toast. startMillis is
                        // still set to nowMillis, but the displayed text and the query stay
                        // unchanged until a later valid pick.
                        if (startMillis > nowMillis) {
                            // 起始时间 最大是 当前时间
                            startMillis = nowMillis;
                            Toast.makeText(RechargeRecordActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
                        } else {
                            // If the new start passes the end date, the end is moved up to match,
                            // giving a one-day range.
                            if (startMillis > endMillis) {
                                // 结束时间不能小于起始时间
                                endMillis = startMillis;
                            }

                            // 15552000000 ms is 180 days. For example, with end at day 0 and start
                            // picked at day -200, the end moves to day -20. If that lands after
                            // nowMillis, it is clamped to now.
                            if (15552000000L < endMillis - startMillis) {
                                // 查询时长最大是半年
                                endMillis = startMillis + 15552000000L;
                                if (endMillis > nowMillis) {
                                    endMillis = nowMillis;
                                }
                            }

                            startTimeText = FormatUtils.formatDate(startMillis);
                            endTimeText = FormatUtils.formatDate(endMillis);
                            startTimeView.setText(startTimeText);
                            endTimeView.setText(endTimeText);
                            // Reloads right away with the new range; no separate search action is
                            // needed.
                            loadRecords();
                        }


                    }
                });
                datePicker.show();
                break;
            case R.id.ll_end:
                datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // 时间选择完成处理的逻辑
                        endMillis = date.getTime();
                        // An end date after nowMillis is rejected the same way: endMillis is set
                        // to nowMillis, but the texts and the list are not updated.
                        if (endMillis > nowMillis) {
                            // 结束时间不能大于当前时间
                            endMillis = nowMillis;
                            Toast.makeText(RechargeRecordActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
                        } else {
                            // An end date before the start date pulls the start back to the same
                            // day.
                            if (endMillis < startMillis) {
                                // 起始时间不能大于结束时间
                                startMillis = endMillis;
                            }

                            // Unlike the start picker, this one keeps the chosen end fixed and
                            // moves the start back instead. For example, with end at day 0 and
                            // start at day -250, the start becomes day -180.
                            if (endMillis - startMillis > 15552000000L) {
                                // 查询时长最大是半年
                                startMillis = endMillis - 15552000000L;
                            }

                            startTimeText = FormatUtils.formatDate(startMillis);
                            endTimeText = FormatUtils.formatDate(endMillis);
                            endTimeView.setText(endTimeText);
                            startTimeView.setText(startTimeText);
                            loadRecords();
                        }

                    }
                });
                datePicker.show();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
