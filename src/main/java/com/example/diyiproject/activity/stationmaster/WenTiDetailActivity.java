/*
 * Shows a station's problem-parcel records for a chosen date range and express company, fetched
 * from the server. onCreate picks the station account (from the Intent when Key is 2, otherwise
 * from saved preferences), then builds the views, wires clicks and sets defaults of today-to-today
 * and all companies. Startup first requests the company list, fills the company picker from it and
 * then queries records; any later query runs only when the submit button is pressed. Dates,
 * company code, category and station account are sent Base64-encoded, and the fields holding them
 * keep that encoded form between calls. Network callbacks report outcomes as messageHandler codes,
 * which close the loading dialog, show toasts or send the user to login.
 */
package com.example.diyiproject.activity.stationmaster;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.ReceiveAdapter;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.model.SigningRecord;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks in onClick, branching on the view id: back button, date rows, company
 * row, edit icon and submit button.
 */
public class WenTiDetailActivity extends Activity implements View.OnClickListener {

    /**
     * 控件 *
     */
    private ImageView emptyImage;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private RelativeLayout companyLayout;
    private TextView titleText;
    private ListView listView;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView companyText;
    private Button submitButton;

    /**
     * Read from the "login_userinfo" preference and sent unencoded as OpenId.
     */
    private String openId;
    /**
     * Trimmed Base64 of the selected company code; starts as the encoded "All" and changes only
     * when a picker option is chosen.
     */
    private String expressCode;
    /**
     * startTime and endTime hold the trimmed Base64 of the yyyy-MM-dd text, while the two text
     * views show the plain form.
     */
    private String startTime;
    private String endTime;
    private String companyName;
    /**
     * Plain account until initViews runs, then replaced by its trimmed Base64 form, which every
     * request sends.
     */
    private String stationAccount;

    private String intentAccount;// Intent传递过来的快递员账号或者站长账户

    /**
     * Created on the first successful record parse and bound to the records list itself, so later
     * clears and adds appear after notifyDataSetChanged.
     */
    private ReceiveAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Stays null until a company list has been parsed, so company-row clicks do nothing before
     * that.
     */
    private OptionsPickerView<String> companyPicker;
    private TimePickerView timePicker;
    private int titleHeight;
    /**
     * Refreshed on every pre-draw pass and used as the slide distance of the filter panel; it is 0
     * before the first draw.
     */
    private int titleWidth;
    /**
     * Starts true, matching the edit icon being rotated to 45 degrees in initViews.
     */
    private boolean titleExpanded = true;

    private ArrayList<SigningRecord> records = new ArrayList<>();

    private ImageView editIcon;
    private LinearLayout titleLayout;
    private int sourceType;

    /**
     * Raw range bounds used to clamp new picks: the pickers keep the range at most seven days long
     * and not later than nowMillis.
     */
    long startMillis = 0;
    long endMillis = 0;
    /**
     * Set once in initData, so the upper limit for picked dates is the moment the screen opened.
     */
    private long nowMillis;
    /**
     * Parallel lists: the name at picker index i maps to the code at index i, and index 0 is the
     * all-companies entry.
     */
    private ArrayList<String> companyNames = new ArrayList<String>();
    private ArrayList<String> companyCodes = new ArrayList<String>();

    /**
     * Created without a Looper, so it runs messages on the thread that builds the activity;
     * callbacks post codes here, often delayed, instead of touching the dialog directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 4 only close the dialog; 2, 3 and 5 toast a failure; 6 handles an
            // expired login; 10 hides the filter panel.
            switch (msg.what) {
                case 1:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    Toast.makeText(WenTiDetailActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                // Does not close the dialog itself; the record request's error path also posts
                // code 1 for that.
                case 3:
                    Toast.makeText(WenTiDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(WenTiDetailActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
                    break;
                // Posted for server code A00003; after the toast it opens LoginActivity as a new
                // task.
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(WenTiDetailActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(WenTiDetailActivity.this, LoginActivity.class);
                    break;
                // Posted 200 ms after the collapse animation starts, matching its duration, so the
                // panel leaves the layout once it has faded out.
                case 10:
                    titleLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Formats in the default time zone with zero padding, so a third month prints as 03; a new
     * formatter is built per call, so no instance is shared.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private void initData() {
        // Only issues the company-list request; its success path ends in loadRecords, which sends
        // the dates and company code assigned below.
        loadCategories();
        // 默认设置时间为今天
        nowMillis = System.currentTimeMillis();
        // Both bounds start at the same instant, so the first query covers just today.
        startMillis = nowMillis;
        endMillis = nowMillis;
        startTime = formatDate(new Date(nowMillis));
        endTime = formatDate(new Date(nowMillis));
        startTimeText.setText(formatDate(new Date(nowMillis)));
        endTimeText.setText(formatDate(new Date(nowMillis)));

        try {
            // Base64.DEFAULT ends its output with a newline; trim removes it so only the encoded
            // characters are sent.
            startTime = Base64.encodeToString(startTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
            endTime = Base64.encodeToString(endTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 默认公司为全部
        companyText.setText("全部");
        // Same code as index 0 of companyCodes, so the default matches the picker's first option.
        expressCode = "All";
        try {
            expressCode = Base64.encodeToString(expressCode.getBytes("UTF-8"), Base64.DEFAULT).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Posts OpenId, StationAccount and Category (the Base64 of "0") to the company-list URL; no
     * loading dialog is shown for this request.
     */
    private void loadCategories() {
        String category = null;
        try {
            category = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount", stationAccount);
        params.put("Category", category);
        VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl,
                "WenTiJianDetailActivity", true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String message) {
                ParsedResponse object = ResponseParser.parseMessage(message);
                String code = object.getCode();

                String returnMessage = object.getData();
                // Data must be longer than two characters, so "[]" (length 2) counts as empty:
                // only code 4 is posted, no record query runs and the company picker stays null.
                if ("OK".equals(code)) {
                    if (!returnMessage.equals("") && returnMessage.length() > 2) {
                        parseCompanies(returnMessage);
                    } else {
                        messageHandler.sendEmptyMessage(4);
                    }
                } else if ("A00003".equals(code)) {
                    messageHandler.sendEmptyMessageDelayed(6, 500);
                } else {
                    messageHandler.sendEmptyMessageDelayed(5, 1000);
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                messageHandler.sendEmptyMessageDelayed(3, 1000);
            }
        });
    }

    /**
     * Needs stationAccount already set by onCreate, because it Base64-encodes that field in place;
     * a second call would encode it twice.
     */
    private void initViews() {
        // 从SharedPreferences中获取openid
        openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        try {
            stationAccount = Base64.encodeToString(stationAccount.getBytes("UTF-8"), Base64.DEFAULT).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        loadingDialog = new LoadingDialog(this);
        emptyImage = (ImageView) findViewById(R.id.iv_data_sorry);
        startTimeLayout = (RelativeLayout) findViewById(R.id.rl_setStartTime);
        endTimeLayout = (RelativeLayout) findViewById(R.id.rl_setEndTime);

        companyLayout = (RelativeLayout) findViewById(R.id.rl_setCompany);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("问题件");

        listView = (ListView) findViewById(R.id.lv_show);

        // 设置开始时间
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        // 设置结束时间
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        // 设置公司
        companyText = (TextView) findViewById(R.id.tv_company);
        companyText.setText(companyName);
        // 选择条件布局标题
        editIcon = (ImageView) this.findViewById(R.id.tv_title_edit);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        // Returning true lets every frame draw; the listener stays attached, so the size follows
        // later layout changes.
        titleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                titleHeight = titleLayout.getMeasuredHeight();
                titleWidth = titleLayout.getMeasuredWidth();
                return true;
            }
        });
        // 提交按钮
        submitButton = (Button) this.findViewById(R.id.btn_tijiao);

        // Starts the icon at 45 degrees to mark the panel as expanded; the edit click rotates it
        // between 45 and 0.
        ObjectAnimator.ofFloat(editIcon, "rotation", 0, 45).setDuration(300).start();
        // 返回
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * Shows the loading dialog and posts the current filters; the listener below fills records or
     * shows the empty image.
     */
    private void loadRecords() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("ExpressCode", expressCode);
        params.put("StationAccount", stationAccount);
        VolleyRequestManager.postString(ApiUrls.stationWentiDetailUrl,
                "WenTiJianDetailActivity", true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String message) {
                ParsedResponse object = ResponseParser.parseMessage(message);
                String code = object.getCode();

                String returnMessage = object.getData();
                if ("OK".equals(code)) {
                    if (!returnMessage.equals("") && returnMessage.length() > 2) {
                        parseRecords(returnMessage);
                    } else {
                        // An empty result clears earlier rows so the list does not keep a previous
                        // query's data.
                        records.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        emptyImage.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        messageHandler.sendEmptyMessage(4);
                    }
                } else if ("A00003".equals(code)) {
                    messageHandler.sendEmptyMessageDelayed(6, 500);
                } else {
                    messageHandler.sendEmptyMessageDelayed(5, 1000);
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                // Both codes fire after one second: 1 closes the dialog and 3 shows the network
                // toast.
                messageHandler.sendEmptyMessageDelayed(1, 1000);
                messageHandler.sendEmptyMessageDelayed(3, 1000);
            }

            // 解析问题件信息
            private void parseRecords(String message) {
                try {
                    // Clearing first makes each query replace, not append to, the previous rows.
                    if (records.size() > 0) {
                        records.clear();
                    }
                    JSONArray array = new JSONArray(message);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        /* 包含字段 *
                         * expressno 运单号
                         * expresscode 快递公司
                         * signinguser 当前派件员
                         * signingkind 问题件原因
                         * diandantime 点单时间
                         * signingtime 签收时间
                         * expressname 快递公司
                         */
                        String expressNo = object.optString("expressno") == null ? "" : object.optString("expressno");
                        // optString returns an empty string for a missing key, and the null check
                        // falls back to an empty string as well.
                        String expressCode = object.optString("expresscode") == null ? "" : object.optString("expresscode");
                        String signingUser = object.optString("signinguser") == null ? "" : object.optString("signinguser");
                        String signingKind = object.optString("signingkind") == null ? "" : object.optString("signingkind");
                        String dianDanTime = object.optString("diandantime") == null ? "" : object.optString("diandantime");
                        String signingTime = object.optString("signingtime") == null ? "" : object.optString("signingtime");
                        String expressName = object.optString("expressname") == null ? "" : object.optString("expressname");

                        // Arguments follow the constructor's order, so moving one would put a
                        // value in the wrong record field.
                        SigningRecord record = new SigningRecord(expressNo, expressCode, signingUser, signingKind,
                                dianDanTime, signingTime, expressName);
                        records.add(record);
                    }
                    // Built once; later calls refresh the same adapter through
                    // notifyDataSetChanged.
                    if (adapter == null) {
                        adapter = new ReceiveAdapter(WenTiDetailActivity.this, records);
                        listView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }

                // Runs even when parsing threw, so the list shows whatever records were added
                // before the failure.
                emptyImage.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Code 1 closes the dialog one second after the list is shown.
                messageHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    /**
     * 显示时间段选择器
     */
    private void showStartTimePicker() {
        // Start and end pickers share one timePicker; the listener set in onClick decides which
        // bound a pick changes.
        timePicker.show();
    }

    /**
     * 显示时间段选择器
     */
    private void showEndTimePicker() {
        timePicker.show();
    }

    /**
     * 解析公司列表，然后查询问题件
     */
    protected void parseCompanies(String message) {
        // Builds the name and code lists, creates the picker from them and then queries records.
        try {
            JSONArray array = new JSONArray(message);
            companyNames.clear();
            companyNames.add("全部");
            companyCodes.add("All");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String name = object.getString("Name");
                String code = object.getString("Code");
                // Duplicates are skipped by name, and the code is added only with its name, so
                // indexes stay aligned; entries A/a1, B/b1, A/a2 give names [全部, A, B] and codes
                // [All, a1, b1].
                if (!companyNames.contains(name)) {
                    companyNames.add(name);
                    companyCodes.add(code);
                }

                // The picker is rebuilt on every pass, so the one left after the loop holds the
                // full list.
                companyPicker = new OptionsPickerView<String>(this);
                companyPicker.setTitle("选择快递公司");
                companyPicker.setPicker(companyNames, null, null, true);
                companyPicker.setCyclic(true, true, true);
                // Opens on index 0, the all-companies entry.
                companyPicker.setSelectOptions(0);
                companyPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        companyText.setText(companyNames.get(options1));
                        expressCode = companyCodes.get(options1);
                        try {
                            expressCode = Base64.encodeToString(expressCode.getBytes("UTF-8"),
                                    Base64.DEFAULT).trim();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            // A parse failure toasts after one second, yet loadRecords below still runs with any
            // names already added.
            messageHandler.sendEmptyMessageDelayed(2, 1000);
        }
        // Runs after success or failure, so the first record query follows the company list.
        loadRecords();
    }

    @Override
    public void onClick(final View v) {
        // finish does not stop this method; btn_back matches no case below, so only the picker is
        // built.
        if (v.getId() == R.id.btn_back) {
            this.finish();
        }
        // A new picker for every click, set to the current date, showing year, month and day, not
        // wrapping, and closable by the user.
        timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        timePicker.setTime(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);

        switch (v.getId()) {
            case R.id.tv_title_edit:
                // Collapse: fade out and slide left by the measured width over 200 ms; code 10
                // then sets the panel to GONE.
                if (titleExpanded) {
                    PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
                    PropertyValuesHolder transHolder = PropertyValuesHolder.ofFloat("translationX", 0f, -titleWidth);
                    ObjectAnimator.ofPropertyValuesHolder(titleLayout, alphaHolder, transHolder)
                            .setDuration(200).start();
                    messageHandler.sendEmptyMessageDelayed(10, 200);
                    titleExpanded = false;
                    ObjectAnimator.ofFloat(editIcon, "rotation", 45, 0).setDuration(200).start();
                } else {
                    PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                    PropertyValuesHolder transHolder = PropertyValuesHolder.ofFloat("translationX", -titleWidth,
                            0f);
                    ObjectAnimator.ofPropertyValuesHolder(titleLayout, alphaHolder, transHolder)
                            .setDuration(200).start();
                    // Made visible first so the fade-in and slide back from the left can be seen.
                    this.titleLayout.setVisibility(View.VISIBLE);
                    titleExpanded = true;
                    ObjectAnimator.ofFloat(editIcon, "rotation", 0, 45).setDuration(200).start();
                }
                break;


            case R.id.rl_setStartTime:
                // 设置开始时间的对话框
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        startMillis = date.getTime();
                        // A start after nowMillis is reset to nowMillis with a toast; the text
                        // views and encoded strings keep their old values.
                        if (startMillis > nowMillis) {
                            startMillis = nowMillis;
                            Toast.makeText(WenTiDetailActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
                        } else {
                            // A start after the end pulls the end up to it: with end on day 10 and
                            // day 12 picked, both become day 12.
                            if (startMillis > endMillis) {
                                endMillis = startMillis;
                            }
                            // 1000*60*60*24*7 = 604,800,000 ms, within int range, so the int
                            // product does not overflow.
                            long week = 1000 * 60 * 60 * 24 * 7;
                            // Ranges over seven days move the end forward: start picked on day 1
                            // with end on day 20 gives end on day 8.
                            if (week < (endMillis - startMillis)) {
                                endMillis = startMillis + week;
                                // The moved end still may not pass nowMillis.
                                if (endMillis > nowMillis) {
                                    endMillis = nowMillis;
                                }
                            }
                            Date endDate = new Date(endMillis);
                            endTime = formatDate(endDate);
                            try {
                                endTime = Base64.encodeToString(endTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            endTimeText.setText(formatDate(endDate));
                            startTimeText.setText(formatDate(date));
                            startTime = formatDate(date);
                            try {
                                startTime = Base64.encodeToString(startTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                showStartTimePicker();
                break;
            case R.id.rl_setEndTime:
                // 设置结束时间的对话框
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        endMillis = date.getTime();
                        // An end after nowMillis is reset to nowMillis with a toast, and the shown
                        // and encoded dates stay unchanged.
                        if (endMillis > nowMillis) {
                            endMillis = nowMillis;
                            Toast.makeText(WenTiDetailActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
                        } else {
                            // An end before the start pulls the start down to the same instant.
                            if (endMillis < startMillis) {
                                startMillis = endMillis;
                            }
                            long week = 1000 * 60 * 60 * 24 * 7;
                            // Ranges over seven days pull the start up: start day 1 with end
                            // picked on day 15 gives start day 8.
                            if ((endMillis - startMillis) > week) {
                                startMillis = endMillis - week;
                            }
                            startTimeText.setText(formatDate(new Date(startMillis)));
                            Date startDate = new Date(startMillis);
                            startTime = formatDate(startDate);
                            endTimeText.setText(formatDate(date));
                            endTime = formatDate(date);
                            try {
                                startTime = Base64.encodeToString(startTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
                                endTime = Base64.encodeToString(endTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                showEndTimePicker();
                break;
            case R.id.rl_setCompany:
                // Null until a company list has been parsed.
                if (companyPicker != null) {
                    companyPicker.show();
                }
                break;
            case R.id.btn_tijiao:
                // 发请求查询得到问题单量
                loadRecords();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diandan_detail);


        Intent intent = getIntent();
        // Key 2 means the account comes from the Intent; any other value, or none (default 0),
        // uses the saved station account.
        sourceType = intent.getIntExtra("Key", 0);

        intentAccount = intent.getStringExtra("Account");
        if (sourceType == 2) {
            // 取Intent传递过来的账号
            stationAccount = intentAccount;
        } else {
            // 取保存的站长账号
            stationAccount = SharedPrefsHelper.getString2(this, "station_account", "");
        }
        // The order matters: initViews encodes stationAccount and finds views, which bindListeners
        // and initData then use.
        initViews();
        bindListeners();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; false is returned for every key, so no key press is reported as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WenTiDetailActivity.this.finish();
        }
        return false;
    }
}
