/*
 * Shows and edits a station's monthly delivery report for one courier company and one month.
 * onCreate picks a default month and builds the views. It then sends two separate POSTs: one
 * fetches the station's courier companies to build the company picker, and the other loads the
 * report for "All" companies. Choosing a company or month runs loadFormData again, which fills the
 * display and editable fields and caches dataId and the two date strings. submitForm sends those
 * cached values plus the edited text back and reloads on success. Network callbacks report
 * problems through messageHandler, which closes the loading dialog and shows a toast or opens the
 * login screen.
 */
package com.example.diyiproject.activity.stationform;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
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

//网点月报表查询
public class StationSendFormShowActivity extends Activity implements View.OnClickListener{

    /**
     * Tapping this row opens expressPicker once the company list has loaded; tapping timeLayout
     * opens monthPicker.
     */
    private LinearLayout expressLayout;
    private LinearLayout timeLayout;
    private TextView expressText;
    private TextView timeText;
    private ImageView backButton;//返回button
    /**
     * Null until parseExpressStatus builds it, so onClick checks for null before showing it.
     */
    private OptionsPickerView expressPicker;//快递公司选择器
    private TimePickerView monthPicker;//年月选择器
    /**
     * One instance serves both the receivable and paid date fields; onClick replaces its listener
     * so the chosen date lands in whichever field was tapped.
     */
    private TimePickerView dayPicker;//年月日选择器
    private LoadingDialog loadingDialog;
    private TextView editButton;//编辑button
    private Button commitButton;//提交button
    private TextView remarksTitle;//备注title
    private TextView transferTitle;//中转费title
    private TextView paidTimeTitle;//实收时间title
    private TextView paidFeeTitle;//实收金额title
    private TextView receivableTimeTitle;//应收时间title
    private TextView paijianMoneyTitle;//派件费title
    private TextView paijianNumTitle;//派件单数title
    private LinearLayout remarksLayout;//备注布局
    private EditText paijianNumCheck;//核对派件num
    private EditText paijianFeeCheck;//核对派件金额
    private TextView receivableTimeText;//应收时间
    private EditText paidFeeInput;//实收金额
    private TextView paidTimeText;//实收时间
    private EditText transferFeeInput;//中转费
    private EditText remarksInput;//备注
    private TextView paijianNumText;//派件单数
    private TextView receivableFeeText;//应收费用
    private TextView deliveryFeeText;//到付金额
    private TextView payOnBehalfText;//代付金额
    /**
     * Record id from the last loaded report, blank after a failed load; submitForm sends it
     * Base64-encoded as Id.
     */
    private String dataId;
    /**
     * Read from shared preferences in onCreate and sent without encoding in every request.
     */
    private String openId;
    /**
     * Holds Base64 text already, built in onCreate, so requests put it in as is without encoding
     * it again.
     */
    private String stationAccount;
    /**
     * Company code sent with each report load; starts as "All", matching the "全部" label set in
     * initViews.
     */
    private String expressCode;
    /**
     * Base64 of "0", assigned in onCreate before fetchExpressStatus reads it.
     */
    private String category;

    /**
     * Parallel to expressNames: the picker index selects the code and the name at the same
     * position, so both lists must always grow together.
     */
    private ArrayList<String> expressCodes = new ArrayList<>();//快递公司代码
    private ArrayList<String> expressNames = new ArrayList<>();//快递公司名称
    /**
     * Month used for the report query; after the header label is set it carries a "-01" suffix, so
     * the request names the first day of the month.
     */
    private String selectedMonth;
    /**
     * Now minus 15 or 30 days; read only in onCreate to choose the default month.
     */
    private Long startMillis;
    /**
     * True while the editable fields are enabled; the edit button toggles it and exitEditMode
     * clears it.
     */
    private boolean editing = false;
    /**
     * Kept apart from its TextView because submitForm checks and sends this field; loadFormData
     * stores the formatted date here and the day picker overwrites it.
     */
    private String receivableTime;//应收时间
    /**
     * Handled like receivableTime, for the paid date.
     */
    private String paidTime;//实收时间

    /**
     * Network callbacks post numeric codes here to update the UI; every case first closes the
     * loading dialog if it is showing, and codes 2 to 6 then add a toast.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 200 only closes the dialog; parseExpressStatus sends it once the company picker
                // has been built.
                case 200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;

                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationSendFormShowActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;

                // 3 is posted for every Volley error on this screen.
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationSendFormShowActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;

                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationSendFormShowActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;

                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationSendFormShowActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;

                // 6 follows a response code of A00003; after the toast it opens LoginActivity.
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationSendFormShowActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startActivity(StationSendFormShowActivity.this, LoginActivity.class);
                    break;
            }
        }
    };

    //解析系统默认的快递公司
    private void parseExpressStatus(String message) {
        // Clearing first means a repeated call rebuilds the lists instead of appending duplicates.
        expressCodes.clear();
        expressNames.clear();

        // 解析 数据
        try {
            // Expects a JSON array of objects; a parse error jumps to the catch below, keeping any
            // entries already added but without the "All" entry.
            JSONArray jsonArray = new JSONArray(message);
            for(int i=0;i<jsonArray.length();i++){
                String code,name,status,category;
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // optString gives an empty string for a missing key, so each of these four values
                // ends up as text.
                if (jsonObject.optString("Code") == null) {
                    code = "";
                }else {
                    code = jsonObject.optString("Code");
                }

                if (jsonObject.optString("Name") == null) {
                    name = "";
                }else {
                    name = jsonObject.optString("Name");
                }

                if (jsonObject.optString("Status") == null) {
                    status = "";
                }else {
                    status = jsonObject.optString("Status");
                }

                if (jsonObject.optString("Category") == null) {
                    category = "";
                }else {
                    category = jsonObject.optString("Category");
                }

                ExpressStatusBean expressStatusBean = new ExpressStatusBean(code,status,name,category);

                // Only companies whose Status is "0" are offered; entries with statuses 0, 1, 0
                // yield two picker rows plus the "全部" row.
                if ("0".equals(status)) {
                    expressCodes.add(code);
                    expressNames.add(name);
                }

            }
            // The catch-all entry goes last, so it sits at the end of the wheel; its code "All" is
            // what loadFormData sends to ask for every company.
            expressCodes.add("All");
            expressNames.add("全部");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 选择框
        if (expressCodes.size() > 0) {

            // Built only when at least one entry exists; after a successful parse that holds
            // because of the "All" row.
            expressPicker = new OptionsPickerView(this);
            expressPicker.setTitle("选择快递公司");
            expressPicker.setPicker(expressNames, null, null,true);
            expressPicker.setCyclic(true,true,true);
            // The wheel starts at index 0, the first active company, while the header still reads
            // "全部"; with no active company, index 0 is "全部" itself.
            expressPicker.setSelectOptions(0);
            // 确定选项,并对数据进行相应的修改
            expressPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3) {
                    // Choices are told apart by display name. Choosing all companies disables
                    // editing, hides remarks and leaves edit mode so no input stays enabled. A
                    // single company enables the edit button and shows remarks. Both branches
                    // reload the report for the new code.
                    if ("全部".equals(expressNames.get(options1))) {
                        expressText.setText(expressNames.get(options1));
                        expressCode = expressCodes.get(options1);
                        editButton.setEnabled(false);
                        remarksLayout.setVisibility(View.GONE);
                        exitEditMode();
                        loadFormData();//刷新
                    }else {
                        expressText.setText(expressNames.get(options1));
                        expressCode = expressCodes.get(options1);
                        editButton.setEnabled(true);
                        remarksLayout.setVisibility(View.VISIBLE);
                        loadFormData();//刷新
                    }

                }
            });

        }
        // sendEmptyMessageAtTime takes an absolute uptime, so 500 ms after boot has long passed
        // and the dialog-closing message runs at once; it is sent even when parsing failed.
        messageHandler.sendEmptyMessageAtTime(200,500);

    }

    //获取数据

    private void loadFormData() {

        // Reads the current expressCode and selectedMonth, so callers set those first; each picker
        // listener does so before calling here.
        Map<String,String> params = new HashMap<>();
        params.put("OpenId",openId);
        params.put("StationAccount",stationAccount);
        // StationAccount was encoded in onCreate, while company and month are encoded here.
        params.put("ExpressCompany",FormatUtils.encodeBase64(expressCode));
        params.put("Time",FormatUtils.encodeBase64(selectedMonth));
        // Response codes: OK fills the form, A00003 goes to the login-timeout message, and
        // anything else clears the form.
        VolleyRequestManager.postString(ApiUrls.paiJianMonthReportUrl,"StationSendFormShowActivity",true,params,new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                // A network failure shows its toast after a one-second delay through message 3.
                messageHandler.sendEmptyMessageDelayed(3,1000);
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                String code = parsedResponse.getCode();
                String msg = parsedResponse.getData();

                if ("OK".equals(code)) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        String paijianNum,paijianFee,receivableFee,payOnBehalf,paijianNumChecked,paijianFeeChecked,paidFee,transferFee,remarks;
                        if (jsonObject.optString("PaiJianNum") == null) {
                            paijianNum = "";
                        }else {
                            paijianNum = jsonObject.optString("PaiJianNum");
                        }

                        if (jsonObject.optString("PaiJianFee") == null) {
                            paijianFee = "";
                        }else {
                            paijianFee = jsonObject.optString("PaiJianFee");
                        }

                        if (jsonObject.optString("DaoFuFee") == null) {
                            receivableFee = "";
                        }else {
                            receivableFee = jsonObject.optString("DaoFuFee");
                        }

                        if (jsonObject.optString("DaiFuFee") == null) {
                            payOnBehalf = "";
                        }else {
                            payOnBehalf = jsonObject.optString("DaiFuFee");
                        }

                        if (jsonObject.optString("PaiJianNumCheck") == null) {
                            paijianNumChecked = "";
                        }else {
                            paijianNumChecked = jsonObject.optString("PaiJianNumCheck");
                        }

                        if (jsonObject.optString("PaiJianFeeCheck") == null) {
                            paijianFeeChecked = "";
                        }else {
                            paijianFeeChecked = jsonObject.optString("PaiJianFeeCheck");
                        }

                        if (jsonObject.optString("ReceivableTime") == null) {
                            receivableTime = "";
                        }else {
                            receivableTime = jsonObject.optString("ReceivableTime");
                        }

                        if (jsonObject.optString("PaidFee") == null) {
                            paidFee = "";
                        }else {
                            paidFee = jsonObject.optString("PaidFee");
                        }

                        if (jsonObject.optString("PaidTime") == null) {
                            paidTime = "";
                        }else {
                            paidTime = jsonObject.optString("PaidTime");
                        }

                        if (jsonObject.optString("TransferFeeChargePaiFee") == null) {
                            transferFee = "";
                        }else {
                            transferFee = jsonObject.optString("TransferFeeChargePaiFee");
                        }

                        if (jsonObject.optString("Remarks") == null) {
                            remarks = "";
                        }else {
                            remarks = jsonObject.optString("Remarks");
                        }

                        // DataId identifies the record that submitForm later updates.
                        if (jsonObject.optString("DataId") == null) {
                            dataId = "";
                        }else {
                            dataId = jsonObject.optString("DataId");
                        }
                        paijianNumText.setText(paijianNum);
                        // The mapping is crossed: PaiJianFee fills receivableFeeText and DaoFuFee
                        // fills deliveryFeeText.
                        receivableFeeText.setText(paijianFee);
                        deliveryFeeText.setText(receivableFee);
                        payOnBehalfText.setText(payOnBehalf);
                        paijianNumCheck.setText(paijianNumChecked);
                        paijianFeeCheck.setText(paijianFeeChecked);

                        // The server sends the date as seconds. A non-empty value is converted,
                        // and the converted text is also stored in the field, so a later submit
                        // sends the formatted date and not the raw seconds. An empty value stays
                        // empty, which submitForm rejects.
                        if (!"".equals(receivableTime)) {
                            receivableTimeText.setText(FormatUtils.formatDateFromSeconds(receivableTime));
                            receivableTime = FormatUtils.formatDateFromSeconds(receivableTime);
                        }else {
                            receivableTimeText.setText(receivableTime);
                        }

                        paidFeeInput.setText(paidFee);
                        if (!"".equals(paidTime)) {
                            paidTimeText.setText(FormatUtils.formatDateFromSeconds(paidTime));
                            paidTime = FormatUtils.formatDateFromSeconds(paidTime);
                        }else {
                            paidTimeText.setText(paidTime);
                        }

                        transferFeeInput.setText(transferFee);
                        remarksInput.setText(remarks);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if ("A00003".equals(code)) {
                    // Leads to the login-timeout branch of messageHandler.
                    messageHandler.sendEmptyMessageDelayed(6,500);
                }else {
                    // Any other code wipes the shown values and the cached id and dates, so a
                    // submit cannot reuse data from a company or month shown earlier.
                    paijianNumText.setText("");
                    receivableFeeText.setText("");
                    deliveryFeeText.setText("");
                    payOnBehalfText.setText("");
                    paijianNumCheck.setText("");
                    paijianFeeCheck.setText("");
                    receivableTimeText.setText("");
                    paidFeeInput.setText("");
                    paidTimeText.setText("");
                    transferFeeInput.setText("");
                    remarksInput.setText("");
                    dataId = "";
                    receivableTime = "";
                    paidTime = "";
                    messageHandler.sendEmptyMessage(4);
                }
            }
        });

    }

    //获取系统快递公司数据 --- 默认
    private void fetchExpressStatus() {
        // The dialog opened here is closed by message 200 from parseExpressStatus or by one of the
        // error messages.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String,String> params = new HashMap<>();
        params.put("OpenId",openId);
        params.put("StationAccount",stationAccount);
        // category must already be set; onCreate assigns it just before calling this method.
        params.put("Category",category);
        VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl,"StationSendFormShowActivity",true,params,new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                messageHandler.sendEmptyMessageDelayed(3,1000);
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                String code = parsedResponse.getCode();
                String msg = parsedResponse.getData();

                // On OK the data string is the company array, handed to parseExpressStatus.
                if ("OK".equals(code)) {
                    parseExpressStatus(msg);
                }else if ("A00003".equals(code)) {
                    messageHandler.sendEmptyMessageDelayed(6,500);
                }else {
                    messageHandler.sendEmptyMessage(4);
                }
            }
        });
    }

    //初始化点击事件
    private void bindClickListeners(){
        // The two date TextViews get clicks only while enabled, which happens in edit mode.
        expressLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        receivableTimeText.setOnClickListener(this);
        paidTimeText.setOnClickListener(this);
    }

    /**
     * Looks up the views, sets the first labels and builds both time pickers. It reads
     * selectedMonth, so onCreate must compute that first. It also appends "-01" to selectedMonth,
     * so a second call would double the suffix.
     */
    private void initViews(){
        expressLayout = (LinearLayout) findViewById(R.id.ll_express_company);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        expressText = (TextView) findViewById(R.id.tv_express_company);
        expressText.setText("全部");
        timeText = (TextView) findViewById(R.id.tv_time);
        timeText.setText(selectedMonth);
        // The label keeps the plain year-month text and only the query value gets the suffix: a
        // label M becomes the query value M-01.
        selectedMonth = selectedMonth + "-01";
        backButton = (ImageView) findViewById(R.id.iv_back);
        // Year-month picker with its end set to the current time, opening on today's month.
        monthPicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH);
        monthPicker.setEndMillis(System.currentTimeMillis());
        monthPicker.setTime(new Date());
        monthPicker.setCyclic(false);
        monthPicker.setCancelable(true);
        //编辑button
        editButton = (TextView) findViewById(R.id.tv_title_edit);
        //提交
        commitButton = (Button) findViewById(R.id.btn_commit);
        //编辑button默认不可用
        editButton.setEnabled(false);
        //备注title
        remarksTitle = (TextView) findViewById(R.id.tv_remarks_title);
        //中转费title
        transferTitle = (TextView) findViewById(R.id.tv_zhongzhuan_title);
        //实收时间title
        paidTimeTitle = (TextView) findViewById(R.id.tv_shishou_time_title);
        //实收金额title
        paidFeeTitle = (TextView) findViewById(R.id.tv_shihsou_money_title);
        //应收时间title
        receivableTimeTitle = (TextView) findViewById(R.id.tv_yingshou_time_title);
        //派件费title
        paijianMoneyTitle = (TextView) findViewById(R.id.tv_paijian_money_title);
        //派件单数title
        paijianNumTitle = (TextView) findViewById(R.id.tv_paijian_num_tilte);
        //备注布局
        remarksLayout = (LinearLayout) findViewById(R.id.ll_remarks);
        //默认不显示
        remarksLayout.setVisibility(View.GONE);
        //派件单数核对
        paijianNumCheck = (EditText) findViewById(R.id.et_jijian_num);
        //派件金额核对
        paijianFeeCheck = (EditText) findViewById(R.id.et_paijian_money);
        //应收时间
        receivableTimeText = (TextView) findViewById(R.id.tv_yingshou_time);
        //实收金额
        paidFeeInput = (EditText) findViewById(R.id.et_shishou_money);
        //实收时间
        paidTimeText = (TextView) findViewById(R.id.tv_shishou_time);
        //中转费
        transferFeeInput = (EditText) findViewById(R.id.et_zhongzhuanfei);
        //备注
        remarksInput = (EditText) findViewById(R.id.et_remarks);
        //派件单数
        paijianNumText = (TextView) findViewById(R.id.tv_paijian_num);
        //应收金额
        receivableFeeText = (TextView) findViewById(R.id.tv_yingshou_money);
        //到付金额
        deliveryFeeText = (TextView) findViewById(R.id.tv_daofu);
        //代付金额
        payOnBehalfText = (TextView) findViewById(R.id.tv_daifu);
        //是否可编辑
        paijianNumCheck.setEnabled(false);
        // All editable inputs start disabled; only the edit toggle in onClick enables them.
        paijianFeeCheck.setEnabled(false);
        receivableTimeText.setEnabled(false);
        paidFeeInput.setEnabled(false);
        paidTimeText.setEnabled(false);
        transferFeeInput.setEnabled(false);
        remarksInput.setEnabled(false);

        //应收时间、实收时间的年月日选择器
        dayPicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        // The shared day picker opens on today's date.
        dayPicker.setTime(new Date(System.currentTimeMillis()));
        dayPicker.setTime(new Date());
        dayPicker.setCyclic(false);
        dayPicker.setCancelable(true);
    }

    //提交
    private void submitForm() {
        // Reads the edited text, but the two dates come from the cached fields, not from the
        // TextViews.
        String paijianNum = paijianNumCheck.getText().toString();
        String paijianFee = paijianFeeCheck.getText().toString();
        String paidFee = paidFeeInput.getText().toString();
        String transferFee = transferFeeInput.getText().toString();
        String remarks = remarksInput.getText().toString();

        // The checks run in this order and only the first empty value is reported; remarks may be
        // empty.
        if ("".equals(paijianNum)) {
            Toast.makeText(StationSendFormShowActivity.this, "核对派件数不能为空", Toast.LENGTH_SHORT).show();
        }else if ("".equals(paijianFee)) {
            Toast.makeText(StationSendFormShowActivity.this, "核对派件应收金额不能为空", Toast.LENGTH_SHORT).show();
        }else if ("".equals(receivableTime)) {
            Toast.makeText(StationSendFormShowActivity.this, "应收时间不能为空", Toast.LENGTH_SHORT).show();
        }else if ("".equals(paidFee)) {
            Toast.makeText(StationSendFormShowActivity.this, "实收金额不能为空", Toast.LENGTH_SHORT).show();
        }else if ("".equals(paidTime)) {
            Toast.makeText(StationSendFormShowActivity.this, "实收时间不能为空", Toast.LENGTH_SHORT).show();
        }else if ("".equals(transferFee)) {
            Toast.makeText(StationSendFormShowActivity.this, "冲抵派费中转费不能为空", Toast.LENGTH_SHORT).show();
        }else {

            // OpenId goes as is and every other value is Base64-encoded; the record is addressed
            // by dataId from the last load.
            Map<String,String> params = new HashMap<>();
            params.put("OpenId",openId);
            params.put("Id",FormatUtils.encodeBase64(dataId));
            params.put("PaiJianNum",FormatUtils.encodeBase64(paijianNum));
            params.put("PaiJianPrice",FormatUtils.encodeBase64(paijianFee));
            params.put("ReceivableTime",FormatUtils.encodeBase64(receivableTime));
            params.put("PaidFee",FormatUtils.encodeBase64(paidFee));
            params.put("PaidTime",FormatUtils.encodeBase64(paidTime));
            params.put("TransferFeeChargePaiFee",FormatUtils.encodeBase64(transferFee));
            params.put("Remarks",FormatUtils.encodeBase64(remarks));
            // Errors here post message 3 at once, unlike the delayed error in the load requests.
            VolleyRequestManager.postString(ApiUrls.updatePaiJianMonthReportUrl,"StationSendFormShowActivity",true,params,new StringRequestListener() {
                @Override
                public void requestError(VolleyError error) {
                    messageHandler.sendEmptyMessage(3);
                }

                @Override
                public void requestSuccess(String response) {
                    ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                    String code = parsedResponse.getCode();
                    String msg = parsedResponse.getData();

                    // The reload runs asynchronously, so edit mode ends and the inputs are
                    // disabled before the stored values come back.
                    if ("OK".equals(code)) {
                        loadFormData();
                        exitEditMode();
                        Toast.makeText(StationSendFormShowActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    }else {
                        // ErrorToast turns other codes into a message; edit mode stays on, so the
                        // user can correct the values and send again.
                        ErrorToast.showErrorToast(code,StationSendFormShowActivity.this);
                    }
                }
            });
        }

    }

    /**
     * Dispatches on view id for the seven views bound in bindClickListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_commit:
                submitForm();
                break;

            case R.id.tv_title_edit:
                // A second tap cancels through exitEditMode, which does not restore the values
                // shown before editing.
                if (editing) {
                    exitEditMode();
                }else {
                    editButton.setText("取消");
                    editing = true;
                    remarksTitle.setTextColor(getResources().getColor(R.color.greens));//备注title变色
                    transferTitle.setTextColor(getResources().getColor(R.color.greens));//中转费title变色
                    paidTimeTitle.setTextColor(getResources().getColor(R.color.greens));//实收时间title变色
                    paidFeeTitle.setTextColor(getResources().getColor(R.color.greens));//实收金额title变色
                    receivableTimeTitle.setTextColor(getResources().getColor(R.color.greens));//应收时间title变色
                    paijianMoneyTitle.setTextColor(getResources().getColor(R.color.greens));//派件费title变色
                    paijianNumTitle.setTextColor(getResources().getColor(R.color.greens));//派件单数title变色

                    paijianNumCheck.setEnabled(true);
                    paijianFeeCheck.setEnabled(true);
                    receivableTimeText.setEnabled(true);
                    paidFeeInput.setEnabled(true);
                    paidTimeText.setEnabled(true);
                    transferFeeInput.setEnabled(true);
                    remarksInput.setEnabled(true);
                    // Only the background changes; the commit listener stays bound in both modes,
                    // and the checks in submitForm decide whether anything is sent.
                    commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape));
                }

                break;

            //快递公司
            case R.id.ll_express_company:
                // Null until the company list has been parsed, so earlier taps do nothing.
                if (expressPicker != null) {
                    expressPicker.show();
                }
                break;

            //时间
            case R.id.ll_time:
                if (monthPicker != null) {
                    monthPicker.show();
                    // The listener is set again on every tap; a selection reformats the month,
                    // updates the label, appends "-01" and reloads.
                    monthPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            selectedMonth = DateFormatter.formatYearMonth(date);
                            timeText.setText(selectedMonth);
                            selectedMonth = selectedMonth +"-01";
                            loadFormData();
                        }
                    });
                }
                break;

            //应收时间
            case R.id.tv_yingshou_time:
                if (dayPicker != null) {
                    dayPicker.show();
                    // The listener is replaced on each tap because the same dayPicker serves both
                    // date fields, so the picked date goes to receivableTime here and to paidTime
                    // in the next case; submitForm sends the stored text.
                    dayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            receivableTime = DateFormatter.formatDate(date);
                            receivableTimeText.setText(receivableTime);
                        }
                    });
                }
                break;

            //实收时间
            case R.id.tv_shishou_time:
                if (dayPicker != null) {
                    dayPicker.show();
                    dayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            paidTime = DateFormatter.formatDate(date);
                            paidTimeText.setText(paidTime);
                        }
                    });
                }
                break;

        }
    }

    /**
     * Order matters here: the dialog must exist before fetchExpressStatus shows it, selectedMonth
     * before initViews reads it, and category before fetchExpressStatus sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_send_form_show);
        //获取本地的账号
        openId = SharedPrefsHelper.getString2(StationSendFormShowActivity.this,"login_userinfo","");
        try {
            // When the intent extra Key is 2 the account comes from the Account extra, otherwise
            // from preferences; the text is UTF-8 encoded and Base64'd with DEFAULT flags, which
            // end the output with a line break.
            stationAccount = Base64.encodeToString((getIntent().getIntExtra("Key", 0) == 2 ? getIntent().getStringExtra("Account") : SharedPrefsHelper.getString2(StationSendFormShowActivity.this, "station_account", "")).getBytes("UTF-8"),Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //dialog
        loadingDialog = new LoadingDialog(StationSendFormShowActivity.this);

        //默认查询的月份: 15日之前往前推15天, 否则往前推30天
        startMillis = System.currentTimeMillis();
        // Before the 15th, going back 15 days lands in the previous month, so the 10th gives a
        // date late in the month before. From the 15th on, going back 30 days usually does the
        // same.
        if (15 > Integer.parseInt(DateFormatter.formatDayOfMonth(new Date(startMillis)))) {
            startMillis = startMillis - DateUtils.DAY_IN_MILLIS * 15;
        }else {
            startMillis = startMillis - DateUtils.DAY_IN_MILLIS * 30;
        }
        selectedMonth = DateFormatter.formatYearMonth(new Date(startMillis));
        expressCode = "All";
        initViews();
        bindClickListeners();
        try {
            category = Base64.encodeToString("0".getBytes("UTF-8"),Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both requests run independently; loadFormData uses expressCode "All" and does not wait
        // for the company list.
        fetchExpressStatus();
        loadFormData();
    }

    /**
     * Reverses the edit styling and disables the inputs without changing their text. Called on
     * cancel, after a successful submit and when all companies are chosen.
     */
    public void exitEditMode(){
        editButton.setText("编辑");
        editing = false;
        remarksTitle.setTextColor(getResources().getColor(R.color.black));//备注title变色
        transferTitle.setTextColor(getResources().getColor(R.color.black));//中转费title变色
        paidTimeTitle.setTextColor(getResources().getColor(R.color.black));//实收时间title变色
        paidFeeTitle.setTextColor(getResources().getColor(R.color.black));//实收金额title变色
        receivableTimeTitle.setTextColor(getResources().getColor(R.color.black));//应收时间title变色
        paijianMoneyTitle.setTextColor(getResources().getColor(R.color.black));//派件费title变色
        paijianNumTitle.setTextColor(getResources().getColor(R.color.black));//派件单数title变色

        paijianNumCheck.setEnabled(false);
        paijianFeeCheck.setEnabled(false);
        receivableTimeText.setEnabled(false);
        paidFeeInput.setEnabled(false);
        paidTimeText.setEnabled(false);
        transferFeeInput.setEnabled(false);
        remarksInput.setEnabled(false);
        commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
    }
}
