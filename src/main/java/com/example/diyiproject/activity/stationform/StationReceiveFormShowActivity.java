/*
 * Shows a station's monthly pickup report for one courier company and one month, and lets the user
 * correct some of its figures and submit them. onCreate works out a default month and the encoded
 * station account, then requests the company list and the report in parallel. The company list
 * fills the option picker. Picking a company or a month sets expressCode or selectedMonth and
 * calls loadDetail again. The edit toggle unlocks the check fields, and a successful submitEdit
 * locks them and reloads. Every network callback posts a numeric code to messageHandler, which
 * closes the loading dialog and shows the matching toast or sends the user back to login.
 */
package com.example.diyiproject.activity.stationform;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.bean.ExpressStatusBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick dispatches on view id for the back icon, submit
 * button, edit toggle, company row and month row; the company picker also calls onClick directly
 * to leave edit mode.
 */
public class StationReceiveFormShowActivity extends Activity implements View.OnClickListener {

    private LinearLayout expressCompanyLayout;
    private LinearLayout timeLayout;
    /**
     * Read from shared preferences in onCreate and sent as OpenId in every request.
     */
    private String openId;
    /**
     * Holds the Base64 of "1", set in onCreate just before loadExpressCompanies sends it as
     * Category.
     */
    private String categoryCode;

    private TextView expressCompanyText;
    private TextView timeText;
    private TextView lanjianNumText;
    private TextView zhongzhuanFeeText;
    private TextView cashBackText;
    private TextView backFeeText;
    private TextView editTitleText;
    private EditText jijianAmountCheckField;
    private EditText zhongzhuanFeeCheckField;
    private TextView transferFeePaidText;
    private EditText remarksField;
    private Button submitButton;
    private ImageView backButton;

    private TimePickerView timePicker;
    private OptionsPickerView expressPicker;

    private LoadingDialog loadingDialog;

    /**
     * Used only in onCreate to work out the default month.
     */
    private Long timeMillis;
    /**
     * After initViews and after each month pick, this holds the formatted month with "-01"
     * appended. loadDetail sends it Base64-encoded as Time, while timeText shows it without the
     * suffix.
     */
    private String selectedMonth;
    /**
     * Starts as "All", which matches the "All" entry that setupExpressPicker appends, so the first
     * report is the all-companies one.
     */
    private String expressCode;
    /**
     * Record id taken from the last report loaded; submitEdit sends it as Id.
     */
    private String dataId;

    /**
     * expressCodes and expressNames are parallel lists: the same index gives one company's code
     * and display name, which the picker callback relies on.
     */
    private ArrayList<String> expressCodes = new ArrayList<String>();
    private ArrayList<String> expressNames = new ArrayList<String>();

    /**
     * Already Base64-encoded in onCreate and sent as is, unlike the other fields, which are
     * encoded per request through FormatUtils.
     */
    private String stationAccount = null;
    private TextView remarksTitle, zhongzhuanTitle, lanjianTitle;
    private LinearLayout remarksLayout;

    /**
     * True while the check fields and remarks are editable. The edit toggle and a successful
     * submit flip it, and the picker clears it when "全部" is chosen.
     */
    private boolean editMode = false;

    // 2: parse error, 3: network error, 4: no data, 5: fetch failed, 6: login timeout, 200: loading finished
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created during activity construction, so it is tied to the main
            // looper and every case can touch views. Each case first dismisses the loading dialog
            // if it is showing, so that a failure does not leave it on screen.
            switch (msg.what) {
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationReceiveFormShowActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationReceiveFormShowActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationReceiveFormShowActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationReceiveFormShowActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                // The login screen is started through ActivityNavigator as a new task, and this
                // activity is not finished here.
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationReceiveFormShowActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(StationReceiveFormShowActivity.this, LoginActivity.class);
                    break;
                // Sent when the company list has been handled; it only closes the dialog.
                case 200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests the report for the current expressCode and selectedMonth, both Base64-encoded, plus
     * OpenId and the pre-encoded StationAccount. On "OK" it fills the fields, on "A00003" it sends
     * the login-timeout message, and on any other code it blanks the fields. Network errors post
     * code 3 after one second. This method does not show the loading dialog itself.
     */
    private void loadDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount", stationAccount);
        params.put("ExpressCompany", FormatUtils.encodeBase64(expressCode));
        params.put("Time", FormatUtils.encodeBase64(selectedMonth));
        VolleyRequestManager.postString(ApiUrls.jiJianMonthReportUrl, "StationReceiveFormShowActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                messageHandler.sendEmptyMessageDelayed(3, 1000);
            }

            @Override
            public void requestSuccess(String response) {
                // ResponseParser splits the raw body into a status code and a data string; only
                // the data of an "OK" reply is parsed as a JSON object.
                ParsedResponse response1 = ResponseParser.parseMessage(response);
                String code = response1.getCode();
                String data = response1.getData();
                if ("OK".equals(code)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);

                        String jiJianNum = jsonObject.optString("JiJianNum") == null ? "" : jsonObject.optString("JiJianNum");
                        String zhongZhuanFee = jsonObject.optString("ZhongZhuanfee") == null ? "" : jsonObject.optString("ZhongZhuanfee");
                        String jiJianAmountCheck = jsonObject.optString("JiJianAmountCheck") == null ? "" : jsonObject.optString("JiJianAmountCheck");
                        String zhongZhuanFeeCheck = jsonObject.optString("ZhongZhuanFeeCheck") == null ? "" : jsonObject.optString("ZhongZhuanFeeCheck");
                        String isTransferFeePaid = jsonObject.optString("IsTransferFeePaid") == null ? "" : jsonObject.optString("IsTransferFeePaid");
                        String cashBack = jsonObject.optString("CashBack") == null ? "" : jsonObject.optString("CashBack");
                        String remarks = jsonObject.optString("Remarks") == null ? "" : jsonObject.optString("Remarks");
                        String backFee = jsonObject.optString("BackFee") == null ? "" : jsonObject.optString("BackFee");
                        // submitEdit sends this id back as "Id". The non-OK branch below clears
                        // it, so a form with no data does not keep an earlier record's id.
                        dataId = jsonObject.optString("DataId") == null ? "" : jsonObject.optString("DataId");

                        lanjianNumText.setText(jiJianNum);
                        zhongzhuanFeeText.setText(zhongZhuanFee);
                        // Only the exact string "1" shows 是; any other value, including a missing
                        // key, shows 否.
                        if ("1".equals(cashBack)) {
                            cashBackText.setText("是");
                        } else {
                            cashBackText.setText("否");
                        }

                        backFeeText.setText(backFee);
                        jijianAmountCheckField.setText(jiJianAmountCheck);
                        zhongzhuanFeeCheckField.setText(zhongZhuanFeeCheck);
                        // Same rule as CashBack: "1" gives 是, anything else gives 否.
                        if ("1".equals(isTransferFeePaid)) {
                            transferFeePaidText.setText("是");
                        } else {
                            transferFeePaidText.setText("否");
                        }
                        remarksField.setText(remarks);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("A00003".equals(code)) {
                    messageHandler.sendEmptyMessageDelayed(6, 500);
                } else {
                    // Unlike the OK branch, this leaves the two yes/no labels empty rather than
                    // showing 否.
                    lanjianNumText.setText("");
                    zhongzhuanFeeText.setText("");
                    cashBackText.setText("");
                    backFeeText.setText("");
                    jijianAmountCheckField.setText("");
                    zhongzhuanFeeCheckField.setText("");
                    transferFeePaidText.setText("");
                    remarksField.setText("");
                    dataId = "";
                    messageHandler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * Rebuilds both lists from a JSON array of companies and keeps only entries whose Status is
     * exactly "0". For example, entries with statuses "0", "1", "0" add two companies, and
     * "All"/"全部" is always appended last. If parsing throws, the append is skipped: an unparsable
     * array leaves both lists empty, so no picker is built, while an error partway through keeps
     * the entries read so far without "全部".
     */
    private void setupExpressPicker(String response) {
        expressCodes.clear();
        expressNames.clear();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                String code = jsonObject.optString("Code") == null ? "" : jsonObject.optString("Code");
                String name = jsonObject.optString("Name") == null ? "" : jsonObject.optString("Name");
                String status = jsonObject.optString("Status") == null ? "" : jsonObject.optString("Status");
                String category = jsonObject.optString("Category") == null ? "" : jsonObject.optString("Category");
                ExpressStatusBean expressStatusBean = new ExpressStatusBean(code, status, name, category);
                if ("0".equals(status)) {
                    expressCodes.add(code);
                    expressNames.add(name);
                }
            }
            expressCodes.add("All");
            expressNames.add("全部");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // expressPicker stays null when nothing was collected, and onClick then ignores taps on
        // the company row.
        if (expressCodes.size() > 0) {
            expressPicker = new OptionsPickerView<String>(this);
            expressPicker.setTitle("选择快递公司");
            // Only the first wheel level is supplied; the second and third are null.
            expressPicker.setPicker(expressNames, null, null, true);
            expressPicker.setCyclic(true, true, true);
            // Selection starts at index 0, which is the first active company, since "全部" is placed
            // last.
            expressPicker.setSelectOptions(0);
            expressPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Choosing "全部" first calls onClick with editTitleText if editing, which runs
                    // the cancel branch and locks the fields. It then disables the edit toggle and
                    // hides remarks, so the combined report cannot be edited. Any other company
                    // enables the toggle and shows remarks. Both paths update expressCode before
                    // calling loadDetail, because loadDetail reads it.
                    if ("全部".equals(expressNames.get(options1))) {
                        if (editMode) {
                            StationReceiveFormShowActivity.this.onClick(editTitleText);
                        }
                        expressCompanyText.setText(expressNames.get(options1));
                        expressCode = expressCodes.get(options1);
                        editTitleText.setEnabled(false);
                        remarksLayout.setVisibility(View.GONE);
                        loadDetail();
                    } else {
                        expressCompanyText.setText(expressNames.get(options1));
                        expressCode = expressCodes.get(options1);
                        editTitleText.setEnabled(true);
                        remarksLayout.setVisibility(View.VISIBLE);
                        loadDetail();
                    }
                }
            });
        }
        // Message 200 closes the dialog shown by loadExpressCompanies. The time argument is an
        // absolute uptime, and 500 ms of uptime has already passed, so the message is delivered
        // without waiting.
        messageHandler.sendEmptyMessageAtTime(200, 500);
    }

    /**
     * Shows the loading dialog, which stays up until messageHandler receives 200 after the picker
     * is set up, or one of the error codes.
     */
    private void loadExpressCompanies() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount", stationAccount);
        params.put("Category", categoryCode);
        VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl, "StationReceiveFormShowActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                messageHandler.sendEmptyMessageDelayed(3, 1000);
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse response1 = ResponseParser.parseMessage(response);
                String code = response1.getCode();
                String data = response1.getData();
                // Only an "OK" reply rebuilds the picker; other codes leave any existing picker
                // unchanged.
                if ("OK".equals(code)) {
                    setupExpressPicker(data);
                } else if ("A00003".equals(code)) {
                    messageHandler.sendEmptyMessageDelayed(6, 500);
                } else {
                    messageHandler.sendEmptyMessage(4);
                }
            }
        });
    }

    private void bindClickListeners() {
        expressCompanyLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        editTitleText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Must run after onCreate sets selectedMonth: it shows that value in timeText and then appends
     * "-01" to the field, so the label and the request value differ by that suffix.
     */
    private void initViews() {
        expressCompanyLayout = (LinearLayout) findViewById(R.id.ll_express_company);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        expressCompanyText = (TextView) findViewById(R.id.tv_express_company);
        expressCompanyText.setText("全部");
        timeText = (TextView) findViewById(R.id.tv_time);
        timeText.setText(selectedMonth);
        selectedMonth = selectedMonth + "-01";
        backButton = (ImageView) findViewById(R.id.iv_back);

        // Year-month picker whose end is set to the current time, which keeps future months out of
        // reach.
        timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH);
        timePicker.setEndMillis(System.currentTimeMillis());
        timePicker.setTime(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);

        lanjianNumText = (TextView) findViewById(R.id.tv_lanjian_num);
        zhongzhuanFeeText = (TextView) findViewById(R.id.tv_zhongzhuanfei);
        cashBackText = (TextView) findViewById(R.id.tv_shifouhuikuan);
        backFeeText = (TextView) findViewById(R.id.tv_huikuanjine);
        editTitleText = (TextView) findViewById(R.id.tv_title_edit);
        jijianAmountCheckField = (EditText) findViewById(R.id.ed_jijianAmountCheck);
        zhongzhuanFeeCheckField = (EditText) findViewById(R.id.et_zhongzhuanfeiCheck);
        transferFeePaidText = (TextView) findViewById(R.id.et_isTransferFeePaid);
        remarksField = (EditText) findViewById(R.id.et_remarks);
        submitButton = (Button) findViewById(R.id.btn_commit);
        // All editable inputs and the submit button start disabled; only the edit toggle's else
        // branch enables them.
        jijianAmountCheckField.setEnabled(false);
        zhongzhuanFeeCheckField.setEnabled(false);
        remarksField.setEnabled(false);
        editTitleText.setEnabled(false);
        submitButton.setEnabled(false);
        remarksTitle = (TextView) findViewById(R.id.tv_remarks_title);
        zhongzhuanTitle = (TextView) findViewById(R.id.tv_zhongzhuan_title);
        lanjianTitle = (TextView) findViewById(R.id.tv_lanjian_title);
        remarksLayout = (LinearLayout) findViewById(R.id.ll_remarks);
        // Remarks start hidden because the initial company is "All"; the picker shows them when a
        // single company is chosen.
        remarksLayout.setVisibility(View.GONE);
    }

    /**
     * Requires both check fields to be non-empty and checks ZhongZhuanFee first, so only one toast
     * shows at a time. Remarks may be empty. Each value and dataId is Base64-encoded before
     * posting.
     */
    private void submitEdit() {
        String zhongzhuanfee = zhongzhuanFeeCheckField.getText().toString();
        String lanjian = jijianAmountCheckField.getText().toString();
        String remarks = remarksField.getText().toString();
        if ("".equals(zhongzhuanfee)) {
            Toast.makeText(StationReceiveFormShowActivity.this, "中转费是否支出不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(lanjian)) {
            Toast.makeText(StationReceiveFormShowActivity.this, "核对揽件数不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("OpenId", openId);
            // dataId comes from the last report loaded and is "" after a no-data reply.
            params.put("Id", FormatUtils.encodeBase64(dataId));
            params.put("ZhongZhuanFee", FormatUtils.encodeBase64(zhongzhuanfee));
            params.put("JiJianNum", FormatUtils.encodeBase64(lanjian));
            params.put("Remarks", FormatUtils.encodeBase64(remarks));
            VolleyRequestManager.postString(ApiUrls.updateJiJianMonthReportUrl, "StationReceiveFormShowActivity", true, params, new StringRequestListener() {
                @Override
                public void requestError(VolleyError error) {
                    messageHandler.sendEmptyMessageDelayed(3, 1000);
                }

                @Override
                public void requestSuccess(String response) {
                    ParsedResponse response1 = ResponseParser.parseMessage(response);
                    String code = response1.getCode();
                    response1.getData();
                    // On success it reloads the report and puts the form back into the same
                    // read-only state as the cancel branch of onClick. loadDetail is asynchronous,
                    // so the UI reset finishes before the new values arrive.
                    if ("OK".equals(code)) {
                        loadDetail();
                        editTitleText.setText("编辑");
                        editMode = false;
                        jijianAmountCheckField.setEnabled(false);
                        zhongzhuanFeeCheckField.setEnabled(false);
                        remarksTitle.setTextColor(getResources().getColor(R.color.black));
                        zhongzhuanTitle.setTextColor(getResources().getColor(R.color.black));
                        lanjianTitle.setTextColor(getResources().getColor(R.color.black));
                        remarksField.setEnabled(false);
                        submitButton.setEnabled(false);
                        submitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
                        Toast.makeText(StationReceiveFormShowActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any non-OK code, including the login-timeout code handled elsewhere,
                        // goes to ErrorToast here.
                        ErrorToast.showErrorToast(code, StationReceiveFormShowActivity.this);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_receive_form_show);

        // Defaults to "" when nothing is stored.
        openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        try {
            // An int extra "Key" equal to 2 takes the account from the "Account" extra; any other
            // value, or a missing one, falls back to the stored station account. Base64.DEFAULT
            // ends the encoded output with a newline.
            stationAccount = Base64.encodeToString((getIntent().getIntExtra("Key", 0) == 2 ? getIntent().getStringExtra("Account") : SharedPrefsHelper.getString2(this, "station_account", "")).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loadingDialog = new LoadingDialog(this);

        timeMillis = System.currentTimeMillis();
        // The day of the month picks how far back to go: before the 15th it steps back 15 days,
        // otherwise 30. For example, on the 10th, 15 days back lands in the previous month, and on
        // the 20th, 30 days back does too, so the default is the last finished month.
        if (15 > Integer.parseInt(DateFormatter.formatDayOfMonth(new Date(timeMillis)))) {
            timeMillis = timeMillis - 1000L * 60 * 60 * 24 * 15;
        } else {
            timeMillis = timeMillis - 1000L * 60 * 60 * 24 * 30;
        }
        selectedMonth = DateFormatter.formatYearMonth(new Date(timeMillis));
        expressCode = "All";

        // initViews runs before bindClickListeners and before both requests, because they use the
        // views it looks up.
        initViews();
        bindClickListeners();
        try {
            categoryCode = Base64.encodeToString("1".getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both requests start at once and their replies can arrive in either order; only the
        // company list closes the loading dialog.
        loadExpressCompanies();
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_commit:
                submitEdit();
                break;
            case R.id.tv_title_edit:
                // Switches between read-only and editable mode. The title text, field enablement,
                // label colour and submit button background change together, and the cancel branch
                // matches the reset after a successful submit.
                if (editMode) {
                    editTitleText.setText("编辑");
                    editMode = false;
                    jijianAmountCheckField.setEnabled(false);
                    zhongzhuanFeeCheckField.setEnabled(false);
                    remarksTitle.setTextColor(getResources().getColor(R.color.black));
                    zhongzhuanTitle.setTextColor(getResources().getColor(R.color.black));
                    lanjianTitle.setTextColor(getResources().getColor(R.color.black));
                    remarksField.setEnabled(false);
                    submitButton.setEnabled(false);
                    submitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
                } else {
                    editTitleText.setText("取消");
                    editMode = true;
                    jijianAmountCheckField.setEnabled(true);
                    zhongzhuanFeeCheckField.setEnabled(true);
                    submitButton.setEnabled(true);
                    remarksField.setEnabled(true);
                    remarksTitle.setTextColor(getResources().getColor(R.color.greens));
                    zhongzhuanTitle.setTextColor(getResources().getColor(R.color.greens));
                    lanjianTitle.setTextColor(getResources().getColor(R.color.greens));
                    submitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape));
                }
                break;
            case R.id.ll_express_company:
                // The picker exists only after a successful company list load with at least one
                // entry.
                if (expressPicker != null) {
                    expressPicker.show();
                }
                break;
            case R.id.ll_time:
                if (timePicker != null) {
                    timePicker.show();
                    // The listener is set again on every tap, replacing the previous one, so one
                    // selection triggers one reload.
                    timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            // Keeps the same convention as initViews: the label shows the month
                            // without the suffix, and the request field gets "-01".
                            selectedMonth = DateFormatter.formatYearMonth(date);
                            timeText.setText(selectedMonth);
                            selectedMonth = selectedMonth + "-01";
                            loadDetail();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
