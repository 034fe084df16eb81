/*
 * Shows a station's pickup-payment records for one express company and one date. On creation it
 * sends two requests. The first loads the station's express companies and builds a picker. The
 * second loads every company's records for today. Picking a company or a date re-encodes that
 * filter in Base64 and runs the record query again, and the results replace the contents of
 * lanJianHuiKuanBeen, which backs the list adapter. Each failure, empty result or login timeout is
 * posted to handler as a message code, and handler dismisses the loading dialog and shows a toast.
 */
package com.example.diyiproject.activity.stationform;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanJianHuiKuanShowActivity extends Activity implements View.OnClickListener{
    private String openId;
    private LoadingDialog loadingDialog;
    //获取快递公司列表
    private String category;
    /**
     * Codes of the selectable companies, kept index-aligned with expressNames so that picker row i
     * maps to expressCompanys.get(i).
     */
    private ArrayList<String> expressCompanys = new ArrayList<>();
    private ArrayList<String> expressNames = new ArrayList<>();
    private OptionsPickerView pickerView;
    /**
     * Holds the Base64 form of the selected company code, not the raw code, because queryData
     * sends it as is.
     */
    private String expressCompany;

    /**
     * Rows shown by pickupPaymentAdapter; each successful query clears it and refills it in place.
     */
    private ArrayList<LanJianHuiKuanBean> lanJianHuiKuanBeen = new ArrayList<>();
    private ArrayList<LanJianHuiKuanBean> lanJianHuiKuanBeenCache = new ArrayList<>();
    private PickupPaymentAdapter pickupPaymentAdapter;
    private ListView listView;

    /**
     * Moment the screen was created; it gives the default query date.
     */
    private Long TimeStamp;
    /**
     * Holds the plain formatted date only from onCreate until initViews, and the Base64 form after
     * that, which is the form queryData sends as Time.
     */
    private String queryTime;
    private TextView tv_expresscompany,tv_time;
    private TimePickerView timePickerView;
    private ImageView ivBack;

    /**
     * Each case dismisses the loading dialog if it is showing. Code 3 is a network error, 4 is an
     * empty result, 5 is a non-OK server code, 6 is an expired login and 200 is a finished picker
     * setup.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(LanJianHuiKuanShowActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(LanJianHuiKuanShowActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(LanJianHuiKuanShowActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(LanJianHuiKuanShowActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(LanJianHuiKuanShowActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    // Login has expired, so control moves to LoginActivity through
                    // ActivityNavigator.startNewTaskActivity after the toast.
                    ActivityNavigator.startNewTaskActivity(LanJianHuiKuanShowActivity.this, LoginActivity.class);
                    break;
                // Sent by initPickerView once the picker is built; it only dismisses the dialog.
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
        setContentView(R.layout.activity_lan_jian_hui_kuan_show);
        loadingDialog=new LoadingDialog(this);
        openId= SharedPrefsHelper.getString2(this,"login_userinfo","");
        // Only starts the company-list request; its reply arrives in a callback that calls
        // initPickerView.
        requestData();//初始化快递公司列表

        try {
            // Default filter is "All", which matches the entry initPickerView appends to the end
            // of the picker lists.
            expressCompany=Base64.encodeToString("All".getBytes("UTF-8"),Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TimeStamp=System.currentTimeMillis();
        queryTime = DateFormatter.formatDate(new Date(TimeStamp));
        // Must run before queryData, because initViews Base64-encodes queryTime and creates the
        // adapter that the success callback refreshes.
        initViews();
        initEvents();
        queryData(0);//第一次请求全部数据
    }

    private void initEvents() {
        tv_expresscompany.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    //按快递公司和时间查询揽件回款数据
    private void queryData(final int i){
        // Stays null if encoding throws, and is then sent as a null parameter value.
        String station_account=null;
        try {
            // Key 2 takes the station account handed on as Account; otherwise the stored one is
            // read again on every query.
            station_account= Base64.encodeToString((getIntent().getIntExtra("Key", 0) == 2 ? getIntent().getStringExtra("Account") : SharedPrefsHelper.getString2(this, "station_account", "")).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Every parameter except OpenId is Base64-encoded; expressCompany and queryTime are
        // already stored in encoded form.
        Map<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount",station_account);
        params.put("ExpressCompany",expressCompany);
        params.put("Time",queryTime);

        // Reads the current expressCompany and queryTime, so each call uses whatever the pickers
        // last set.
        VolleyRequestManager.postString(ApiUrls.jiJianPayStatusUrl, "LanJianHuiKuanShowActivity",true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                //请求网络错误
                handler.sendEmptyMessageDelayed(3, 1000);
            }

            @Override
            public void requestSuccess(String result) {
                ParsedResponse response = ResponseParser.parseMessage(result);
                String code = response.getCode();
                String data = response.getData();

                if("OK".equals(code)){
                    //请求成功，处理数据
                    lanJianHuiKuanBeen.clear();
                    // Treats an empty string, and any body of two characters or fewer, as no data;
                    // for example the empty JSON array "[]" has length 2 and takes the else
                    // branch.
                    if (!data.equals("") && data.length() > 2) {//有数据
                        parseJsonData(data);
                    } else {
                        //没有数据，通知适配器清空界面
                        pickupPaymentAdapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(4);
                    }
                } else if ("A00003".equals(code)) {//未登录
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {
                    // A rejected query also clears the old rows, so results for an earlier filter
                    // don't stay on screen.
                    lanJianHuiKuanBeen.clear();
                    pickupPaymentAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(5);
                }

            }
        });
    }

    //初始化快递公司选择器
    private void initPickerView(String data) {

        // Both lists are cleared together to keep their indexes aligned if this runs again.
        expressCompanys.clear();
        expressNames.clear();

        try {
            JSONArray root = new JSONArray(data);
            for (int i = 0; i < root.length(); i++) {
                JSONObject obj = root.getJSONObject(i);
                String code = obj.optString("Code") == null ? "" : obj.optString(
                        "Code");
                String name = obj.optString("Name") == null ? "" : obj.optString(
                        "Name");
                String status = obj.optString("Status") == null ? "" : obj
                        .optString("Status");
                String category = obj.optString("Category") == null ? "" : obj
                        .optString("Category");
                new ExpressStatusBean(code, status,
                        name, category);
                // Only companies with Status "0" are offered; for example codes A (status "0") and
                // B (status "1") give codes [A, All] and names [A's name, 全部].
                if ("0".equals(status)) {
                    expressCompanys.add(code);
                    expressNames.add(name);
                }
            }
            // Appended after the loop, so "All" is always the last picker row; a parse error skips
            // this step and leaves only the entries read so far.
            expressCompanys.add("All");
            expressNames.add("全部");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When the list is empty no picker is built, and onClick then ignores taps on the company
        // field.
        if(expressCompanys.size()>0){
            pickerView=new OptionsPickerView(this);
            pickerView.setTitle("选择快递公司");
            pickerView.setPicker(expressNames,null,null,true);
            pickerView.setCyclic(true,true,true);
            // Index 0 is the first active company, or "All" when none is active.
            pickerView.setSelectOptions(0);
            pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    tv_expresscompany.setText(expressNames.get(options1));
                    // Stores the raw code for a moment, then replaces it with its Base64 form
                    // before the query reads it.
                    expressCompany = expressCompanys.get(options1);
                    try {
                        expressCompany=Base64.encodeToString(expressCompany.getBytes("UTF-8"), Base64.DEFAULT);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Re-queries with the new company and the date already chosen.
                    queryData(0);
                }
            });
        }
        handler.sendEmptyMessageAtTime(200,500);
    }

    //初始化快递公司列表数据
    private void requestData() {
        try {
            // Category "1" is sent Base64-encoded like the other parameters.
            category = Base64.encodeToString("1".getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String station_account = null;
        try {
            // Same station-account choice as in queryData: the Account extra when Key is 2,
            // otherwise the stored station account.
            station_account = Base64.encodeToString((getIntent().getIntExtra("Key", 0) == 2 ? getIntent().getStringExtra("Account") : SharedPrefsHelper.getString2(this, "station_account", "")).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("StationAccount", station_account);
        params.put("Category", category);

        VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl, "LanJianHuiKuanShowActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                handler.sendEmptyMessageDelayed(3, 1000);
            }

            @Override
            public void requestSuccess(String result) {
                ParsedResponse response = ResponseParser.parseMessage(result);
                String code = response.getCode();
                String data = response.getData();

                if ("OK".equals(code)) {
                    initPickerView(data);
                } else if ("A00003".equals(code)) {//未登录
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {
                    // The server refused the list, so no picker is built and the company field
                    // stays at 全部 with the "All" filter.
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    //解析回款数据，刷新数据
    private void parseJsonData(String data){
        try {
            JSONArray jsonArray=new JSONArray(data);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                // getString throws when a key is missing, which ends the loop; rows added before
                // that point are kept and still displayed.
                String id=jsonObject.getString("Id");
                String trackNo=jsonObject.getString("TrackNo");
                String weight=jsonObject.getString("Weight");
                // This local shadows the expressCompany field, so the filter chosen in the picker
                // is not changed by parsing.
                String expressCompany=jsonObject.getString("ExpressCompany");
                String payway=jsonObject.getString("PayWay");
                String operatortime=jsonObject.getString("OperatorTime");
                String payfee=jsonObject.getString("PayFee");
                String address=jsonObject.getString("Address");
                String status=jsonObject.getString("HuiKuanStatus");
                LanJianHuiKuanBean lanJianHuiKuanBean=new LanJianHuiKuanBean(status,id,trackNo,expressCompany,weight,payway,payfee,operatortime,address,false);
                lanJianHuiKuanBeen.add(lanJianHuiKuanBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether or not parsing failed part way, so the list shows whatever rows were added.
        pickupPaymentAdapter.notifyDataSetChanged();
    }

    private void initViews() {

        listView=(ListView)findViewById(R.id.lv_info);

        tv_time=(TextView) findViewById(R.id.tv_time);
        tv_expresscompany=(TextView)findViewById(R.id.tv_express_company);
        tv_expresscompany.setText("全部");
        // The label shows the readable date; the next step keeps only the encoded form in
        // queryTime.
        tv_time.setText(queryTime);
        try {
            queryTime=Base64.encodeToString(queryTime.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The adapter is given lanJianHuiKuanBeen itself, and every later query clears and refills
        // that same list.
        pickupPaymentAdapter=new PickupPaymentAdapter(lanJianHuiKuanBeen,this);
        listView.setAdapter(pickupPaymentAdapter);
        timePickerView=new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        timePickerView.setTime(new Date(System.currentTimeMillis()));
        timePickerView.setTime(new Date());
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);

        ivBack=(ImageView)findViewById(R.id.iv_back);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back://返回
                LanJianHuiKuanShowActivity.this.finish();
                break;
            case R.id.tv_express_company://选择快递公司
                if(pickerView!=null){
                    pickerView.show();
                }
                break;
            case R.id.tv_time://选择时间
                if(timePickerView!=null){
                    timePickerView.show();
                    // The chosen date is formatted the same way as the default date, shown in
                    // plain form, stored Base64-encoded, and the query runs again with the current
                    // company.
                    timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            String time=DateFormatter.formatDate(date);
                            tv_time.setText(time);
                            try {
                                queryTime=Base64.encodeToString(time.getBytes("UTF-8"), Base64.DEFAULT);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            queryData(0);
                        }
                    });
                }
                break;
            default:
                break;
        }

    }

}
