/*
 * Shows a station's pickup payment records for one express company and one day, lets the user tick
 * records, and submits the ticked ones. onCreate reads the open id, requests the company list,
 * sets the filters to "All" and today, builds the views and runs the first query. Filters live in
 * expressCompanyCode and time as Base64 strings, and loadBills sends them with the Base64 station
 * account. Results refill the bills list that the adapter shows, and selectedBills holds the
 * ticked entries. Request outcomes post codes to the handler, which closes the loading dialog and
 * shows a toast.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.PickupPaymentAdapter;
import com.example.diyiproject.bean.ExpressStatusBean;
import com.example.diyiproject.bean.LanJianHuiKuanBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//揽件汇款页面
public class LanJianHuiKuanActivity extends Activity implements View.OnClickListener{

    private TextView expressCompanyText;
    private TextView timeText;
    private TextView countText;
    private TextView moneyText;
    private ListView listView;
    private CheckBox selectAllBox;
    private PickupPaymentAdapter adapter;
    private OptionsPickerView companyPicker;
    private TimePickerView timePicker;
    private ImageView backImage;
    private Button confirmButton;

    private LoadingDialog loadingDialog;
    /**
     * Parallel lists: the picker shows companyNames, and the same index picks the code from
     * companyCodes, so both are cleared and filled together.
     */
    private ArrayList<String> companyCodes=new ArrayList<>();
    private ArrayList<String> companyNames = new ArrayList<>();
    /**
     * This same list object is given to the adapter in initViews, so it is cleared and refilled in
     * place and then followed by notifyDataSetChanged rather than reassigned.
     */
    private ArrayList<LanJianHuiKuanBean> bills = new ArrayList<>();
    /**
     * Holds references to entries of bills, so setCheck on one is seen by both lists; submitBills
     * serializes exactly these entries.
     */
    private ArrayList<LanJianHuiKuanBean> selectedBills = new ArrayList<>();//选中的揽件汇款记录
    private String openId;
    private Long timestamp;
    /**
     * Holds the plain formatted date only until initViews runs; from then on it holds the Base64
     * form that loadBills sends.
     */
    private String time;
    private String expressCompanyCode;
    private String category;

    /**
     * Message codes: 2 parse failure, 3 network error, 4 no data, 5 fetch failure, 6 login
     * timeout, which also opens LoginActivity as a new task, and 200, which only closes the
     * dialog. Every case checks isShowing before dismissing.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(LanJianHuiKuanActivity.this,"解析数据失败",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(LanJianHuiKuanActivity.this,"网络错误，请检查网络",Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(LanJianHuiKuanActivity.this,"没有数据",Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(LanJianHuiKuanActivity.this,"网路获取数据失败",Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(LanJianHuiKuanActivity.this,"登录超时，请重新登录",Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(LanJianHuiKuanActivity.this, LoginActivity.class);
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
     * 添加监听器
     */
    private void setListeners() {
        expressCompanyText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
    }


    /**
     * 查询揽件汇款数据源
     */
    private void loadBills(final int sign) {
        // The station account comes from preferences with "" as the default and is Base64 encoded
        // like the other filter values.
        String encodeaccount= null;
        try {
            encodeaccount = android.util.Base64.encodeToString(SharedPrefsHelper.getString2(LanJianHuiKuanActivity.this, "station_account",""
            ).getBytes("UTF-8"), android.util.Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //POST请求
        Map<String, String> params = new HashMap<>();
        params.put("OpenId", openId);
        params.put("StationAccount", encodeaccount);
        params.put("ExpressCompany", expressCompanyCode);
        params.put("Time", time);
        // sign only changes what an OK reply with no rows means: 1, after a submit, shows "提交成功",
        // and 0 posts message 4 ("没有数据").
        VolleyRequestManager.postString(ApiUrls.jiJianPayStatusUrl,
                "LanJianHuiKuanActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {

                // Network errors reach the handler after a one second delay.
                handler.sendEmptyMessageDelayed(3,1000);
            }

            @Override
            public void requestSuccess(String result) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
                String retCode = parsedResponse.getCode();
                String strData = parsedResponse.getData();
                // The old rows are cleared before the reply is checked, so any empty, failed or
                // expired reply leaves the list empty once notifyDataSetChanged runs.
                if(bills.size()>0){
                    bills.clear();
                }
                if ("OK".equals(retCode)) {
                    // Data of length 2 or less is treated as no rows; for example "[]" has length
                    // 2, so an empty JSON array takes the else branch.
                    if(!strData.equals("") && strData.length() > 2) {
                        parseBills(strData);
                    }else{
                        if("A00003".equals(retCode)){
                            handler.sendEmptyMessageDelayed(6,500);
                        }else{
                            if(1 == sign){
                                Toast.makeText(LanJianHuiKuanActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                                adapter.notifyDataSetChanged();
                            }else{
                                handler.sendEmptyMessage(4);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    adapter.notifyDataSetChanged();
                    // A00003 is the code handled as an expired login, which sends the user to the
                    // login screen after 500 ms.
                    if("A00003".equals(retCode)){
                        handler.sendEmptyMessageDelayed(6,500);
                    }else{
                        handler.sendEmptyMessage(4);
                    }
                }
            }
        });

    }

    /**
     * 解析快递公司数据并创建快递公司选择器
     */
    private void showCompanyPicker(String result) {
        String code;
        String name;
        String status;
        String expressCategory;
        // Both lists are emptied first so a repeated call does not append duplicate companies.
        if(companyCodes.size()>0){
            companyCodes.clear();
        }
        if(companyNames.size()>0){
            companyNames.clear();
        }
        try {
            JSONArray jsonArray=new JSONArray(result);
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                // Each field falls back to "" when optString yields null, so the later comparisons
                // never see null.
                if(jsonObject.optString("Code") == null){
                    code = "";
                }else{
                    code=jsonObject.optString("Code");
                }
                if(jsonObject.optString("Name") == null){
                    name = "";
                }else{
                    name = jsonObject.optString("Name");
                }
                if(jsonObject.optString("Status") == null){
                    status = "";
                }else{
                    status = jsonObject.optString("Status");
                }
                if(jsonObject.optString("Category") == null){
                    expressCategory = "";
                }else{
                    expressCategory = jsonObject.optString("Category");
                }
                new ExpressStatusBean(
                        code, status, name, expressCategory);
                // Only companies whose Status is "0" are offered in the picker.
                if("0".equals(status)){
                    companyCodes.add(code);
                    companyNames.add(name);
                }
            }
            //添加“全部”选项
            companyCodes.add("All");
            companyNames.add("全部");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The picker is only built when at least one entry exists; if parsing throws before "All"
        // is added, the lists hold only what was added before the error.
        if(companyCodes.size()>0){
            companyPicker = new OptionsPickerView(this);
            companyPicker.setTitle("选择快递公司");
            companyPicker.setPicker(companyNames,null,null,true);
            companyPicker.setCyclic(true,true,true);
            companyPicker.setSelectOptions(0);
            companyPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener(){
                @Override
                public void onOptionsSelect(int options1, int option2, int option3) {
                    //返回的分别是三个级别的选中位置
                    expressCompanyText.setText(companyNames.get(options1));
                    // The chosen code is Base64 encoded before it is stored, matching what
                    // loadBills sends, and the query reruns at once.
                    expressCompanyCode=companyCodes.get(options1);
                    try {
                        expressCompanyCode = android.util.Base64.encodeToString(expressCompanyCode.getBytes("UTF-8"), android.util.Base64.DEFAULT);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    loadBills(0);
                }
            });
        }
        // The time argument is an absolute uptime, so 500 ms is long past and message 200 is
        // handled as soon as the queue reaches it.
        handler.sendEmptyMessageAtTime(200, 500);
    }

    /**
     * 查询所有快递公司
     */
    private void loadExpressCompanies() {
        try {
            // Category "1" is Base64 encoded and kept in the field before it is sent.
            category = android.util.Base64.encodeToString("1".getBytes("UTF-8"), android.util.Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encodeaccount= null;
        try {
            encodeaccount = android.util.Base64.encodeToString(SharedPrefsHelper.getString2(LanJianHuiKuanActivity.this, "station_account",""
            ).getBytes("UTF-8"), android.util.Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //POST请求
        Map<String, String> params = new HashMap<>();
        params.put("OpenId", openId);
        params.put("StationAccount", encodeaccount);
        params.put("Category", category);
        VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl,
                "LanJianHuiKuanActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {

                handler.sendEmptyMessageDelayed(3,1000);
            }

            @Override
            public void requestSuccess(String result) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
                String retCode = parsedResponse.getCode();
                String strData = parsedResponse.getData();
                // Only an OK reply builds the picker; other codes follow the same timeout and no
                // data handling as loadBills.
                if ("OK".equals(retCode)) {
                    showCompanyPicker(strData);
                } else {
                    if("A00003".equals(retCode)){
                        handler.sendEmptyMessageDelayed(6,500);
                    }else{
                        handler.sendEmptyMessage(4);
                    }
                }
            }
        });

    }

    /**
     * 初始化UI
     */
    private void initViews(){
        listView = (ListView) findViewById(R.id.lv_info);
        timeText = (TextView) findViewById(R.id.tv_time);
        expressCompanyText = (TextView) findViewById(R.id.tv_express_company);
        expressCompanyText.setText("全部");
        // The label must get the plain date before the next lines overwrite time with its Base64
        // form, so onCreate has to set time before calling initViews.
        timeText.setText(time);
        try {
            time = android.util.Base64.encodeToString(time.getBytes("UTF-8"), android.util.Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The adapter shares the bills list, which is how parseBills and clear() show up in the
        // ListView.
        adapter=new PickupPaymentAdapter(bills, this);
        listView.setAdapter(adapter);
        timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        timePicker.setTime(new Date(System.currentTimeMillis()));//初始化填入当前的时间
        timePicker.setTime(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);

        backImage = (ImageView)findViewById(R.id.iv_back);
        confirmButton = (Button)findViewById(R.id.btn_confirm);
        selectAllBox = (CheckBox)findViewById(R.id.check_save_password);

        countText = (TextView)findViewById(R.id.tv_jianshu_num);
        moneyText = (TextView)findViewById(R.id.tv_money);
        countText.setText("0");
        moneyText.setText("0");

        // The adapter passes its whole list, and the callback rebuilds selectedBills and the
        // totals from the checked entries; for example fees "3.5" and "2" give count 2 and money
        // "5.5". A PayFee that is not a number makes parseDouble throw.
        adapter.setListener(new PickupPaymentAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(List<LanJianHuiKuanBean> checkedBills) {
                selectedBills.clear();
                double sumMoney = 0;
                for(int i=0;i<checkedBills.size();i++){
                    if(checkedBills.get(i).isCheck()){
                        selectedBills.add(checkedBills.get(i));
                        sumMoney+=Double.parseDouble(checkedBills.get(i).getPayFee());
                    }
                }
                countText.setText(selectedBills.size()+"");
                moneyText.setText(sumMoney+"");
            }
        });
    }

    /**
     * 解析查询出的揽件汇款数据
     */
    private void parseBills(String info) {
        String id;
        String trackNo;
        String weight;
        String expressCompany;
        String payWay;
        String operatorTime;
        String payFee;
        String address;
        String HuiKuanStatus;
        try {
            JSONArray jsonArray=new JSONArray(info);
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                // getString throws when a key is missing, which ends the loop; records already
                // added stay in bills.
                id = jsonObject.getString("Id");
                trackNo = jsonObject.getString("TrackNo");
                weight = jsonObject.getString("Weight");
                expressCompany =  jsonObject.getString("ExpressCompany");
                payWay = jsonObject.getString("PayWay");
                operatorTime = jsonObject.getString("OperatorTime");
                payFee = jsonObject.getString("PayFee");
                address = jsonObject.getString("Address");
                HuiKuanStatus = jsonObject.getString("HuiKuanStatus");
                LanJianHuiKuanBean lanJiandata = new LanJianHuiKuanBean(HuiKuanStatus, id,
                        trackNo, expressCompany, weight, payWay, payFee, operatorTime,
                        address,false);
                bills.add(lanJiandata);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 提交揽件汇款记录
     */
    private void submitBills() {
        Gson gson=new Gson();
        // Builds the JSON array by hand: each bean is followed by a comma, and the last comma is
        // cut; two beans give "[{...},{...}]", and none give "[]".
        String data="[";
        for (int i=0;i<selectedBills.size();i++){
            data=data+gson.toJson(selectedBills.get(i))+",";
        }
        if(data.contains(",")){
            data = data.substring(0, data.length() - 1);
        }
        data = data + "]";

        //POST请求
        Map<String, String> params = new HashMap<>();
        params.put("OpenId", openId);
        // The whole array string is Base64 encoded and sent as Data with the open id.
        params.put("Data", FormatUtils.encodeBase64(data));
        VolleyRequestManager.postString(ApiUrls.updateJiJianPayStatusUrl,
                "LanJianHuiKuanActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {

                handler.sendEmptyMessageDelayed(3,1000);

            }

            @Override
            public void requestSuccess(String result) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
                String retCode = parsedResponse.getCode();
                parsedResponse.getData();
                if ("OK".equals(retCode)) {
                    // After a successful submit the list is emptied and reloaded with sign 1, so
                    // an empty reply reports success rather than no data.
                    bills.clear();
                    loadBills(1);
                } else {
                    if("A00003".equals(retCode)){
                        handler.sendEmptyMessageDelayed(6,500);
                    }else{
                        handler.sendEmptyMessage(4);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_time:
                if(timePicker!=null){
                    timePicker.show();
                    // The select listener is set again on each open, replacing the last one; the
                    // local time only updates the label, while the field gets the Base64 form used
                    // by the query.
                    timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            String time = DateFormatter.formatDate(date);
                            timeText.setText(time);
                            try {
                                LanJianHuiKuanActivity.this.time = android.util.Base64.encodeToString(time.getBytes("UTF-8"), android.util.Base64.DEFAULT);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            loadBills(0);
                        }
                    });
                }
                break;
            case R.id.tv_express_company:
                if(companyPicker != null){
                    companyPicker.show();
                }
                break;
            case R.id.check_save_password:
                // Ticking the box marks every loaded record, rebuilds selectedBills and totals the
                // fees the same way as the adapter callback; unticking clears all three.
                if(selectAllBox.isChecked()){
                    double sumMoney = 0;
                    selectedBills.clear();
                    for(int k=0;k<bills.size();k++){
                        bills.get(k).setCheck(true);
                        selectedBills.add(bills.get(k));
                        sumMoney+=Double.parseDouble(bills.get(k).getPayFee());
                    }
                    countText.setText(selectedBills.size()+"");
                    moneyText.setText(sumMoney+"");
                }else{
                    for(int j=0;j<bills.size();j++){
                        bills.get(j).setCheck(false);
                    }
                    selectedBills.clear();
                    countText.setText("0");
                    moneyText.setText("0");
                }
                // Needed so the rows redraw their checkboxes after setCheck changed the beans.
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_confirm:
                // Submitting needs at least one ticked record; the dialog cannot be cancelled from
                // outside, so the user must pick confirm or cancel.
                if(selectedBills.size()>0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(   "确定提交数据吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both labels are emptied before the request and are not
                                    // refilled by the reload, only by a later selection change.
                                    countText.setText("");
                                    moneyText.setText("");
                                    //提交数据，并刷新ListView
                                    submitBills();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }else{
                    Toast.makeText(LanJianHuiKuanActivity.this,"请勾选要提交的数据",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_jian_hui_kuan);
        // The dialog must exist before any request starts, since every handler case calls
        // isShowing on it.
        loadingDialog=new LoadingDialog(this);
        openId = SharedPrefsHelper.getString2(LanJianHuiKuanActivity.this, "login_userinfo", "");
        //查询所有快递公司
        loadExpressCompanies();
        try {
            // The default company filter is Base64 of "All", the same code the picker's last
            // option carries.
            expressCompanyCode = android.util.Base64.encodeToString("All".getBytes("UTF-8"), android.util.Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //一进来的时候，先查询出今天的
        timestamp = System.currentTimeMillis();
        // The first query uses today's date, formatted here and encoded inside initViews.
        time = DateFormatter.formatDate(new Date(timestamp));
        initViews();
        // Listeners are set after initViews because the views are looked up there and would be
        // null before it.
        setListeners();
        loadBills(0);
    }
}
