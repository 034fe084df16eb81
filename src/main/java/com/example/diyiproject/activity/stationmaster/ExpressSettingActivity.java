/*
 * Manages a station's per-company courier lists, split into category "0" (the white list, shown
 * under the 派件 tab) and category "1" (the black list, shown under the 寄件 tab). On start it fetches
 * the company catalogue to build a picker, then loads the entries for the current category. Tab
 * clicks switch the category, rebind the list view and reload. Picking a company posts its Base64
 * code with the current category and, on "OK", reloads the list. Network callbacks report results
 * to the UI thread as handler message codes, and every handled code closes the loading dialog.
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
import com.example.diyiproject.adapter.ExpressStatusAdapter2;
import com.example.diyiproject.bean.ExpressStatusBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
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

// 快递黑白名单
public class ExpressSettingActivity extends Activity implements View.OnClickListener{
    private TextView blackTabText;
    private TextView whiteTabText;
    private View whiteLine;
    private View blackLine;
    private ImageView blackIcon;
    private ImageView whiteIcon;
    private LinearLayout blackSelectLayout;
    private LinearLayout whiteSelectLayout;
    private TextView selectText;
    private ImageView backButton;
    private ImageView addButton;
    private ListView statusListView;

    /**
     * Both lists are refilled by parseStatusList on every load, whichever tab is showing; the
     * adapter is bound to whichever one belongs to the current tab.
     */
    private ArrayList<ExpressStatusBean> whiteStatusList = new ArrayList<ExpressStatusBean>();
    private ArrayList<ExpressStatusBean> blackStatusList = new ArrayList<ExpressStatusBean>();
    //适配器两个公用，只是当所显示的list发生变化时，重新创建对象
    private ExpressStatusAdapter2 statusAdapter;

    private LoadingDialog loadingDialog;
    private String openId;
    /**
     * Holds the Base64 form of "0" or "1", not the raw digit: "0" (byte 0x30) encodes to "MA=="
     * and "1" to "MQ==", each followed by the newline that Base64.DEFAULT appends.
     */
    private String category;//“0”对应白名单，“1”对应黑名单

    /**
     * Stays null until parseCompanies succeeds, so a tap on the add button does nothing while the
     * catalogue is missing.
     */
    private OptionsPickerView companyPicker;
    /**
     * Parallel to companyCodes: both are appended in the same loop, so the same index gives a
     * company's name and its code.
     */
    private ArrayList<String> companyNames = new ArrayList<String>();
    private ArrayList<String> companyCodes = new ArrayList<String>();   //公司编码，选中后Base64编码上传

    /**
     * Set only in the picker callback, already Base64-encoded and trimmed, just before
     * submitSelection reads it.
     */
    private String companyCode;

    /**
     * Must run after initViews, because every view it touches is looked up there.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        blackSelectLayout.setOnClickListener(this);   //黑名单按钮
        whiteSelectLayout.setOnClickListener(this); //白名单按钮
    }
    /**
     * Created on the main thread, so these cases run on the UI thread. 6 is a login timeout, 5 a
     * failed company fetch, 4 no data or a rejected request, 3 a network error, 2 a parse failure,
     * and 200 a finished list load that only closes the dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 6:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ExpressSettingActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(ExpressSettingActivity.this,LoginActivity.class);
                    break;
                case 5:     //获取快递公司失败
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ExpressSettingActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:  //没有数据或请求失败
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ExpressSettingActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (loadingDialog.isShowing()){     //当加载对话框正在显示的时候。关闭对话框
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ExpressSettingActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ExpressSettingActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
            }

        }
    };

    //解析获得的快递公司json字符串，初始化快递公司滚轮
    private void parseCompanies(String jsonString){
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString throws when a key is missing, so one malformed entry aborts the whole
                // parse.
                String name = jsonObject.getString("Name");
                String code = jsonObject.getString("Code");
                companyCodes.add(code);//公司名字和补码存到集合中，公司是为了显示，补码用于上传服务器
                companyNames.add(name);
            }
            //以下代码实现快递公司选择器功能
            companyPicker = new OptionsPickerView(this); //创建OptionsPickerView对象
            companyPicker.setTitle("选择快递公司");
            //添加本地解析出来的集合，并且初始化第一行选项,
            companyPicker.setPicker(companyNames,null,null,true);
            //是否循环滚动
            companyPicker.setCyclic(true,true,true);
            //设置选中的item位置
            companyPicker.setSelectOptions(0);
            companyPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // options1 is the row index in companyNames, and it indexes companyCodes too
                    // because the two lists were filled in step.
                    companyCode = companyCodes.get(options1);
                    try {
                        // Base64.DEFAULT ends its output with a newline, and trim removes it; for
                        // example, "AB" becomes "QUI=".
                        companyCode = Base64.encodeToString(companyCode.getBytes("UTF-8"),Base64.DEFAULT).trim();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Selecting a company submits it at once; there is no separate confirm step.
                    submitSelection();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //请求服务器获取快递公司json字符串
    private void fetchCompanies(){
        openId = SharedPrefsHelper.getString2(this,"login_userinfo","");
        VolleyRequestManager.getString(ApiUrls.expressCompanyUrl + openId, "ExpressSettingActivity", new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                handler.sendEmptyMessageDelayed(3,1000);
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                String code = parsedResponse.getCode();
                String result = parsedResponse.getData();

                if ("OK".equals(code)){
                    // The length check above 2 rejects both "" and an empty JSON array "[]", which
                    // then fall through to message 4.
                    if (!result.equals("") && result.length()>2){ // 当解析完是"OK"后，执行初始化快递公司滚轮的方法
                        parseCompanies(result);
                    }else {
                        handler.sendEmptyMessage(4); //取得代码为"OK" 但是没有快递公司数据
                    }
                }else if ("A00003".equals(code)){
                    handler.sendEmptyMessageDelayed(6,500);  //登录超时，延迟跳转登录页
                }else {
                    handler.sendEmptyMessageDelayed(5,1000);
                }
            }
        },true);
    }
    //解析黑名单或者白名单数据
    private void parseStatusList(String jsonString){
        whiteStatusList.clear();
        blackStatusList.clear();
        ExpressStatusBean statusBean;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                //不直接获取，采用以下判定方式，防止空指针异常
                String code = jsonObject.optString("Code") == null ? "" : jsonObject.optString("Code");
                String name = jsonObject.optString("Name") == null ? "" : jsonObject.optString("Name");
                String status = jsonObject.optString("Status") == null ? "" : jsonObject.optString("Status");
                String category = jsonObject.optString("Category") == null ? "" : jsonObject.optString("Category");

                statusBean = new ExpressStatusBean(code,status,name,category);

                if ("0".equals(category)){
                    whiteStatusList.add(statusBean); //分别添加黑白名单集合中
                }else if ("1".equals(category)){
                    blackStatusList.add(statusBean);
                }
            }
            // Runs only if the whole array parsed. On a JSONException the lists stay cleared and
            // the view is not notified.
            statusAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent whether or not parsing succeeded, so the loading dialog is closed in both cases.
        handler.sendEmptyMessageAtTime(200,500);
    }
    //上传快递公司补码，并获取新的补码后更新UI
    private void submitSelection() {
        String openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        String stationAccount = null;
        try {
            stationAccount = Base64.encodeToString(SharedPrefsHelper.getString2(this, "station_account", "").getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String,String> params = new HashMap<String,String>();
        params.put("OpenId",openId);
        params.put("StationAccount",stationAccount);
        params.put("Code",companyCode);
        params.put("Category",category); //“0”对应白名单，“1”对应黑名单
        VolleyRequestManager.postString(ApiUrls.stationExpressCompanyAddUrl, "ExpressSettingActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                handler.sendEmptyMessageDelayed(3,1000);
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                String code = parsedResponse.getCode();
                String result = parsedResponse.getData();

                if ("OK".equals(code)) {
                    // Reloads the list for the current category, so the new entry shows up;
                    // loadStatusList also shows the loading dialog.
                    loadStatusList();
                } else if ("A00003".equals(code)) {
                    handler.sendEmptyMessageDelayed(6,500);  //登录超时，延迟跳转登录页
                } else {
                    handler.sendEmptyMessage(4); //上传补码失败正常不会触发
                }
            }
        });
    }
    //初始化UI控件
    private void initViews() {
        blackTabText = (TextView)findViewById(R.id.tv_black_name_list);
        whiteTabText = (TextView)findViewById(R.id.tv_white_name_list);
        whiteLine = findViewById(R.id.v_white_line);
        blackLine = findViewById(R.id.v_black_line);
        blackLine.setVisibility(View.INVISIBLE);    //默认选中白名单，所以黑色下面的线条不可见
        blackIcon = (ImageView)findViewById(R.id.iv_black_icon);
        whiteIcon = (ImageView)findViewById(R.id.iv_white_icon);
        blackSelectLayout = (LinearLayout)findViewById(R.id.ll_black_select);
        whiteSelectLayout = (LinearLayout)findViewById(R.id.ll_white_select);
        selectText = (TextView)findViewById(R.id.tv_select);
        backButton = (ImageView)findViewById(R.id.iv_back);
        addButton = (ImageView)findViewById(R.id.iv_add);

        statusListView = (ListView)findViewById(R.id.lv_express_status);
        statusAdapter = new ExpressStatusAdapter2(whiteStatusList,this);
        statusListView.setAdapter(statusAdapter);

        //服务器获取数据使用
        try {
            category = Base64.encodeToString("0".getBytes("UTF-8"),Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //向服务器请求快递补码数据
    private void loadStatusList(){
        //显示加载框
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        String openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        String stationAccount = null;
        try {
            stationAccount = Base64.encodeToString(SharedPrefsHelper.getString2(this, "station_account", "").getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String,String> params = new HashMap<String,String>();
        params.put("OpenId",openId);
        params.put("StationAccount",stationAccount);
        // The server filters by this category, which is why onClick must set the field before
        // calling this method.
        params.put("Category",category); //“0”对应白名单，“1”对应黑名单
        VolleyRequestManager.postString(ApiUrls.stationExpressCompanyGetUrl, "ExpressSettingActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                handler.sendEmptyMessageDelayed(3,1000);
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                String code = parsedResponse.getCode();
                String result = parsedResponse.getData();

                if ("OK".equals(code)) {
                    // parseStatusList ends by sending message 200, which closes the dialog opened
                    // above.
                    parseStatusList(result);
                } else if ("A00003".equals(code)) {
                    handler.sendEmptyMessageDelayed(6,500);  //登录超时，延迟跳转登录页
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_white_select:
                blackLine.setVisibility(View.INVISIBLE);
                whiteLine.setVisibility(View.VISIBLE);

                blackTabText.setTextColor(Color.parseColor("#8493A8"));
                whiteTabText.setTextColor(Color.parseColor("#4E8BED"));
                blackIcon.setImageResource(R.drawable.jijian_icon);
                whiteIcon.setImageResource(R.drawable.paijian_icon_light);

                selectText.setText("派件");
                try {
                    category = Base64.encodeToString("0".getBytes("UTF-8"),Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                statusAdapter = new ExpressStatusAdapter2(whiteStatusList,this);//每次选择都创建适配器对象，防止bug
                statusListView.setAdapter(statusAdapter);//设置适配器
                loadStatusList();

                break;
            case R.id.ll_black_select:
                blackLine.setVisibility(View.VISIBLE);
                whiteLine.setVisibility(View.INVISIBLE);

                blackTabText.setTextColor(Color.parseColor("#4E8BED"));
                whiteTabText.setTextColor(Color.parseColor("#8493A8"));
                blackIcon.setImageResource(R.drawable.jijian_icon_light);
                whiteIcon.setImageResource(R.drawable.paijian_icon);

                selectText.setText("寄件");
                try {
                    category = Base64.encodeToString("1".getBytes("UTF-8"),Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                statusAdapter = new ExpressStatusAdapter2(blackStatusList,this);
                statusListView.setAdapter(statusAdapter);
                loadStatusList();
                break;
            case R.id.iv_add:
                // The null check covers a catalogue fetch that failed or has not yet returned.
                if (companyPicker != null){
                    companyPicker.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_setting);
        loadingDialog = new LoadingDialog(this);
        fetchCompanies();   //获取公司名字和对应的补码
        initViews();
        bindListeners();
        loadStatusList();
    }
}
