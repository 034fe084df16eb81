/*
 * Lists the logged-in user's purchase records for a date range, fetched one page at a time from
 * the server and turned into PurchaseRecordBean rows. onCreate sets a default range of the last
 * three days and loads page 0. Picking a start or end date clamps the range, resets the page and
 * reloads, while pulling up fetches the next page and appends it. loadRecords sends each request,
 * parseRecords fills the shared records list that the adapter shows, and handler closes the
 * loading dialog and the load-more spinner once a request ends.
 */
package com.example.diyiproject.activity.stationperson;

import android.os.Bundle;
import android.os.Handler;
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
import com.example.diyiproject.adapter.PurchaseRecordAdapter;
import com.example.diyiproject.bean.PurchaseRecordBean;
import com.example.diyiproject.entity.ApiResult;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRecordActivity extends AppCompatActivity implements View.OnClickListener{
    private LoadingDialog loadingDialog;
    private ListView listView;
    private PurchaseRecordAdapter adapter;
    /**
     * The adapter wraps this list directly. A fresh (non-"1") load clears it and parseRecords
     * appends to it, so every change shows after notifyDataSetChanged.
     */
    private ArrayList<PurchaseRecordBean> records = new ArrayList<>();
    private LinearLayout timeSelectLayout,startLayout,endLayout;
    private TwinklingRefreshLayout refreshLayout;
    private CheckBox timeCheckBox;
    private TimePickerView timePicker;
    private TextView startTimeView,endTimeView;
    /**
     * Range bounds in epoch milliseconds. Once a picked date is accepted, the picker handlers
     * leave startMillis <= endMillis <= maxMillis with a span of at most ten days.
     */
    private long startMillis,endMillis;
    /**
     * Zero-based page sent to the server. onLoadMore raises it before loading and a failed
     * load-more lowers it again, so it stays on the last page that loaded.
     */
    private int pageIndex = 0;
    private String startTime,endTime,userId;
    /**
     * Set once in onCreate; no picked date may be later than this moment.
     */
    private long maxMillis;
    private TextView backView;
    /**
     * 获取消费记录，参数为"1"时加载下一页并保留已有数据
     */
    private void loadRecords(final String networkState){
        // Any value other than "1" is a fresh query, which shows the dialog and empties the list.
        // A load-more keeps the existing rows and relies on the refresh layout's own spinner
        // instead of the dialog.
        if (!"1".equals(networkState)){
            if (!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            if (records.size()>0){
                records.clear();
            }
        }
        Map<String,String> map = new HashMap<>();
        map.put("OpenId",userId);
        // Every field except OpenId is sent Base64-encoded, and the page size is fixed at 30 rows.
        map.put("StartTime",FormatUtils.encodeBase64(startTime));
        map.put("EndTime",FormatUtils.encodeBase64(endTime));
        map.put("PageIndex", FormatUtils.encodeBase64(""+pageIndex));
        map.put("PageSize", FormatUtils.encodeBase64("30"));
        VolleyRequestManager.postString(ApiUrls.expensesRecordUrl, "RechargeRecordActivity", true, map, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                // Undoes the increment made in onLoadMore, so pulling up again retries the same
                // page.
                if ("1".equals(networkState)){
                    pageIndex--;
                }
                adapter.notifyDataSetChanged();
                handler.sendEmptyMessage(5);
            }

            @Override
            public void requestSuccess(String data) {
                ApiResult ar = ResponseParser.parse(data);
                String code = ar.getCode();
                String jsonStr = ar.getMessage();
                if ("OK".equals(code)){
                    // A body of two characters or fewer, such as an empty array "[]", counts as no
                    // data and leads to the no-data toast.
                    if (!jsonStr.equals("")&&jsonStr.length()>2){
                        parseRecords(jsonStr);
                    }else {
                        adapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(4);
                    }
                }else {
                    // Server error codes are handled here instead of through handler, and
                    // ErrorToast picks the toast text from the code.
                    if ("1".equals(networkState)){
                        pageIndex--;
                    }
                    adapter.notifyDataSetChanged();
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    refreshLayout.finishLoadmore();
                    ErrorToast.showErrorToast(code, PurchaseRecordActivity.this);
                }
            }
        });
    }
    /**
     * 解析消费记录
     */
    private void parseRecords(String data){
        try {
            JSONArray array = new JSONArray(data);
            for (int i=0;i<array.length();i++){
                PurchaseRecordBean bean = null;
                JSONObject object = array.getJSONObject(i);
                // Missing fields become empty strings, and both amounts are rounded before the
                // difference is taken.
                double before = FormatUtils.parseToRoundedDouble(object.optString("beforsend") == null ? "" : object.optString("beforsend"));
                double after = FormatUtils.parseToRoundedDouble(object.optString("aftersend") == null ? "" : object.optString("aftersend"));
                String time = object.optString("time") == null ? "" : object.optString("time");
                String boxSize = object.optString("boxsize") == null ? "" : object.optString("boxsize");
                String oper = object.optString("operation") == null ? "" : object.optString("operation");
                String type = object.optString("type") == null ? "" : object.optString("type");
                // The branches are tested in order and the first match picks the label. So boxsize
                // 1 to 3 wins over operation and type, and "diandan" wins over type. For the first
                // four labels the amount shown is before minus after; for example, beforsend 50.00
                // and aftersend 45.50 give 4.5.
                if ("1".equals(oper)&&"0".equals(boxSize)){
                    double sub = FormatUtils.roundToTwoDecimals(before - after);
                    bean = new PurchaseRecordBean(time, before + "", after + "", boxSize, "短", sub+"");
                }else if ("1".equals(boxSize)||"2".equals(boxSize)||"3".equals(boxSize)){
                    double sub = FormatUtils.roundToTwoDecimals(before - after);
                    bean = new PurchaseRecordBean(time, before + "", after + "", boxSize, "格", sub+"");
                }else if ("diandan".equals(oper)){
                    double sub = FormatUtils.roundToTwoDecimals(before - after);
                    bean = new PurchaseRecordBean(time, before + "", after + "", boxSize, "派", sub+"");
                }else if (!"diandan".equals(oper)&&!"1".equals(oper)&&"1".equals(type)){
                    double sub = FormatUtils.roundToTwoDecimals(before - after);
                    bean = new PurchaseRecordBean(time, before + "", after + "", boxSize, "预", sub+"");
                }else if (!"diandan".equals(oper)&&!"1".equals(oper)&&"2".equals(type)){
                    // Only the 补 label uses after minus before, so a balance that goes from 20.00
                    // to 50.00 shows 30.0.
                    double sub = FormatUtils.roundToTwoDecimals(after - before);
                    bean = new PurchaseRecordBean(time, before + "", after + "", boxSize, "补", sub+"");
                }
                // A record matching none of the labels is not listed.
                if (bean != null){
                    records.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even after a JSONException, so the dialog is always dismissed and
        // refreshLayout.finishLoadmore() is always called. Rows parsed before the failure stay in the list.
        handler.sendEmptyMessage(200);
        adapter.notifyDataSetChanged();
    }

    /**
     * Created on the main thread, so every case runs there. Each case dismisses the loading dialog
     * and calls refreshLayout.finishLoadmore() before any toast.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            // Codes 200, 4 and 5 arrive after a parse, an empty result and a network error.
            switch (msg.what){
                case 3:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    refreshLayout.finishLoadmore();
                    Toast.makeText(PurchaseRecordActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    refreshLayout.finishLoadmore();
                    Toast.makeText(PurchaseRecordActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    refreshLayout.finishLoadmore();
                    break;
                case 4:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    refreshLayout.finishLoadmore();
                    Toast.makeText(PurchaseRecordActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    refreshLayout.finishLoadmore();
                    Toast.makeText(PurchaseRecordActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    /**
     * 初始化listener
     */
    private void bindListeners() {
        // Only shows or hides the date panel. Unchecking it neither resets the range nor reloads.
        timeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    timeSelectLayout.setVisibility(View.VISIBLE);
                }else {
                    timeSelectLayout.setVisibility(View.GONE);
                }
            }
        });
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // The adapter holds the records field itself, so reassigning records to a new list would
        // leave the adapter showing the old one.
        listView = (ListView) findViewById(R.id.lv_purchase_record);
        adapter = new PurchaseRecordAdapter(records, this);
        listView.setAdapter(adapter);
        timeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_selecter);
        timeCheckBox = (CheckBox) findViewById(R.id.cb_time);
        timeSelectLayout.setVisibility(View.GONE);
        startLayout = (LinearLayout) findViewById(R.id.ll_start);
        endLayout = (LinearLayout) findViewById(R.id.ll_end);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        // Pull-down refresh is off. Only pull-up load-more is used, and it goes through onLoadMore
        // below.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOverScrollRefreshShow(false);
        endTimeView.setText(endTime);
        startTimeView.setText(startTime);
        backView = (TextView) findViewById(R.id.tv_back);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Raised before the request so that loadRecords asks for the next page.
                pageIndex++;
                loadRecords("1");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A new picker, starting at today, is built on every click, including clicks on the back
        // view where it is never shown.
        timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        timePicker.setTime(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);
        switch (v.getId()){
            case R.id.ll_start:
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        startMillis = date.getTime();
                        // A start later than maxMillis is refused. startMillis is set to
                        // maxMillis, but the labels, page and list stay as they were.
                        if (startMillis>maxMillis){
                            startMillis = maxMillis;
                            Toast.makeText(PurchaseRecordActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
                        }else {
                            // Moving the end forward keeps start <= end. The span is then capped
                            // at ten days (864,000,000 ms) and the new end at maxMillis. For
                            // example, with the end at maxMillis on day 20, picking day 5 moves
                            // the end to day 15.
                            if (startMillis>endMillis){
                                endMillis = startMillis;
                            }
                            long oh = 10 * 24 * 60 * 60 * 1000;
                            if (oh<endMillis-startMillis){
                                endMillis = startMillis+oh;
                                if (endMillis>maxMillis){
                                    endMillis = maxMillis;
                                }
                            }
                            startTime = FormatUtils.formatDate(startMillis);
                            endTime = FormatUtils.formatDate(endMillis);
                            startTimeView.setText(startTime);
                            endTimeView.setText(endTime);
                            // A changed range restarts paging, and loadRecords("2") clears the old
                            // rows before the new ones arrive.
                            pageIndex=0;
                            loadRecords("2");
                        }
                    }
                });
                timePicker.show();
                break;
            case R.id.ll_end:
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        endMillis = date.getTime();
                        if (endMillis>maxMillis){
                            endMillis = maxMillis;
                            Toast.makeText(PurchaseRecordActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
                        }else {
                            // Mirrors the start branch but moves the start instead. An end before
                            // the start drags the start back to it, and a span over ten days pulls
                            // the start to the end minus ten days; for example, start day 1 and
                            // end day 15 give start day 5.
                            if (endMillis<startMillis){
                                startMillis = endMillis;
                            }
                            long oh = 10 * 24 * 60 * 60 * 1000;
                            if (endMillis-startMillis>oh){
                                startMillis = endMillis-oh;
                            }
                            startTime = FormatUtils.formatDate(startMillis);
                            endTime = FormatUtils.formatDate(endMillis);
                            endTimeView.setText(endTime);
                            startTimeView.setText(startTime);
                            pageIndex=0;
                            loadRecords("2");
                        }
                    }
                });
                timePicker.show();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_record);
        loadingDialog = new LoadingDialog(this);
        userId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        // The moment the activity opens bounds every later pick, and the default range covers the
        // three days (259,200,000 ms) before it.
        maxMillis = System.currentTimeMillis();
        endMillis = maxMillis;
        startMillis = endMillis-3*24*60*60*1000;
        endTime = FormatUtils.formatDate(endMillis);
        startTime = FormatUtils.formatDate(startMillis);
        // initViews must run before loadRecords because the request callbacks use adapter and
        // refreshLayout. loadingDialog must exist before either, since loadRecords checks whether
        // it is showing.
        initViews();
        loadRecords("2");
        bindListeners();
    }
}
