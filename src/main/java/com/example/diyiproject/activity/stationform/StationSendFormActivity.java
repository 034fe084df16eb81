/*
 * Lets a station account view and correct one month's dispatch report for each express company.
 * onCreate picks a default month, then requests the company list and the report for all companies
 * at once; the list feeds a wheel picker, and picking a company or a month reloads the report into
 * the form. The form stays read-only until the edit toggle enables its fields and the commit
 * button; submitForm then checks them, posts them Base64-encoded and reloads on success. Network
 * callbacks report problems by posting codes to a Handler that closes the loading dialog, shows a
 * toast or opens login. The steps share state through fields such as companyCode, month, dataId,
 * receivableTime and paidTime.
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
 * 派件报表
 * 功能: 派件报表查询和编辑
 */
public class StationSendFormActivity extends Activity implements View.OnClickListener{
    /**派件数量的标题*/
    private TextView tvPaijianNumTitle;
    /**派件费用的标题*/
    private TextView tvPaijianMoneyTitle;
    /**实收金额的标题*/
    private TextView tvShishouMoneyTitle;
    /**实收时间的标题*/
    private TextView tvShishouTimeTitle;
    /**应收时间的标题*/
    private TextView tvYingshouTimeTitle;
    /**中转费的标题*/
    private TextView tvZhongzhuanTitle;
    /**备注的标题*/
    private TextView tvRemarksTitle;

    /**选择快递公司的布局*/
    private LinearLayout layoutExpressCompany;
    /**选择时间的布局*/
    private LinearLayout layoutTime;
    /**加载dialog对象*/
    private LoadingDialog loadingDialog;
    /**快递公司选择控件对象*/
    private OptionsPickerView expressPicker;
    /**月份选择控件*/
    private TimePickerView monthPicker;
    /**日期选择控件*/
    private TimePickerView datePicker;

    /**显示快递公司名字的控件*/
    private TextView tvExpressCompany;
    /**显示时间的控件*/
    private TextView tvTime;
    /**提交按钮*/
    private Button btCommit;
    /**显示 编辑 的控件*/
    private TextView tvTitleEdit;
    /**返回按钮*/
    private ImageView ivBack;

    /**用来存放快递公司的ID集合*/
    private ArrayList<String> companyCodes = new ArrayList<String>();
    /**用来存放快递公司的名字集合*/
    private ArrayList<String> companyNames = new ArrayList<String>();

    /**类型*/
    private String category;
    /**快递公司Id*/
    private String companyCode;
    /**时间参数*/
    private String month;
    /**openId*/
    private String openId;
    /**网点帐号*/
    private String stationAccount = null;
    /**
     * Record id returned as DataId by the last load. It is sent Base64-encoded as Id on submit,
     * and an empty value while a single company is selected brings up the no-data dialog.
     */
    private String dataId;
    /**标识是否为编辑状态*/
    private boolean editing = false;
    /**用来计算默认月份的时间毫秒数*/
    private Long pickedTimeMillis;

    /**跟核对派件数相关的布局和内容*/
    private TextView tvPaijianNum;
    /**
     * Editable checked dispatch count, filled from PaiJianNumCheck and sent as PaiJianNum; it is
     * enabled only in edit mode.
     */
    private EditText etPaijianNum;
    /**跟核对派件金额相关的布局和内容*/
    private TextView tvYingshouMoney;
    /**
     * Editable checked dispatch fee, filled from PaiJianFeeCheck and sent as PaiJianPrice.
     */
    private EditText etPaijianMoney;
    /**跟应收时间内容相关的布局*/
    private TextView tvYingshouTime;
    /**实收时间相关的布局和内容*/
    private EditText etShishouMoney;
    /**
     * Shows the paid date; a click while enabled opens datePicker, which then writes paidTime.
     */
    private TextView tvShishouTime;

    /**到付组件*/
    private TextView tvDaofu;
    /**代付组件*/
    private TextView tvDaifu;
    /**备注相关的布局*/
    private LinearLayout llRemarks;
    /**中转费组件*/
    private EditText etZhongzhuanFee;
    /**备注的组件*/
    private EditText etRemarks;

    /**
     * Receivable date as formatted text, not seconds: loadFormData converts the server value and
     * the date picker overwrites it. submitForm checks and sends this field, not the view's text.
     */
    private String receivableTime;
    /**
     * Paid date, kept the same way as receivableTime; an empty string means no date and blocks
     * submission.
     */
    private String paidTime;

    /**接收异步的返回结果*/
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Codes: 3 network failure, 4 no data, 6 session expired (server code A00003), 200
            // only closes the loading dialog; 2 and 5 show parse and fetch errors. Each case
            // dismisses the dialog only if it is showing, so a message that arrives after it has
            // closed just shows its toast.
            switch (msg.what) {
                case 2:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationSendFormActivity.this,"解析数据失败",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationSendFormActivity.this,"网络错误，请检查网络",Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationSendFormActivity.this,"没有数据",Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationSendFormActivity.this,"网路获取数据失败",Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(StationSendFormActivity.this,"登录超时，请重新登录",Toast.LENGTH_SHORT).show();
                    // After the toast, control passes to LoginActivity through ActivityNavigator.
                    ActivityNavigator.startNewTaskActivity(StationSendFormActivity.this,LoginActivity.class);
                    break;
                case 200:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 解析快递公司
     * @param response
     */
    private void parseCompanies(String response){
        // Both lists are cleared first so a repeated call does not add duplicates; they stay
        // index-aligned, so code i belongs to name i.
        companyCodes.clear();
        companyNames.clear();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                String companyCode = jsonItem.optString("Code") == null ? "" : jsonItem.optString("Code");
                String companyName = jsonItem.optString("Name") == null ? "" : jsonItem.optString("Name");
                String status = jsonItem.optString("Status") == null ? "" : jsonItem.optString("Status");
                String category = jsonItem.optString("Category") == null ? "" : jsonItem.optString("Category");
                new ExpressStatusBean(companyCode,status,companyName,category);
                // Only entries whose Status is exactly "0" reach the picker; e.g.
                // [{Code:A,Status:0},{Code:B,Status:1}] yields codes [A, All] and names [A's name,
                // 全部].
                if(("0").equals(status)){
                    companyCodes.add(companyCode);
                    companyNames.add(companyName);
                }
            }
            //把 全部 的选项添加到最后
            companyCodes.add("All");
            companyNames.add("全部");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The picker is built only when at least one code exists; otherwise expressPicker stays
        // null and a click on the company row does nothing.
        if(companyCodes.size() > 0){
            expressPicker = new OptionsPickerView(StationSendFormActivity.this);
            expressPicker.setTitle("选择快递公司");
            expressPicker.setPicker(companyNames,null,null, true);
            expressPicker.setCyclic(true,true,true);
            expressPicker.setSelectOptions(0);
            expressPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3) {
                    // The selection is matched by the display name 全部, not by its code. Both
                    // branches store the code and reload, but only a single company enables the
                    // edit toggle and shows remarks; choosing All also leaves edit mode.
                    if("全部".equals(companyNames.get(options1))){
                        tvExpressCompany.setText(companyNames.get(options1));
                        companyCode = companyCodes.get(options1);
                        tvTitleEdit.setEnabled(false);
                        llRemarks.setVisibility(View.GONE);
                        resetEditState();
                        loadFormData();
                    }else{
                        tvExpressCompany.setText(companyNames.get(options1));
                        companyCode = companyCodes.get(options1);
                        tvTitleEdit.setEnabled(true);
                        llRemarks.setVisibility(View.VISIBLE);
                        loadFormData();
                    }
                }
            });
        }
        // The second argument is an absolute uptime in milliseconds, so 500 is already past and
        // message 200 is handled as soon as the queue allows. That closes the loading dialog
        // opened by loadExpressCompanies.
        handler.sendEmptyMessageAtTime(200,500);
    }
    /**
     * 获取表格数据
     */
    private void loadFormData(){
        // Reads the current companyCode and month fields, so callers must set them first; month
        // already carries the -01 suffix added in initViews or by the month picker. StationAccount
        // is sent as encoded in onCreate, and the other two values are encoded here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount", stationAccount);
        params.put("ExpressCompany", FormatUtils.encodeBase64(companyCode));
        params.put("Time", FormatUtils.encodeBase64(month));

        VolleyRequestManager.postString(ApiUrls.paiJianMonthReportUrl,"StationSendFormActivity",true,params,new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                // A network failure is reported one second later through message 3.
                handler.sendEmptyMessageDelayed(3, 1000);
            }

            @Override
            public void requestSuccess(String s) {
                ParsedResponse parsed = ResponseParser.parseMessage(s);
                String code = parsed.getCode();
                String data = parsed.getData();
                // On OK each returned field is copied into the form; optString gives empty text
                // for a missing key.
                if (("OK").equals(code)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String paijianNum = jsonObject.optString("PaiJianNum") == null ? "" : jsonObject.optString("PaiJianNum");
                        String paijianMoney = jsonObject.optString("PaiJianFee") == null ? "" : jsonObject.optString("PaiJianFee");
                        String daofuNum = jsonObject.optString("DaoFuFee") == null ? "" : jsonObject.optString("DaoFuFee");
                        String daifuNum = jsonObject.optString("DaiFuFee") == null ? "" : jsonObject.optString("DaiFuFee");
                        String checkPaijianNum = jsonObject.optString("PaiJianNumCheck") == null ? "" : jsonObject.optString("PaiJianNumCheck");
                        String checkPaijianMoney = jsonObject.optString("PaiJianFeeCheck") == null ? "" : jsonObject.optString("PaiJianFeeCheck");
                        receivableTime = jsonObject.optString("ReceivableTime") == null ? "" : jsonObject.optString("ReceivableTime");
                        String realityMoney = jsonObject.optString("PaidFee") == null ? "" : jsonObject.optString("PaidFee");
                        paidTime = jsonObject.optString("PaidTime") == null ? "" : jsonObject.optString("PaidTime");
                        String zhongzhuanFee = jsonObject.optString("TransferFeeChargePaiFee") == null ? "" : jsonObject.optString("TransferFeeChargePaiFee");
                        String remarks = jsonObject.optString("Remarks") == null ? "" : jsonObject.optString("Remarks");
                        dataId = jsonObject.optString("DataId") == null ? "" : jsonObject.optString("DataId");
                        tvPaijianNum.setText(paijianNum);
                        tvYingshouMoney.setText(paijianMoney);
                        tvDaofu.setText(daofuNum);
                        tvDaifu.setText(daifuNum);
                        etPaijianNum.setText(checkPaijianNum);
                        etPaijianMoney.setText(checkPaijianMoney);
                        // A non-empty ReceivableTime is treated as seconds and replaced by its
                        // formatted date, so the field then holds the same text as the view, and
                        // submitForm sends that text.
                        if (!"".equals(receivableTime)) {
                            tvYingshouTime.setText(FormatUtils.formatDateFromSeconds(receivableTime));
                            receivableTime = FormatUtils.formatDateFromSeconds(receivableTime);
                        } else {
                            tvYingshouTime.setText(receivableTime);
                        }
                        etShishouMoney.setText(realityMoney);
                        // PaidTime gets the same seconds-to-date conversion, keeping paidTime
                        // equal to the text in tvShishouTime.
                        if (!"".equals(paidTime)) {
                            tvShishouTime.setText(FormatUtils.formatDateFromSeconds(paidTime));
                            paidTime = FormatUtils.formatDateFromSeconds(paidTime);
                        }else {
                            tvShishouTime.setText(paidTime);
                        }
                        etZhongzhuanFee.setText(zhongzhuanFee);
                        etRemarks.setText(remarks);
                        // An empty DataId means no record for the chosen single company, so the
                        // edit toggle is hidden and a dialog forces a new choice. For All the
                        // toggle is hidden; in every other case it is shown.
                        if("".equals(dataId) && !"All".equals(companyCode)){
                            tvTitleEdit.setVisibility(View.GONE);
                            showNoDataDialog();
                        }else if("All".equals(companyCode)){
                            tvTitleEdit.setVisibility(View.GONE);
                        }else{
                            tvTitleEdit.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (("A00003").equals(code)) {
                    // Session expired: message 6 shows a toast and opens login half a second
                    // later.
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {
                    // On any other code the views are cleared, dataId, receivableTime and paidTime
                    // are emptied and edit mode is left.
                    dataId = "";
                    receivableTime = "";
                    paidTime = "";
                    resetEditState();
                    tvPaijianNum.setText("");
                    tvYingshouMoney.setText("");
                    tvDaofu.setText("");
                    tvDaifu.setText("");
                    etPaijianNum.setText("");
                    etPaijianMoney.setText("");
                    tvYingshouTime.setText("");
                    etShishouMoney.setText("");
                    tvShishouTime.setText("");
                    etZhongzhuanFee.setText("");
                    etRemarks.setText("");
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }
    /**
     * Blocking dialog with no cancel path: its only button reopens the company picker, so the user
     * must choose again. It is reached only after companyCode has been changed from All by the
     * picker, so expressPicker exists by then.
     */
    private void showNoDataDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(StationSendFormActivity.this);
        builder.setCancelable(false);
        builder.setTitle("此快递公司没有数据，请重新选择")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        expressPicker.show();
                    }
                }).show();
    }
    /**
     * 获取快递公司列表
     */
    private void loadExpressCompanies(){
        // Shows the loading dialog unless it is already visible; the Handler closes it, with
        // message 200 after a parse or with an error message otherwise.
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount", stationAccount);
        // category must be set before this call; onCreate assigns it just before calling here.
        params.put("Category", category);
        VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl,"StationSendFormActivity",true,params,new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                handler.sendEmptyMessageDelayed(3, 1000);
            }

            @Override
            public void requestSuccess(String s) {
                ParsedResponse parsed = ResponseParser.parseMessage(s);
                String code = parsed.getCode();
                String data = parsed.getData();
                if (("OK").equals(code)) {
                    parseCompanies(data);
                } else if (("A00003").equals(code)) {
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {
                    // Any other code shows the no-data toast, and the company picker is not built.
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }
    /**
     * 绑定事件监听
     */
    private void bindClickListeners() {
        // tvYingshouTime and tvShishouTime get listeners here but start disabled, so their clicks
        // take effect only in edit mode.
        layoutExpressCompany.setOnClickListener(this);
        layoutTime.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvTitleEdit.setOnClickListener(this);
        btCommit.setOnClickListener(this);
        tvYingshouTime.setOnClickListener(this);
        tvShishouTime.setOnClickListener(this);
    }
    /**
     * 初始化View
     */
    private void initViews() {
        layoutExpressCompany = (LinearLayout) findViewById(R.id.ll_express_company);
        layoutTime = (LinearLayout) findViewById(R.id.ll_time);
        tvExpressCompany = (TextView) findViewById(R.id.tv_express_company);
        tvExpressCompany.setText("全部");
        tvTime = (TextView) findViewById(R.id.tv_time);
        // tvTime shows the bare month from onCreate; the -01 suffix added next is only for the
        // Time request parameter, so this order matters.
        tvTime.setText(month);
        month=month+"-01";
        ivBack = (ImageView) findViewById(R.id.iv_back);
        monthPicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH);
        // The end limit at the current time keeps future months out of the picker.
        monthPicker.setEndMillis(System.currentTimeMillis());
        monthPicker.setTime(new Date());
        monthPicker.setCyclic(false);
        monthPicker.setCancelable(true);
        tvTitleEdit = (TextView) findViewById(R.id.tv_title_edit);
        btCommit = (Button) findViewById(R.id.btn_commit);
        // The edit toggle starts disabled and hidden because the first load is for All; choosing a
        // single company enables it, and loadFormData decides whether it is visible.
        tvTitleEdit.setEnabled(false);
        tvRemarksTitle = (TextView)findViewById(R.id.tv_remarks_title);
        tvZhongzhuanTitle = (TextView)findViewById(R.id.tv_zhongzhuan_title);
        tvShishouTimeTitle = (TextView)findViewById(R.id.tv_shishou_time_title);
        tvShishouMoneyTitle = (TextView)findViewById(R.id.tv_shihsou_money_title);
        tvYingshouTimeTitle = (TextView)findViewById(R.id.tv_yingshou_time_title);
        tvPaijianMoneyTitle = (TextView)findViewById(R.id.tv_paijian_money_title);
        tvPaijianNumTitle = (TextView)findViewById(R.id.tv_paijian_num_tilte);

        llRemarks = (LinearLayout)findViewById(R.id.ll_remarks);
        llRemarks.setVisibility(View.GONE);
        etPaijianNum = (EditText)findViewById(R.id.et_jijian_num);
        etPaijianMoney = (EditText)findViewById(R.id.et_paijian_money);
        tvYingshouTime = (TextView)findViewById(R.id.tv_yingshou_time);
        etShishouMoney = (EditText)findViewById(R.id.et_shishou_money);
        tvShishouTime = (TextView)findViewById(R.id.tv_shishou_time);
        etZhongzhuanFee = (EditText)findViewById(R.id.et_zhongzhuanfei);
        etRemarks  = (EditText)findViewById(R.id.et_remarks);
        tvPaijianNum = (TextView)findViewById(R.id.tv_paijian_num);
        tvYingshouMoney = (TextView)findViewById(R.id.tv_yingshou_money);
        tvDaofu = (TextView)findViewById(R.id.tv_daofu);
        tvDaifu = (TextView)findViewById(R.id.tv_daifu);

        // Every form field starts read-only; only the edit toggle enables them.
        etPaijianNum.setEnabled(false);
        etPaijianMoney.setEnabled(false);
        tvYingshouTime.setEnabled(false);
        etShishouMoney.setEnabled(false);
        tvShishouTime.setEnabled(false);
        etZhongzhuanFee.setEnabled(false);
        etRemarks.setEnabled(false);

        // One date picker serves both the receivable and the paid date fields; each click
        // registers a new listener, and that listener decides which field gets the chosen date.
        datePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        datePicker.setTime(new Date());
        datePicker.setCyclic(false);
        datePicker.setCancelable(true);

        btCommit.setEnabled(false);
        tvTitleEdit.setVisibility(View.GONE);
    }
    /**
     * 提交修改表格的数据
     */
    private void submitForm(){
        // Text values come from the edit fields, but the two dates come from receivableTime and
        // paidTime, which hold the text shown in their views.
        String paijianNum = etPaijianNum.getText().toString();
        String paijianMoney = etPaijianMoney.getText().toString();
        String shishouMoney = etShishouMoney.getText().toString();
        String shishouTime = paidTime;
        String zhongzhuanFee= etZhongzhuanFee.getText().toString();
        String remarks = etRemarks.getText().toString();

        // Checks run in form order and stop at the first empty value, showing one toast; remarks
        // is the only value allowed to be empty.
        if ("".equals(paijianNum)) {
            Toast.makeText(StationSendFormActivity.this, "核对派件数不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(paijianMoney)) {
            Toast.makeText(StationSendFormActivity.this, "核对派件应收金额不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(receivableTime)) {
            Toast.makeText(StationSendFormActivity.this, "应收时间不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(shishouMoney)) {
            Toast.makeText(StationSendFormActivity.this, "实收金额不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(shishouTime)) {
            Toast.makeText(StationSendFormActivity.this, "实收时间不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(zhongzhuanFee)) {
            Toast.makeText(StationSendFormActivity.this, "冲抵派费中转费不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Every value except OpenId is Base64-encoded through FormatUtils, and the record is
            // addressed by dataId from the last load.
            Map<String, String> params = new HashMap<String, String>();
            params.put("OpenId", openId);
            params.put("Id", FormatUtils.encodeBase64(dataId));
            params.put("PaiJianNum", FormatUtils.encodeBase64(paijianNum));
            params.put("PaiJianPrice", FormatUtils.encodeBase64(paijianMoney));
            params.put("ReceivableTime",FormatUtils.encodeBase64(receivableTime));
            params.put("PaidFee", FormatUtils.encodeBase64(shishouMoney));
            params.put("PaidTime", FormatUtils.encodeBase64(shishouTime));
            params.put("TransferFeeChargePaiFee", FormatUtils.encodeBase64(zhongzhuanFee));
            params.put("Remarks", FormatUtils.encodeBase64(remarks));

            VolleyRequestManager.postString(ApiUrls.updatePaiJianMonthReportUrl,"StationSendFormActivity",true,params,new StringRequestListener() {
                @Override
                public void requestError(VolleyError error) {
                }

                @Override
                public void requestSuccess(String s) {
                    ParsedResponse parsed = ResponseParser.parseMessage(s);
                    String code = parsed.getCode();
                    parsed.getData();
                    // On OK the form is reloaded from the server and edit mode is left;
                    // loadFormData is asynchronous, so resetEditState runs before the new values
                    // arrive.
                    if(("OK").equals(code)){
                        loadFormData();
                        resetEditState();
                        Toast.makeText(StationSendFormActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                    }else {
                        // ErrorToast turns any other code into the message shown to the user.
                        ErrorToast.showErrorToast(code, StationSendFormActivity.this);
                    }
                }
            });
        }
    }

    /**
     * 重置表格的编辑状态
     */
    public void resetEditState(){
        // Undoes what the edit toggle turns on: label back to 编辑, titles black, fields and commit
        // disabled, commit shown with the pressed-look background. It is called on an All
        // selection, after a failed load and after a successful submit.
        tvTitleEdit.setText("编辑");
        editing=false;

        tvRemarksTitle.setTextColor(getResources().getColor(R.color.black));
        tvZhongzhuanTitle.setTextColor(getResources().getColor(R.color.black));
        tvShishouTimeTitle.setTextColor(getResources().getColor(R.color.black));
        tvShishouMoneyTitle.setTextColor(getResources().getColor(R.color.black));
        tvYingshouTimeTitle.setTextColor(getResources().getColor(R.color.black));
        tvPaijianMoneyTitle.setTextColor(getResources().getColor(R.color.black));
        tvPaijianNumTitle.setTextColor(getResources().getColor(R.color.black));

        etPaijianNum.setEnabled(false);
        etPaijianMoney.setEnabled(false);
        tvYingshouTime.setEnabled(false);
        etShishouMoney.setEnabled(false);
        tvShishouTime.setEnabled(false);
        etZhongzhuanFee.setEnabled(false);
        etRemarks.setEnabled(false);

        btCommit.setEnabled(false);
        btCommit.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                StationSendFormActivity.this.finish();
                break;
            /**
             * 提交编辑修改好的数据
             */
            case R.id.btn_commit:
                submitForm();
                break;
            /**
             * 设置可否编辑表格的数据
             */
            case R.id.tv_title_edit:
                // When editing, the toggle cancels through resetEditState; otherwise it sets the
                // label to 取消, colors the titles green and enables the fields and commit. This
                // branch is the exact inverse of resetEditState, so the two must change together.
                if(editing){
                    resetEditState();
                }else{
                    tvTitleEdit.setText("取消");
                    editing=true;

                    tvRemarksTitle.setTextColor(getResources().getColor(R.color.greens));
                    tvZhongzhuanTitle.setTextColor(getResources().getColor(R.color.greens));
                    tvShishouTimeTitle.setTextColor(getResources().getColor(R.color.greens));
                    tvShishouMoneyTitle.setTextColor(getResources().getColor(R.color.greens));
                    tvYingshouTimeTitle.setTextColor(getResources().getColor(R.color.greens));
                    tvPaijianMoneyTitle.setTextColor(getResources().getColor(R.color.greens));
                    tvPaijianNumTitle.setTextColor(getResources().getColor(R.color.greens));

                    etPaijianNum.setEnabled(true);
                    etPaijianMoney.setEnabled(true);
                    tvYingshouTime.setEnabled(true);
                    etShishouMoney.setEnabled(true);
                    tvShishouTime.setEnabled(true);
                    etZhongzhuanFee.setEnabled(true);
                    etRemarks.setEnabled(true);

                    btCommit.setEnabled(true);
                    btCommit.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape));
                }
                break;
            case R.id.ll_express_company:
                // Null until the company list has loaded with at least one entry.
                if(expressPicker != null){
                    expressPicker.show();
                }
                break;
            case R.id.ll_time:
                if(monthPicker != null){
                    monthPicker.show();
                    // The listener is set after show and replaced on every click; a chosen month
                    // updates the label, then month gets the -01 suffix and the report reloads for
                    // the current company.
                    monthPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            month = DateFormatter.formatYearMonth(date);
                            tvTime.setText(month);
                            month = month + "-01";
                            loadFormData();
                        }
                    });
                }
                break;
            /**
             * 选择应收时间
             */
            case R.id.tv_yingshou_time:
                if(datePicker!=null){
                    datePicker.show();
                    datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            // Stores the receivable date as DateFormatter text; it is sent only on
                            // submit, and nothing is reloaded here.
                            receivableTime = DateFormatter.formatDate(date);
                            tvYingshouTime.setText(receivableTime);
                        }
                    });
                }
                break;
            /**
             * 选择实收时间
             */
            case R.id.tv_shishou_time:
                if(datePicker!=null){
                    datePicker.show();
                    datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            // Same for the paid date: the field and its view get the same text,
                            // and it waits for submit.
                            paidTime = DateFormatter.formatDate(date);
                            tvShishouTime.setText(paidTime);
                        }
                    });
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_send_form);
        // openId is sent as stored, while the station account is Base64-encoded once here and
        // reused by every request.
        openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        try {
            stationAccount = Base64.encodeToString(SharedPrefsHelper.getString2(StationSendFormActivity.this,"station_account","").getBytes("utf-8"),Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loadingDialog = new LoadingDialog(StationSendFormActivity.this);
        pickedTimeMillis = System.currentTimeMillis();
        //15 号之前往前推 15 天，否则往前推 30 天，得到默认查询的月份
        int nowDay = Integer.parseInt(DateFormatter.formatDayOfMonth(new Date(pickedTimeMillis)));
        // Example: on the 10th, 1296000000 ms (15 days) lands in the previous month; on the 20th,
        // 2592000000 ms (30 days) also lands in the previous month, on the 18th to the 21st
        // depending on its length.
        if(15 > nowDay){
            pickedTimeMillis = pickedTimeMillis - 1296000000l;
        }else{
            pickedTimeMillis = pickedTimeMillis - 2592000000l;
        }
        month = DateFormatter.formatYearMonth(new Date(pickedTimeMillis));
        // Starts on All, matching the 全部 label that initViews sets.
        companyCode = "All";
        // initViews must run after month is computed, since it shows month and then appends -01.
        initViews();
        bindClickListeners();
        try {
            // The company request's Category is the Base64 of "0".
            category = Base64.encodeToString("0".getBytes("utf-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both requests start at once, and their responses may arrive in either order.
        loadExpressCompanies();
        loadFormData();
    }
}
