/*
 * Shows a company's shipment counts, the QTY field, as three vertically stacked pages for day,
 * month and year, filtered by a city and an express company picked in the title bar. onCreate
 * reads the city keys from the application's companies JSON, fills the company pop window for the
 * first city and sends a request. An OK response is split into Day, Year and Month arrays, which
 * refill three lists that are then handed to the fragments through updateData. A new city reloads
 * its companies and requests again, while a new company only requests again. A Handler closes the
 * shared loading dialog and shows toasts, and onDestroy cancels tagged requests and queued
 * messages.
 */
package com.example.diyiproject.activity.companystatistics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.BaseApplication;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.ContentFragmentAdapter;
import com.example.diyiproject.bean.CompanyBean;
import com.example.diyiproject.bean.PaiJianBean;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.fragment.DayFragment;
import com.example.diyiproject.fragment.MonthFragment;
import com.example.diyiproject.fragment.YearFragment;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.view.dialog.popwindow.ExpressPopWindow;
import com.example.diyiproject.viewpager.transformer.OrientedViewPager;
import com.example.diyiproject.viewpager.transformer.VerticalStackTransformer;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司的寄件统计
 */
public class CompanyJiJianStatisticsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tags every request from requestStatistics so that onDestroy can cancel them together with
     * cancelAll.
     */
    private static final String TAG = CompanyJiJianStatisticsActivity.class.getName();
    private TextView cityText, expressText;
    private OptionsPickerView pickerView;
    private ExpressPopWindow expressPopWindow;
    private RelativeLayout titleLayout;
    private ImageView backImage;
    private LoadingDialog loadingDialog;
    private OrientedViewPager viewPager;
    private ContentFragmentAdapter contentAdapter;
    /**
     * Holds the picker options, which double as keys into app.companies; after a successful
     * loadCities, entry 0 is "全部" and is also the first title.
     */
    private ArrayList<String> cityNames = new ArrayList<String>();
    /**
     * Backs the express pop window; the click position indexes this list, so it must match what
     * was last passed to setCompanies.
     */
    private ArrayList<CompanyBean> companies = new ArrayList<CompanyBean>();
    private BaseApplication app;
    private String openId;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private DayFragment dayFragment;
    private MonthFragment monthFragment;
    private YearFragment yearFragment;
    /**
     * These list objects are handed to the fragments in initViews and again through updateData;
     * parseStatistics refills them in place instead of replacing them.
     */
    private ArrayList<PaiJianBean> dayList = new ArrayList<PaiJianBean>();
    private ArrayList<PaiJianBean> yearList = new ArrayList<PaiJianBean>();
    private ArrayList<PaiJianBean> monthList = new ArrayList<PaiJianBean>();
    /**
     * Holds the raw array text of the last response, used only inside parseStatistics.
     */
    private String dayJson = null;
    private String yearJson = null;
    private String monthJson = null;

    /**
     * Message codes: 2 closes the loading dialog, 3 network error, 4 reports an unusable result, 6
     * sends the user back to LoginActivity on a login timeout. Every code closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs ahead of the switch for every code, so the later isShowing checks in cases 2
            // and 6 find the dialog closed.
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            switch (msg.what) {
                // Sent when an OK response has data of at most two characters, for example "[]".
                case 1:
                    Toast.makeText(CompanyJiJianStatisticsActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 3:
                    Toast.makeText(CompanyJiJianStatisticsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(CompanyJiJianStatisticsActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(CompanyJiJianStatisticsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                // Reached 500 ms after a response with code A00003.
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(CompanyJiJianStatisticsActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(CompanyJiJianStatisticsActivity.this, LoginActivity.class);
                    break;
            }

        }
    };

    /**
     * 解析返回数据
     *
     * @param response 返回的统计数据
     */
    private void parseStatistics(String response) {
        // Clearing first means a partly failed parse shows empty or partial lists, never figures
        // left from the previous selection.
        if (dayList.size() > 0) {
            dayList.clear();
        }
        if (monthList.size() > 0) {
            monthList.clear();
        }
        if (yearList.size() > 0) {
            yearList.clear();
        }
        try {
            // optString gives a JSON array value back as text and a missing key as ""; new
            // JSONArray("") throws, which skips the remaining arrays as well.
            JSONObject json = new JSONObject(response);
            dayJson = json.optString("Day");
            yearJson = json.optString("Year");
            monthJson = json.optString("Month");

            // The read order is Day, Year, Month: a broken Year array leaves day full, year with
            // the entries read before the error, and month empty.
            JSONArray array = new JSONArray(dayJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // getString throws if QTY or Time is absent, which stops the whole parse at that
                // element; earlier entries stay.
                String qty = obj.getString("QTY");
                String time = obj.getString("Time");
                // The bean receives the time first and the QTY string second, kept as text.
                PaiJianBean bean = new PaiJianBean(time, qty);
                dayList.add(bean);
            }

            array = new JSONArray(yearJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String qty = obj.getString("QTY");
                String time = obj.getString("Time");
                PaiJianBean bean = new PaiJianBean(time, qty);
                yearList.add(bean);
            }

            array = new JSONArray(monthJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String qty = obj.getString("QTY");
                String time = obj.getString("Time");
                PaiJianBean bean = new PaiJianBean(time, qty);
                monthList.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also runs after a JSONException, so the fragments get the current lists even when empty.
        // The second argument is 1, 2 and 3 for day, month and year, and the last two numbers are
        // shared by all pages.
        dayFragment.updateData(dayList, 1, cityText.getText().toString(), 3, 1);
        monthFragment.updateData(monthList, 2, cityText.getText().toString(), 3, 1);
        yearFragment.updateData(yearList, 3, cityText.getText().toString(), 3, 1);
        contentAdapter.notifyDataSetChanged();

        // Handler code 2 closes the dialog 500 ms after the pages are updated.
        handler.sendEmptyMessageDelayed(2, 500);
    }

    /**
     * 加载城市快递编码
     */
    private void loadExpressCodes(int index) {
        // app.companies is a JSON object keyed by city name, and each value is an array of company
        // names.
        if (companies.size() > 0) {
            companies.clear();
        }
        try {
            // app.companies is reparsed on every call; a city that is not a key yields "" from
            // optString.
            JSONObject array = new JSONObject(app.companies);
            String jsonStr = array.optString(cityNames.get(index));
            // Example: the value ["X","Y"] comes back as text, the regex strips the brackets and
            // the replace strips the quotes, leaving X,Y, which split makes into the companies X
            // and Y. Names containing commas are split apart.
            String temp = jsonStr.replaceAll("\\[([^\\]]*)\\]", "$1").replace("\"", "");
            // An empty value yields one company with an empty name, because "".split(",") returns
            // a single empty string.
            String[] names = temp.split(",");
            for (int i = 0; i < names.length; i++) {
                CompanyBean company = new CompanyBean("", names[i], "");
                companies.add(company);
            }
            // The pop window and the express text change only on a successful parse; the first
            // company is what the next request sends.
            expressPopWindow.setCompanies(companies);
            expressText.setText(companies.get(0).getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求服务器，获取寄件统计
     */
    private void requestStatistics() {
        // The dialog is shown only if it is hidden, so overlapping requests share one dialog.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("OpenId", openId);
            // The city is sent as Company and the company name as ExpressCode, both as UTF-8 bytes
            // in Base64. Base64.DEFAULT appends a newline, which trim drops. Example: "全部" is 6
            // UTF-8 bytes, giving 8 characters with no padding.
            params.put("Company", Base64.encodeToString(cityText.getText().toString().getBytes("UTF-8"), Base64.DEFAULT).trim());
            params.put("ExpressCode", Base64.encodeToString(expressText.getText().toString().getBytes("UTF-8"), Base64.DEFAULT).trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        VolleyRequestManager.postString(ApiUrls.companySendingPiecesUrl, TAG, true, params, new StringRequestListener() {

            @Override
            public void requestSuccess(String response) {
                // The reply is split into a status code and a data string.
                ParsedResponse message = ResponseParser.parseMessage(response);
                String code = message.getCode();
                String result = message.getData();
                if ("OK".equals(code)) {
                    // At most two characters covers empty containers such as "[]" or "{}", which
                    // hold no statistics.
                    if (result.equals("") || result.length() <= 2) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // The parse and the fragment updates happen directly in the callback; only
                        // the dialog closing is routed through the handler.
                        parseStatistics(result);
                    }
                } else if ("A00003".equals(code)) {
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {
                    // For any other code, ErrorToast shows a message for that code, and code 2
                    // closes the dialog immediately.
                    ErrorToast.showErrorToast(code, CompanyJiJianStatisticsActivity.this);
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // On a network failure a toast appears after 500 ms, and the pages keep their last
                // data.
                handler.sendEmptyMessageDelayed(3, 500);
            }
        });
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        cityText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        expressText.setOnClickListener(this);
        expressPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a company keeps the current city and requests again.
                expressText.setText(companies.get(position).getName());
                requestStatistics();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        cityText = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.img_title_back);
        expressText = (TextView) findViewById(R.id.tv_express);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        expressPopWindow = new ExpressPopWindow(CompanyJiJianStatisticsActivity.this);

        // This requires at least one entry in cityNames, so loadCities must run before initViews.
        cityText.setText(cityNames.get(0));

        viewPager = (OrientedViewPager) findViewById(R.id.view_pager);
        // The adapter receives the fragments list while it is still empty; the fragments are added
        // below, and notifyDataSetChanged tells the pager about them.
        contentAdapter = new ContentFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
        // The limit is above the three pages, so all fragments stay alive and later updateData
        // calls reach them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageTransformer(true, new VerticalStackTransformer(getApplicationContext()));
        viewPager.setAdapter(contentAdapter);

        // The add order gives the page order: day, month, year. The 1 given to each newInstance
        // matches the last argument of updateData in parseStatistics.
        dayFragment = DayFragment.newInstance(dayList, 1);
        fragments.add(dayFragment);
        monthFragment = MonthFragment.newInstance(monthList, 1);
        fragments.add(monthFragment);
        yearFragment = YearFragment.newInstance(yearList, 1);
        fragments.add(yearFragment);
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * 加载城市
     */
    private void loadCities() {
        try {
            JSONObject object = new JSONObject(app.companies);
            // City names are the top-level keys, in the order JSONObject returns them.
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                cityNames.add(iterator.next());
            }
            // Removing and then inserting at index 0 puts "全部" first exactly once, whether or not
            // the JSON contains it.
            cityNames.remove("全部");
            cityNames.add(0, "全部");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                // Each click builds a fresh picker.
                pickerView = new OptionsPickerView(this);
                pickerView.setTitle("选择城市");
                pickerView.setPicker(cityNames, null, null, true);
                pickerView.setCyclic(false, false, false);
                // The wheel opens on the first option, not on the city currently shown.
                pickerView.setSelectOptions(0, 0, 0);
                pickerView.show();
                pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3) {
                        // options1 indexes cityNames. The title is set first and loadExpressCodes
                        // switches to the new city's first company, because requestStatistics
                        // reads both texts.
                        cityText.setText(cityNames.get(options1));
                        loadExpressCodes(options1);
                        requestStatistics();
                    }
                });
                break;
            case R.id.img_title_back:
                finish();
                break;
            case R.id.tv_express:
                expressPopWindow.show(titleLayout);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_ji_jian_statistics);
        // The stored login id goes out as OpenId with every request.
        openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        loadingDialog = new LoadingDialog(this);
        app = (BaseApplication) getApplication();
        // Order matters: initViews reads cityNames, loadExpressCodes uses the pop window and texts
        // from initViews, and requestStatistics reads the texts they set.
        loadCities();
        initViews();
        loadExpressCodes(0);//默认加载第一个城市快递公司的信息（全部）
        bindListeners();
        requestStatistics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling tagged requests and dropping queued messages prevents toasts, dialog calls or
        // a LoginActivity launch after the screen is closed.
        VolleyRequestManager.cancelAll(TAG);
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
