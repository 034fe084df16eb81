/*
 * Shows a station's outgoing-parcel records for a date range and courier company, with pickers to
 * change both filters and a button to query again. onCreate picks the station account, initViews
 * encodes it and binds the views, and initData sets today as both range ends and requests the
 * company list. A successful company response fills the company picker and then runs the first
 * record query, so records only load once that request succeeds. Every filter value goes to the
 * server as trimmed Base64 text, while the screen shows plain dates. Network outcomes are passed
 * to a Handler as numeric codes that dismiss the loading dialog, show toasts or send the user to
 * the login screen.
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
import com.example.diyiproject.adapter.JiJianAdapter;
import com.example.diyiproject.bean.JiJianBean;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button, both date rows, the company row, the title
 * edit icon and the submit button; onClick tells them apart by view id.
 */
public class JiJianDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Comes from the "Key" extra, defaulting to 0; only the value 2 changes how the station
     * account is chosen.
     */
    private int source;
    private String account;
    private TextView titleView;
    private ListView listView;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private RelativeLayout companyLayout;
    private TextView companyView;
    private ImageView titleEditView;
    private LinearLayout titleLayout;
    private Button submitButton;
    private ImageView emptyImage;
    /**
     * Stays null until a company response is parsed into at least one entry, which is why the
     * company row checks it before showing it.
     */
    private OptionsPickerView<String> companyPicker;
    /**
     * Rebuilt on every click in onClick, so the show methods rely on onClick having created it and
     * attached the right listener first.
     */
    private TimePickerView timePicker;
    //标题栏的高度
    private int titleHeight;
    //标题栏的宽度
    private int titleWidth;
    /**
     * True while the title bar is visible; it picks which way the edit icon's click animates and
     * starts true to match the icon's initial 45 degree rotation.
     */
    private boolean isTitleShown = true;
    private String openId;
    /**
     * Holds the plain account until initViews replaces it with its Base64 form, which the two
     * request methods then send.
     */
    private String stationAccount;
    private String companyName;
    private TextView startTimeView;
    /**
     * Base64 of the start date as sent to the server; startTimeView holds the readable
     * "yyyy-MM-dd" form of the same day.
     */
    private String startTimeText;
    private TextView endTimeView;
    private String endTimeText;
    private LoadingDialog loadingDialog;
    private ArrayList<JiJianBean> dataList = new ArrayList<JiJianBean>();
    /**
     * Base64 of the selected company code, starting as the encoding of "All" for every company.
     */
    private String expressCode;
    private JiJianAdapter adapter;
    /**
     * Captured once in initData and never refreshed; both date listeners treat it as the latest
     * allowed time.
     */
    private long nowMillis;
    /**
     * Raw millisecond bounds of the chosen range, kept beside the encoded texts so the listeners
     * can compare and clamp them.
     */
    long startMillis = 0;
    long endMillis = 0;
    /**
     * Kept parallel to companyCodes so that a picker index chosen from the names selects the code
     * at the same position.
     */
    private ArrayList<String> companyNames = new ArrayList<String>();
    private ArrayList<String> companyCodes = new ArrayList<String>();

    /**
     * Builds a new formatter on each call and formats in the device's default time zone, turning
     * any instant into a day string such as "yyyy-MM-dd".
     */
    public static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jijian_detail);
        Intent intent = getIntent();
        // source 2 means the caller passed the station account in the "Account" extra; any other
        // value falls back to the account saved in shared preferences.
        source = intent.getIntExtra("Key", 0);
        account = intent.getStringExtra("Account");
        if (source == 2) {
            stationAccount = account;
        } else {
            stationAccount = SharedPrefsHelper.getString2(this,
                    "station_account", "");
        }
        // initViews must run before initData, because loadCompanies inside initData sends openId
        // and the encoded stationAccount that initViews sets.
        initViews();
        initData();
        bindListeners();
    }

    /**
     * 实例化组件
     */
    private void initViews() {
        // The saved login value is sent as the OpenId parameter of both requests.
        openId = SharedPrefsHelper.getString2(this,
                "login_userinfo", "");
        try {
            // Base64.DEFAULT ends its output with a newline, so trim keeps that line break out of
            // the request parameter.
            stationAccount = Base64.encodeToString(
                    stationAccount.getBytes("UTF-8"), Base64.DEFAULT).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loadingDialog = new LoadingDialog(this);
        listView = (ListView) findViewById(R.id.lv_show);
        startTimeLayout = (RelativeLayout) findViewById(R.id.rl_setStartTime);
        endTimeLayout = (RelativeLayout) findViewById(R.id.rl_setEndTime);
        companyLayout = (RelativeLayout) findViewById(R.id.rl_setCompany);
        emptyImage = (ImageView) findViewById(R.id.iv_data_sorry);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("寄件数");
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        companyView = (TextView) findViewById(R.id.tv_company);
        // companyName is never assigned before this point; initData overwrites this text with "全部"
        // straight after.
        companyView.setText(companyName);
        titleEditView = (ImageView) findViewById(R.id.tv_title_edit);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        // Records the title bar's measured size before every draw and returns true so drawing
        // carries on; titleWidth is the slide distance used when the edit icon hides or shows the
        // bar.
        titleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                titleHeight = titleLayout.getMeasuredHeight();
                titleWidth = titleLayout.getMeasuredWidth();
                return true;
            }
        });
        submitButton = (Button) findViewById(R.id.btn_tijiao);
        // Starts the edit icon at 45 degrees, the rotation that goes with a visible title bar.
        ObjectAnimator.ofFloat(titleEditView, "rotation", 0f, 45f).setDuration(300).start();
        // The back button is wired here, apart from bindListeners, and still goes through onClick.
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initData() {
        // The request is asynchronous, so the date and company defaults below are set before any
        // response can arrive and use them.
        loadCompanies();
        nowMillis = System.currentTimeMillis();
        // Start and end both begin at the current moment, so the first query covers today alone.
        startMillis = nowMillis;
        endMillis = startMillis;
        startTimeText = formatDate(new Date(nowMillis));
        endTimeText = formatDate(new Date(nowMillis));
        startTimeView.setText(startTimeText);
        endTimeView.setText(endTimeText);
        companyView.setText("全部");
        expressCode = "All";
        // The plain dates are already on screen; only the copies sent to the server are encoded.
        try {
            //编码
            startTimeText = Base64.encodeToString(startTimeText.getBytes("UTF-8"),
                    Base64.DEFAULT).trim();
            endTimeText = Base64.encodeToString(endTimeText.getBytes("UTF-8"),
                    Base64.DEFAULT).trim();
            expressCode = Base64.encodeToString(expressCode.getBytes("UTF-8"),
                    Base64.DEFAULT).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void loadCompanies() {
        // 对参数进行编码
        String encodedCategory = null;
        try {
            // Sends the category value "1" in Base64; unlike the other parameters this one is not
            // trimmed.
            encodedCategory = Base64
                    .encodeToString("1".getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        // 拼接请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount", stationAccount);
        params.put("Category", encodedCategory);
        VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl,
                "JiJianDetailActivity", true, params, new StringRequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        // 1. 解析网络请求的结果
                        ParsedResponse sm = ResponseParser.parseMessage(result);
                        // 2. 获得结果代码和结果包含的数据
                        String resultCode = sm.getCode();
                        String resultData = sm.getData();
                        // 3. 根据服务器的消息进行相应的操作
                        if ("OK".equals(resultCode)) {
                            // A data string of two characters or fewer, such as "[]", counts as
                            // empty; then message 4 only dismisses the dialog and no record query
                            // starts.
                            if (!resultData.equals("") && resultData.length() > 2) {
                                parseCompanies(resultData);
                            } else {
                                handler.sendEmptyMessage(4);
                            }
                        } else if ("A00003".equals(resultCode)) {
                            // Code "A00003" is handled as a login timeout: message 6 after 500 ms
                            // toasts and opens the login screen in a new task.
                            handler.sendEmptyMessageDelayed(6, 500);
                        } else {
                            // Any other result code ends in message 5 after one second, which
                            // dismisses the dialog and shows a fetch-failure toast.
                            handler.sendEmptyMessageDelayed(5, 1000);
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // On a Volley error, message 3 shows a network error toast one second
                        // later.
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }

                });
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        // The date rows, company row, edit icon and submit button all share this activity's
        // onClick.
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        titleEditView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 根据条件查询寄件记录
     */
    private void loadRecords() {
        // The check stops a second show call when a query is already in progress, for example
        // after a fast second tap on submit.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        //拼接请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        // These date and company values are the Base64 strings last written by initData, the
        // pickers or the company picker listener.
        params.put("StartTime", startTimeText);
        params.put("EndTime", endTimeText);
        params.put("ExpressCode", expressCode);
        params.put("StationAccount", stationAccount);
        VolleyRequestManager.postString(ApiUrls.stationJiJianDetailUrl,
                "JiJianDetailActivity", true, params, new StringRequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        //1.解析网络请求的结果
                        ParsedResponse sm = ResponseParser.parseMessage(result);
                        //2.获得结果代码和结果包含的数据
                        String resultCode = sm.getCode();
                        String resultData = sm.getData();
                        //3.根据服务器的消息进行相应的操作
                        if ("OK".equals(resultCode)) {
                            // An empty reply clears the shared list and refreshes the adapter if
                            // it exists, so rows from an earlier query disappear, then swaps the
                            // list for the empty image.
                            if (!resultData.equals("") && resultData.length() > 2) {
                                parseRecords(resultData);
                            } else {
                                dataList.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                emptyImage.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                handler.sendEmptyMessage(4);
                            }
                        } else if ("A00003".equals(resultCode)) {
                            handler.sendEmptyMessageDelayed(6, 500);
                        } else {
                            handler.sendEmptyMessageDelayed(5, 1000);
                        }
                        // Runs after every success branch, so the dialog is closed even though
                        // messages 1, 4, 5 and 6 try again later.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }
                });
    }

    /**
     * Runs on the main thread; the callbacks pass delayed codes here so toasts and navigation
     * happen after the dialog has time to close.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:     //解析数据成功
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:     //解析数据失败
                    Toast.makeText(JiJianDetailActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:     //网络错误
                    Toast.makeText(JiJianDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case 4:     // 返回的数据为空
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 5:     //获取数据失败
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(JiJianDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6:     //登录超时
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(JiJianDetailActivity.this, "登录超时，请重新登录",
                            Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(JiJianDetailActivity.this,
                            LoginActivity.class);
                    break;
                // Sent 200 ms after the hide animation starts, which matches its duration, so the
                // bar is set to GONE only once it has faded and slid away.
                case 10:
                    titleLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private void showStartTimePicker() {
        // Both show methods show the same picker; what a chosen date does depends on the listener
        // onClick attached just before.
        timePicker.show();
    }

    private void showEndTimePicker() {
        timePicker.show();
    }

    /**
     * Rebuilds the company names with "全部" first so index 0 stays the "All" choice, then always
     * calls loadRecords, even when parsing failed.
     */
    protected void parseCompanies(String resultData) {
        try {
            JSONArray array = new JSONArray(resultData);
            companyNames.clear();
            companyNames.add("全部");
            companyCodes.add("All");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String name = object.getString("Name");
                String code = object.getString("Code");
                // A name seen before is skipped along with its code, so the first code for each
                // name is kept and the two lists stay the same length.
                if (!companyNames.contains(name)) {
                    companyNames.add(name);
                    companyCodes.add(code);
                }
                // The picker is rebuilt for each array entry, so the one kept after the loop holds
                // the full name list.
                companyPicker = new OptionsPickerView<String>(this);
                companyPicker.setTitle("选择快递公司");
                // 设置数据
                companyPicker.setPicker(companyNames, null, null, true);
                companyPicker.setCyclic(true, true, true);
                // 默认选中第一项
                companyPicker.setSelectOptions(0);
                companyPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Choosing a company only updates the label and the encoded code; new
                        // records load when submit is pressed.
                        companyView.setText(companyNames.get(options1));
                        expressCode = companyCodes.get(options1);
                        try {
                            expressCode = Base64.encodeToString(
                                    expressCode.getBytes("UTF-8"),
                                    Base64.DEFAULT).trim();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
        } catch (Exception e) {
            // A JSON failure shows the parse-error toast one second later, but the record query
            // below still runs with the current filters.
            handler.sendEmptyMessageDelayed(2, 1000);
        }
        loadRecords();
    }

    protected void parseRecords(String resultData) {
        try {
            // The list is cleared before parsing, so each response replaces the previous rows and
            // never adds to them.
            if (dataList.size() > 0) {
                dataList.clear();
            }
            JSONArray array = new JSONArray(resultData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // optString returns "" for a key the object lacks, so each field arrives as a
                // non-null string.
                String expressno = object.optString("expressno") == null ? "" : object.optString("expressno");
                String jijianuser = object.optString("jijianuser") == null ? "" : object.optString("jijianuser");
                String jijiantime = object.optString("jijiantime") == null ? "" : object.optString("jijiantime");
                String weight = object.optString("weight") == null ? "" : object.optString("weight");
                String money = object.optString("money") == null ? "" : object.optString("money");
                String expressname = object.optString("expressname") == null ? "" : object.optString("expressname");
                JiJianBean bean = new JiJianBean(money, expressname, expressno, weight, jijianuser, jijiantime);
                dataList.add(bean);
            }
            // The adapter is created once around dataList; later queries refill that same list and
            // only notify it.
            if (adapter == null) {
                adapter = new JiJianAdapter(this, dataList);
                listView.setAdapter(adapter);
            }
            // Parse errors are swallowed, so a bad reply still shows the list view with whatever
            // rows were added before the failure.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        emptyImage.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Message 1 closes the dialog one second later if it is still showing.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onClick(View v) {
        // finish does not return here, so the lines below still run for the back button and build
        // a picker that is never shown.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
        // A new day-only picker on today's date for every click, non-cyclic and closable by
        // cancelling.
        timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        timePicker.setTime(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);
        switch (v.getId()) {
            case R.id.tv_title_edit:     //点击编辑按钮，标题栏横向滑动隐藏或显示
                if (isTitleShown) {
                    PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
                    // Slides the bar left by its own measured width while fading it out; message
                    // 10 later removes it from the layout.
                    PropertyValuesHolder pvhTranslate = PropertyValuesHolder.ofFloat("translationX", 0, -titleWidth);
                    ObjectAnimator oa1 = ObjectAnimator.ofPropertyValuesHolder(titleLayout, pvhAlpha, pvhTranslate).setDuration(200);
                    oa1.start();
                    handler.sendEmptyMessageDelayed(10, 200);
                    isTitleShown = false;
                    // Turning the icon from 45 back to 0 degrees marks the hidden state.
                    ObjectAnimator o = ObjectAnimator.ofFloat(titleEditView, "rotation", 45, 0).setDuration(200);
                    o.start();
                } else {
                    PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
                    PropertyValuesHolder pvhTranslate = PropertyValuesHolder.ofFloat("translationX", -titleWidth, 0);
                    ObjectAnimator oa1 = ObjectAnimator.ofPropertyValuesHolder(titleLayout, pvhAlpha, pvhTranslate).setDuration(200);
                    oa1.start();
                    // Made visible before the slide-in so the animation can be seen; the icon
                    // turns back to 45 degrees.
                    titleLayout.setVisibility(View.VISIBLE);
                    isTitleShown = true;
                    ObjectAnimator o = ObjectAnimator.ofFloat(titleEditView, "rotation", 0, 45).setDuration(200);
                    o.start();
                }
                break;

            case R.id.rl_setStartTime:      //选择开始时间
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // A start later than nowMillis is reset to nowMillis with a toast, and the
                        // shown and encoded dates stay as they were.
                        startMillis = date.getTime();
                        if (startMillis > nowMillis) {
                            startMillis = nowMillis;
                            Toast.makeText(JiJianDetailActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
                        } else {
                            // A start after the current end pulls the end up to the start, so the
                            // range is never reversed.
                            if (startMillis > endMillis) {
                                endMillis = startMillis;
                            }
                            // Seven days in seconds, 604800; times 1000 it is 604,800,000 ms, the
                            // widest range allowed.
                            long weekLong = 7 * 24 * 3600;
                            // For example, with a start ten days before nowMillis and the end at
                            // nowMillis, the ten-day span is too wide, so the end becomes start
                            // plus seven days, three days before now.
                            if (weekLong * 1000 < endMillis - startMillis) {
                                endMillis = startMillis + weekLong * 1000;
                                // An end pushed forward can pass nowMillis; it is clamped back,
                                // which keeps the range within seven days.
                                if (endMillis > nowMillis) {
                                    endMillis = nowMillis;
                                }
                            }
                            // Both the screen text and the encoded server text are rewritten for
                            // the end as well as the start, because either may have moved.
                            Date endDate = new Date(endMillis);
                            endTimeText = formatDate(endDate);
                            try {
                                endTimeText = Base64.encodeToString(endTimeText.getBytes("UTF-8"),
                                        Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            endTimeView.setText(formatDate(endDate));
                            startTimeView.setText(formatDate(date));
                            startTimeText = formatDate(date);
                            try {
                                startTimeText = Base64.encodeToString(startTimeText.getBytes("UTF-8"),
                                        Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                showStartTimePicker();
                break;

            case R.id.rl_setEndTime:    //选择结束时间
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // Mirrors the start listener: a future end is reset to nowMillis with a
                        // toast and changes neither text.
                        endMillis = date.getTime();
                        if (endMillis > nowMillis) {
                            endMillis = nowMillis;
                            Toast.makeText(JiJianDetailActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
                        } else {
                            // An end before the start pulls the start down to it, giving a one-day
                            // range.
                            if (endMillis < startMillis) {
                                startMillis = endMillis;
                            }
                            long weekLong = 7 * 24 * 3600;
                            // For example, with the start nine days before the chosen end, the
                            // start moves to exactly seven days before the end, keeping the range
                            // at most a week.
                            if (endMillis - startMillis > weekLong * 1000) {
                                startMillis = endMillis - weekLong * 1000;
                            }
                            // The start is shown from startMillis, which may have been moved
                            // above, while the end is shown from the picked date.
                            startTimeView.setText(formatDate(new Date(startMillis)));
                            endTimeView.setText(formatDate(date));
                            Date startDate = new Date(startMillis);
                            startTimeText = formatDate(startDate);
                            endTimeText = formatDate(date);
                            try {
                                startTimeText = Base64.encodeToString(startTimeText.getBytes("UTF-8"),
                                        Base64.DEFAULT).trim();
                                endTimeText = Base64.encodeToString(endTimeText.getBytes("UTF-8"),
                                        Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                showEndTimePicker();
                break;

            case R.id.rl_setCompany:    //选择快递公司
                // The picker exists only after a company response was parsed; until then the tap
                // does nothing.
                if (companyPicker != null) {
                    companyPicker.show();
                }
                break;

            case R.id.btn_tijiao:       //点击提交按钮
                // Queries again with the current encoded dates and company code.
                loadRecords();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; the method returns false for every key and never calls the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return false;
    }

}
