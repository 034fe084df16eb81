/*
 * Shows a station's monthly pickup report, either for one courier company or for all of them, and
 * lets the user correct the checked pickup count, the checked transfer fee and the remarks.
 * onCreate picks a default month and fires two POST requests. One loads the company list into a
 * picker; the other loads the report figures into the views. Choosing a company or a month reloads
 * the report, the edit link switches the check fields between read-only and editable, and commit
 * posts the edited values with the report's DataId and then reloads. Request outcomes reach the
 * shared Handler as message codes, which dismiss the loading dialog and show a toast.
 */
package com.example.diyiproject.activity.stationform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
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
 * 揽件月报表
 */
public class StationReceiveFormActivity extends Activity implements View.OnClickListener {
    /**
     * Stays null until parseExpressCompanies builds it, which is why onClick checks it before
     * showing it.
     */
    private OptionsPickerView expressPicker;
    private TimePickerView timePicker;
    private LinearLayout expressCompanyLayout;
    private LinearLayout timeLayout;
    private TextView expressCompanyText;
    private TextView timeText;
    private ImageView backButton;
    /**
     * Read-only report figures, filled by loadReceiveData.
     */
    private TextView lanjianNumText;//揽件数
    private TextView zhongzhuanfeiText;//中转费
    private TextView shifouhuikuanText;//是否回款
    private TextView huikuanjineText;//回款金额
    private TextView titleEditText;//编辑
    /**
     * The two check fields and remarksEdit are the only inputs. They are enabled only while
     * editing is true.
     */
    private EditText jijianAmountCheckEdit;//核对揽件数
    private EditText zhongzhuanfeiCheckEdit;//核对中转费
    private TextView isTransferFeePaidText;//中转费是否支出
    private EditText remarksEdit;//备注
    private Button commitButton;
    private String openId;
    private String selectedMonth;
    /**
     * Parallel lists: the code at index i belongs to the name at index i. The picker reports an
     * index, and both lists are read with that same index. Both lists are cleared and refilled on
     * each parseExpressCompanies call.
     */
    private ArrayList<String> expressCodes = new ArrayList<>();
    private ArrayList<String> expressNames = new ArrayList<>();
    /**
     * True while the check fields are editable. It is flipped by the edit-link branch of onClick
     * and set back to false after a successful commit.
     */
    private boolean editing = false;//是否编辑状态
    private LoadingDialog loadingDialog;
    /**
     * Base64 of the stored station account, computed once in onCreate and sent with both load
     * requests. It stays null if encoding throws.
     */
    private String stationAccount = null;
    /**
     * Base64 of "1", sent as Category when loading companies.
     */
    private String category;
    /**
     * Either "All" or a code taken from expressCodes. After each load, this value decides whether
     * the edit link is visible.
     */
    private String expressCode;
    /**
     * Id of the loaded report row. It is set from DataId on each OK load, cleared to "" on a
     * no-data reply, and sent back as Id on commit.
     */
    private String dataId;
    private TextView remarksTitleText;//备注title
    private TextView zhongzhuanTitleText;//核对中转
    private TextView lanjianTitleText;//核对揽件
    private LinearLayout remarksLayout;
    /**
     * Milliseconds used only in onCreate to choose the default month.
     */
    private Long time;//时间

    /**
     * Every case first dismisses the loading dialog if it is showing. Codes 2 to 6 then show a
     * toast, and 200 only dismisses. The request callbacks post code 3 after 1000 ms and code 6
     * after 500 ms.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationReceiveFormActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationReceiveFormActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationReceiveFormActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationReceiveFormActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Code 6 comes from the server result A00003. It also restarts at
                    // LoginActivity in a new task.
                    Toast.makeText(StationReceiveFormActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(StationReceiveFormActivity.this, LoginActivity.class);
                    break;
                case 200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_receive_form);

        // Sent as stored, with "" as the default, unlike the other parameters, which are
        // Base64-encoded.
        openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        try {
            // Encoded with Base64.DEFAULT flags, whereas per-request values go through
            // FormatUtils.encodeBase64.
            stationAccount = Base64.encodeToString(SharedPrefsHelper.getString2(this, "station_account", "").getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loadingDialog = new LoadingDialog(this);
        //上月或本月
        time = System.currentTimeMillis();
        // Before the 15th, the time steps back 15 days (1,296,000,000 ms); otherwise it steps back
        // 30 days (2,592,000,000 ms). For example, day 10 minus 15 days lands in the previous
        // month, and day 20 minus 30 days also lands in the previous month.
        if (15 > Integer.parseInt(DateFormatter.formatDayOfMonth(new Date(time)))) {//如果日期小于15号
            time = time - 1296000000;
        } else {
            time = time - 2592000000l;
        }

        // Must be set before initViews, which shows this value and then appends "-01" to it.
        // onCreate must therefore not append the suffix again.
        selectedMonth = DateFormatter.formatYearMonth(new Date(time));
        // "All" matches the 全部 label that initViews writes.
        expressCode = "All";
        // initViews has to run first because bindClickListeners uses the views it finds.
        initViews();
        bindClickListeners();
        try {
            // Must be set before loadExpressCompanies, which puts category into its parameters.
            category = Base64.encodeToString("1".getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The two requests run without waiting for each other. The loading dialog shown by the
        // first is dismissed by whichever Handler message arrives first.
        loadExpressCompanies();
        loadReceiveData();
    }

    /**
     * Posts the current company and month and fills the report views from the reply. It reads
     * expressCode and selectedMonth at call time, so callers update those first. On an OK reply,
     * the data is parsed as a JSON object, and any missing key reads as "" through optString.
     */
    private void loadReceiveData() {
        Map<String, String> params = new HashMap();
        params.put("OpenId", openId);
        params.put("StationAccount", stationAccount);
        params.put("ExpressCompany", FormatUtils.encodeBase64(expressCode));
        params.put("Time", FormatUtils.encodeBase64(selectedMonth));

        VolleyRequestManager.postString(ApiUrls.jiJianMonthReportUrl,
                "StationReceiveFormActivity",
                true,
                params,
                new StringRequestListener() {
                    @Override
                    public void requestError(VolleyError volleyError) {
                        // A network failure shows the network-error toast one second later.
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }

                    @Override
                    public void requestSuccess(String result) {
                        ParsedResponse parsedResponse =
                                ResponseParser.parseMessage(result);
                        String resultVal = parsedResponse.getCode();
                        String msg = parsedResponse.getData();
                        // The OK branch sends no Handler message. If the JSON fails to parse, the
                        // views keep their previous values.
                        if ("OK".equals(resultVal)) {
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                String jiJianNum = (jsonObject.optString("JiJianNum") == null ? "" : jsonObject.optString("JiJianNum"));
                                String zhongZhuanFee = (jsonObject.optString("ZhongZhuanfee") == null ? "" : jsonObject.optString("ZhongZhuanfee"));
                                String jiJianAmountCheck = (jsonObject.optString("JiJianAmountCheck") == null ? "" : jsonObject.optString("JiJianAmountCheck"));
                                String zhongZhuanFeeCheck = (jsonObject.optString("ZhongZhuanFeeCheck") == null ? "" : jsonObject.optString("ZhongZhuanFeeCheck"));
                                String isTransferFeePaid = (jsonObject.optString("IsTransferFeePaid") == null ? "" : jsonObject.optString("IsTransferFeePaid"));
                                String cashBack = (jsonObject.optString("CashBack") == null ? "" : jsonObject.optString("CashBack"));
                                String remarks = (jsonObject.optString("Remarks") == null ? "" : jsonObject.optString("Remarks"));
                                String backFee = (jsonObject.optString("BackFee") == null ? "" : jsonObject.optString("BackFee"));
                                dataId = (jsonObject.optString("DataId") == null ? "" : jsonObject.optString("DataId"));
                                lanjianNumText.setText(jiJianNum);
                                zhongzhuanfeiText.setText(zhongZhuanFee);
                                // CashBack equal to "1" shows 是. Any other value, including "",
                                // shows 否. IsTransferFeePaid below follows the same rule.
                                if ("1".equals(cashBack)) {
                                    shifouhuikuanText.setText("是");
                                } else {
                                    shifouhuikuanText.setText("否");

                                }
                                huikuanjineText.setText(backFee);
                                jijianAmountCheckEdit.setText(jiJianAmountCheck);
                                zhongzhuanfeiCheckEdit.setText(zhongZhuanFeeCheck);
                                if ("1".equals(isTransferFeePaid)) {
                                    isTransferFeePaidText.setText("是");
                                } else {
                                    isTransferFeePaidText.setText("否");
                                }
                                remarksEdit.setText(remarks);
                                // A specific company with an empty DataId means no row exists, so
                                // the edit link is hidden and the user is asked to pick again. For
                                // "All", the link is always hidden. Otherwise a row exists and the
                                // link is shown.
                                if ("".equals(dataId) && (!"All".equals(expressCode))) {//无数据
                                    titleEditText.setVisibility(View.GONE);
                                    showNoDataDialog();
                                } else if ("All".equals(expressCode)) {
                                    titleEditText.setVisibility(View.GONE);

                                } else {
                                    titleEditText.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if ("A00003".equals(resultVal)) {
                            // Session expiry: code 6 after 500 ms leads to the login screen.
                            handler.sendEmptyMessageDelayed(6, 500);
                        } else {//没有数据
                            // Any other result code clears every field and dataId so that stale
                            // figures are not submitted with the wrong Id. The edit link is then
                            // hidden and the no-data toast is shown.
                            lanjianNumText.setText("");
                            zhongzhuanfeiText.setText("");
                            shifouhuikuanText.setText("");
                            huikuanjineText.setText("");
                            jijianAmountCheckEdit.setText("");
                            zhongzhuanfeiCheckEdit.setText("");
                            isTransferFeePaidText.setText("");
                            remarksEdit.setText("");
                            dataId = "";
                            titleEditText.setVisibility(View.GONE);
                            handler.sendEmptyMessage(4);
                        }
                    }
                }
        );
    }

    /**
     * Turns the company list JSON array into the parallel code and name lists, then builds the
     * company picker from the names. Only entries with Status "0" are kept, and an "All"/全部 entry
     * is appended last.
     */
    private void parseExpressCompanies(String result) {
        expressCodes.clear();
        expressNames.clear();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Code, name, status and category fall back to "" through optString when absent.
                String code = (jsonObject.optString("Code") == null ? "" : jsonObject.optString("Code"));
                String name = (jsonObject.optString("Name") == null ? "" : jsonObject.optString("Name"));
                String status = (jsonObject.optString("Status") == null ? "" : jsonObject.optString("Status"));
                String category = (jsonObject.optString("Category") == null ? "" : jsonObject.optString("Category"));
                ExpressStatusBean expressStatusBean = new ExpressStatusBean(code, status, name, category);
                // Entries with any status other than "0" are left out of the picker.
                if ("0".equals(status)) {
                    expressCodes.add(code);
                    expressNames.add(name);
                }
            }
            // Appended after the loop, so 全部 is the last option. It is reached only if the whole
            // array parsed.
            expressCodes.add("All");
            expressNames.add("全部");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // False only when parsing failed before any entry was added. In that case no picker is
        // built and expressPicker keeps its earlier value.
        if (expressCodes.size() > 0) {
            expressPicker = new OptionsPickerView(StationReceiveFormActivity.this);
            expressPicker.setTitle("选择快递公司");
            expressPicker.setPicker(expressNames, null, null, true);
            expressPicker.setCyclic(true, true, true);
            // Opens on index 0: the first active company, or 全部 when no company has status "0".
            expressPicker.setSelectOptions(0);
            expressPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Chooses the branch by the display name 全部. If the user is still editing,
                    // calling onClick with the edit link runs its cancel branch, which sets
                    // editing to false and locks the fields before the edit link is disabled.
                    if ("全部".equals(expressNames.get(options1))) {
                        if (editing) {
                            StationReceiveFormActivity.this.onClick(titleEditText);
                        }
                        expressCompanyText.setText(expressNames.get(options1));
                        expressCode = expressCodes.get(options1);
                        titleEditText.setEnabled(false);
                        remarksLayout.setVisibility(View.GONE);
                        loadReceiveData();
                    } else {
                        expressCompanyText.setText(expressNames.get(options1));
                        expressCode = expressCodes.get(options1);
                        // A specific company enables the edit link and shows remarks.
                        // loadReceiveData then decides whether the link is visible.
                        titleEditText.setEnabled(true);
                        remarksLayout.setVisibility(View.VISIBLE);
                        loadReceiveData();
                    }
                }
            });
        }
        // Dismisses the loading dialog through code 200, including when parsing failed.
        handler.sendEmptyMessageAtTime(200, 500);
    }

    /**
     * Reached only when expressCode is not "All". That value is set only from the picker, so
     * expressPicker exists here. The dialog cannot be cancelled, so the user must press 确定, which
     * reopens the picker.
     */
    private void showNoDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StationReceiveFormActivity.this);
        builder.setCancelable(false);
        builder.setTitle("此快递公司没有数据，请重新选择").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        expressPicker.show();
                    }
                }).
                show();

    }

    /**
     * 加载快递公司
     */
    private void loadExpressCompanies() {
        // Avoids calling show twice when the dialog is already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        params.put("OpenId", openId);
        params.put("StationAccount", stationAccount);
        params.put("Category", category);
        VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl,
                "StationReceiveFormActivity",
                true,
                params,
                new StringRequestListener() {
                    @Override
                    public void requestError(VolleyError volleyError) {
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }

                    @Override
                    public void requestSuccess(String result) {
                        ParsedResponse parsedResponse =
                                ResponseParser.parseMessage(result);
                        String resultVal = parsedResponse.getCode();
                        String msg = parsedResponse.getData();
                        // OK hands the data string to parseExpressCompanies, A00003 triggers the
                        // login redirect, and every other code shows the no-data toast.
                        if ("OK".equals(resultVal)) {
                            parseExpressCompanies(msg);
                        } else if ("A00003".equals(resultVal)) {
                            handler.sendEmptyMessageDelayed(6, 500);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    }
                }
        );
    }

    /**
     * All five views go to the shared onClick, which switches on the view id.
     */
    private void bindClickListeners() {
        expressCompanyLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleEditText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * Finds the views, sets the initial labels and puts the screen in its read-only starting
     * state. It converts selectedMonth into the request form that ends in "-01".
     */
    private void initViews() {
        expressCompanyLayout = (LinearLayout) findViewById(R.id.ll_express_company);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);

        expressCompanyText = (TextView) findViewById(R.id.tv_express_company);
        expressCompanyText.setText("全部");
        timeText = (TextView) findViewById(R.id.tv_time);
        timeText.setText(selectedMonth);
        // The label shows the formatted month, while the value sent as Time gains a "-01" suffix.
        // Both month paths, here and in the time picker, apply this same step.
        selectedMonth = selectedMonth + "-01";
        backButton = (ImageView) findViewById(R.id.iv_back);
        // A year-month picker, bounded at the current time and opened on today.
        timePicker = new TimePickerView(StationReceiveFormActivity.this, TimePickerView.TimeType.YEAR_MONTH);
        timePicker.setEndMillis(System.currentTimeMillis());
        timePicker.setTime(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);
        lanjianNumText = (TextView) findViewById(R.id.tv_lanjian_num);
        zhongzhuanfeiText = (TextView) findViewById(R.id.tv_zhongzhuanfei);
        shifouhuikuanText = (TextView) findViewById(R.id.tv_shifouhuikuan);
        huikuanjineText = (TextView) findViewById(R.id.tv_huikuanjine);
        titleEditText = (TextView) findViewById(R.id.tv_title_edit);
        jijianAmountCheckEdit = (EditText) findViewById(R.id.ed_jijianAmountCheck);
        zhongzhuanfeiCheckEdit = (EditText) findViewById(R.id.et_zhongzhuanfeiCheck);
        isTransferFeePaidText = (TextView) findViewById(R.id.et_isTransferFeePaid);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        commitButton = (Button) findViewById(R.id.btn_commit);
        // Every edit control starts disabled and the edit link starts hidden, because the default
        // company is "All".
        jijianAmountCheckEdit.setEnabled(false);
        zhongzhuanfeiCheckEdit.setEnabled(false);
        remarksEdit.setEnabled(false);
        titleEditText.setEnabled(false);
        commitButton.setEnabled(false);
        remarksTitleText = (TextView) findViewById(R.id.tv_remarks_title);
        zhongzhuanTitleText = (TextView) findViewById(R.id.tv_zhongzhuan_title);
        lanjianTitleText = (TextView) findViewById(R.id.tv_lanjian_title);
        remarksLayout = (LinearLayout) findViewById(R.id.ll_remarks);
        remarksLayout.setVisibility(View.GONE);
        titleEditText.setVisibility(View.GONE);//默认全部所以不可点击
    }

    /**
     * Handles back, commit, the edit toggle and the two picker rows. Picker choices flow back
     * through listeners that call loadReceiveData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_commit:
                submitReceiveForm();
                break;
            case R.id.tv_title_edit:
                // Toggle: leaving edit mode restores the 编辑 text, locks the fields, turns the
                // titles black and greys the commit button. Entering edit mode does the reverse
                // with the greens colour. The commit success path repeats the leave-edit steps.
                if (editing) {
                    titleEditText.setText("编辑");
                    editing = false;
                    jijianAmountCheckEdit.setEnabled(false);
                    zhongzhuanfeiCheckEdit.setEnabled(false);
                    remarksTitleText.setTextColor(getResources().getColor(R.color.black));
                    zhongzhuanTitleText.setTextColor(getResources().getColor(R.color.black));
                    lanjianTitleText.setTextColor(getResources().getColor(R.color.black));
                    remarksEdit.setEnabled(false);
                    commitButton.setEnabled(false);
                    commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
                } else {
                    titleEditText.setText("取消");
                    editing = true;
                    jijianAmountCheckEdit.setEnabled(true);
                    zhongzhuanfeiCheckEdit.setEnabled(true);
                    commitButton.setEnabled(true);
                    remarksEdit.setEnabled(true);
                    remarksTitleText.setTextColor(getResources().getColor(R.color.greens));
                    zhongzhuanTitleText.setTextColor(getResources().getColor(R.color.greens));
                    lanjianTitleText.setTextColor(getResources().getColor(R.color.greens));
                    commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape));
                }

                break;
            case R.id.ll_express_company:
                // Does nothing until the company list has loaded.
                if (expressPicker != null) {
                    expressPicker.show();
                }

                break;

            case R.id.ll_time:
                if (timePicker != null) {
                    timePicker.show();
                    // A new listener is set on every open and replaces the previous one. A chosen
                    // month is formatted, shown, given the "-01" suffix and reloaded, keeping the
                    // current company.
                    timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            selectedMonth = DateFormatter.formatYearMonth(date);
                            timeText.setText(selectedMonth);
                            selectedMonth = selectedMonth + "-01";
                            loadReceiveData();

                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交信息
     */
    private void submitReceiveForm() {
        String zhongzhuanfee = zhongzhuanfeiCheckEdit.getText().toString();
        String jijianNum = jijianAmountCheckEdit.getText().toString();
        String remarks = remarksEdit.getText().toString();
        // Only empty text is rejected; content is not validated here. The transfer-fee check comes
        // first, so its toast wins when both fields are empty.
        if ("".equals(zhongzhuanfee)) {
            Toast.makeText(StationReceiveFormActivity.this, "中转费是否支出不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(jijianNum)) {
            Toast.makeText(StationReceiveFormActivity.this, "核对揽件数不能为空", Toast.LENGTH_SHORT).show();
        } else {

            Map<String, String> params = new HashMap<>();
            params.put("OpenId", openId);
            // dataId from the last load, or "" if that load returned no data.
            params.put("Id", FormatUtils.encodeBase64(dataId));
            params.put("ZhongZhuanFee", FormatUtils.encodeBase64(zhongzhuanfee));
            params.put("JiJianNum", FormatUtils.encodeBase64(jijianNum));
            params.put("Remarks", FormatUtils.encodeBase64(remarks));
            VolleyRequestManager.postString(ApiUrls.updateJiJianMonthReportUrl,
                    "StationReceiveFormActivity",
                    true,
                    params,
                    new StringRequestListener() {
                        @Override
                        public void requestError(VolleyError volleyError) {
                            handler.sendEmptyMessageDelayed(3, 1000);
                        }

                        @Override
                        public void requestSuccess(String result) {
                            ParsedResponse parsedResponse =
                                    ResponseParser.parseMessage(result);
                            String resultVal = parsedResponse.getCode();
                            String msg = parsedResponse.getData();
                            if ("OK".equals(resultVal)) {
                                // After a successful commit, the report is reloaded and edit mode
                                // is left. A00003 and any other failure code go to ErrorToast
                                // rather than to the Handler.
                                loadReceiveData();
                                titleEditText.setText("编辑");
                                editing = false;
                                jijianAmountCheckEdit.setEnabled(false);
                                zhongzhuanfeiCheckEdit.setEnabled(false);
                                remarksTitleText.setTextColor(getResources().getColor(R.color.black));
                                zhongzhuanTitleText.setTextColor(getResources().getColor(R.color.black));
                                lanjianTitleText.setTextColor(getResources().getColor(R.color.black));
                                remarksEdit.setEnabled(false);
                                commitButton.setEnabled(false);
                                commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
                                Toast.makeText(StationReceiveFormActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            } else {
                                ErrorToast.showErrorToast(resultVal, StationReceiveFormActivity.this);
                            }
                        }
                    }
            );

        }
    }
}
