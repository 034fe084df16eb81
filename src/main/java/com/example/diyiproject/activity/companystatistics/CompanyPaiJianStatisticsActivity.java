/*
 * Shows dispatch-piece counts by day, month and year for a chosen city and logistics company, one
 * page each in a vertical stacked pager. onCreate builds the city list from the JSON string held
 * by the application, creates the three fragments, fills the company popup for the first city and
 * sends the first request. Choosing a city reloads its companies and then requests again; choosing
 * a company only requests again. A successful reply is parsed into the three lists, which are
 * pushed into the fragments. The handler closes the loading dialog and reports each outcome, and
 * onDestroy cancels what is still pending.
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
import com.example.diyiproject.fragment.DayFragment;
import com.example.diyiproject.fragment.MonthFragment;
import com.example.diyiproject.fragment.YearFragment;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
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

public class CompanyPaiJianStatisticsActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleView;//下拉选择城市
    private ImageView backImage;
    private TextView expressView;//下拉选择物流公司
    private RelativeLayout titleLayout;
    private OptionsPickerView cityPicker;
    private ExpressPopWindow expressPopup;
    /**
     * After loadCities succeeds, index 0 is always 全部 and the other entries are the city keys of
     * app.companies, so a picker index maps straight onto this list.
     */
    private ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Order matches the popup rows, because the item click listener reads this list by the clicked
     * position.
     */
    private ArrayList<CompanyBean> companies = new ArrayList<>();
    private static final String TAG = CompanyPaiJianStatisticsActivity.class.getName();
    private BaseApplication app;
    private OrientedViewPager viewPager;
    private ContentFragmentAdapter pagerAdapter;
    private LoadingDialog loadingDialog;
    private List<Fragment> fragments = new ArrayList<>();
    private DayFragment dayFragment;
    private YearFragment yearFragment;
    private MonthFragment monthFragment;
    private ArrayList<PaiJianBean> dayList = new ArrayList<>();
    private ArrayList<PaiJianBean> yearList = new ArrayList<>();
    private ArrayList<PaiJianBean> monthList = new ArrayList<>();
    private String dayJson = null;
    private String yearJson = null;
    private String monthJson = null;
    private String openId;//用户id
    /**
     * Message codes: 1 no data, 2 close the loading dialog, 3 network error, 4 parse failure, 5
     * fetch failure, 6 session expired, which opens a new login task. Every code closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    Toast.makeText(CompanyPaiJianStatisticsActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 3:
                    Toast.makeText(CompanyPaiJianStatisticsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(CompanyPaiJianStatisticsActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(CompanyPaiJianStatisticsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(CompanyPaiJianStatisticsActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.startNewTaskActivity(CompanyPaiJianStatisticsActivity.this, LoginActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    /**
    * jiexi
    */
    private void parseStatistics(String result) {
        // Clearing first makes each response replace the previous entries instead of appending to
        // them.
        if(dayList.size()>0){
            dayList.clear();
        }
        if(monthList.size()>0){
            monthList.clear();
        }
        if(yearList.size()>0){
            yearList.clear();
        }
        try {
            JSONObject object = new JSONObject(result);
            // optString returns an empty string for a missing key, and new JSONArray("") throws.
            // For example, a reply without Year fills the day list, skips the year and month loops
            // and lands in the catch with both of those lists empty.
            dayJson = object.optString("Day");
            yearJson = object.optString("Year");
            monthJson = object.optString("Month");
            JSONArray dayArray = new JSONArray(dayJson);
            for (int i = 0; i < dayArray.length(); i++) {
                JSONObject object1 = dayArray.getJSONObject(i);
                // getString throws if an entry lacks QTY or Time, so one bad entry stops the
                // parsing of every entry after it.
                String qty = object1.getString("QTY");
                String time = object1.getString("Time");
                PaiJianBean bean = new PaiJianBean(time, qty);
                dayList.add(bean);
            }
            JSONArray yearArray = new JSONArray(yearJson);
            for (int i = 0; i < yearArray.length(); i++) {
                JSONObject object1 = yearArray.getJSONObject(i);
                String qty = object1.getString("QTY");
                String time = object1.getString("Time");
                PaiJianBean bean = new PaiJianBean(time, qty);
                yearList.add(bean);
            }
            JSONArray monthArray = new JSONArray(monthJson);
            for (int i = 0; i < monthArray.length(); i++) {
                JSONObject object1 = monthArray.getJSONObject(i);
                String qty = object1.getString("QTY");
                String time = object1.getString("Time");
                PaiJianBean bean = new PaiJianBean(time, qty);
                monthList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the fragments receive whatever the lists hold at
        // that point. The second argument is 1, 2 or 3 for day, month or year, and the city name
        // comes from the title view.
        dayFragment.updateData(dayList, 1, titleView.getText().toString(), 3, 1);
        monthFragment.updateData(monthList, 2, titleView.getText().toString(), 3, 1);
        yearFragment.updateData(yearList, 3, titleView.getText().toString(), 3, 1);
        pagerAdapter.notifyDataSetChanged();
        // Code 2 only closes the dialog; the 500 ms delay leaves time for the pages to redraw
        // first.
        handler.sendEmptyMessageDelayed(2, 500);
    }

    /**
    * 加载选中城市下的物流公司
    */
    private void loadCompanies(int position) {
        // Each key in app.companies is a city and its value is a list of company names. For
        // example, ["A","B"] becomes A,B and then two entries.
        if(companies.size()>0){
            companies.clear();
        }
        try {
            JSONObject companyObject = new JSONObject(app.companies);
            // A city that is not a key, such as an added 全部, gives an empty string. That splits
            // into one empty name, so companies still holds one entry and get(0) below does not
            // throw.
            String companyName = companyObject.optString(cityNames.get(position));
            //正则表达式去掉中问的‘[’ ‘]’
            companyName = companyName.replaceAll("\\[([^\\]]*)\\]", "$1");
            //去掉双引号
            companyName = companyName.replace("\"", "");
            String[] nameArray = companyName.split(",");
            for (int j = 0; j < nameArray.length; j++) {
                CompanyBean bean = new CompanyBean("", nameArray[j], "");
                companies.add(bean);
            }
            // The popup is refilled on each call, so its rows stay aligned with the companies
            // list.
            expressPopup.setCompanies(companies);
            expressView.setText(companies.get(0).getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
    * 发起网络请求获取派件统计数据
    */
    private void requestStatistics() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> map = new HashMap<>();
        try {
            // An absent login entry sends an empty OpenId, because onCreate reads it with an empty
            // default.
            map.put("OpenId", openId);
            // The Company key carries the selected city text, and ExpressCode carries the selected
            // company name. Base64.DEFAULT ends its output with a newline, which trim removes.
            map.put("Company", Base64.encodeToString(titleView.getText().toString().getBytes("UTF-8"), Base64.DEFAULT).trim());
            map.put("ExpressCode", Base64.encodeToString(expressView.getText().toString().getBytes("UTF-8"), Base64.DEFAULT).trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The tag lets onDestroy cancel this request if the screen closes before a reply arrives.
        VolleyRequestManager.postString(ApiUrls.companyReceivePiecesUrl, TAG, true, map, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                // Any transport failure becomes code 3, which shows the network error toast after
                // 500 ms.
                handler.sendEmptyMessageDelayed(3, 500);
            }

            @Override
            public void requestSuccess(String result) {
                ParsedResponse parsed = ResponseParser.parseMessage(result);
                String code = parsed.getCode();
                String message = parsed.getData();
                if ("OK".equals(code)) {
                    // A payload of two characters or fewer, such as [] or {}, is treated as no
                    // data.
                    if (!message.equals("")&&message.length()>2) {
                        parseStatistics(message);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else if ("A00003".equals(code)) {
                    // A00003 is handled as an expired session: code 6 opens the login screen as a
                    // new task.
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {
                    // Every other code gets its own error toast here, and code 2 closes the dialog
                    // at once.
                    ErrorToast.showErrorToast(code, CompanyPaiJianStatisticsActivity.this);
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Must run after initViews, because expressPopup and the three views are created there.
     */
    private void setListeners() {
        titleView.setOnClickListener(this);
        backImage.setOnClickListener(this);
        expressView.setOnClickListener(this);
        expressPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is set before the request because requestStatistics reads it from
                // expressView.
                expressView.setText(companies.get(position).getName());
                requestStatistics();
            }
        });
    }

    /**
    * 初始化控件
    */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.img_title_back);
        expressView = (TextView) findViewById(R.id.tv_express);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        expressPopup = new ExpressPopWindow(this);
        // Relies on loadCities having filled cityNames first. If the JSON failed to parse, the
        // list is empty and get(0) throws.
        titleView.setText(cityNames.get(0));
        //添加控件
        viewPager = (OrientedViewPager) this.findViewById(R.id.view_pager);
        pagerAdapter = new ContentFragmentAdapter(this.getSupportFragmentManager(), fragments);
        viewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
        // A limit of 4 keeps all three pages alive, so updateData reaches pages that are not on
        // screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageTransformer(true, new VerticalStackTransformer(this.getApplicationContext()));
        // The adapter is attached while the fragment list is still empty; the notify below makes
        // the pager see the three pages.
        viewPager.setAdapter(pagerAdapter);
        // The order of the adds sets the page order: day, then month, then year.
        dayFragment = DayFragment.newInstance(dayList, 1);
        fragments.add(dayFragment);
        monthFragment = MonthFragment.newInstance(monthList, 1);
        fragments.add(monthFragment);
        yearFragment = YearFragment.newInstance(yearList, 1);
        fragments.add(yearFragment);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
    * 加载城市名称
    */
    private void loadCities() {
        try {
            JSONObject cityObject = new JSONObject(app.companies);
            Iterator<String> cityIterator = cityObject.keys();
            while (cityIterator.hasNext()) {
                cityNames.add(cityIterator.next());
            }
            // Removing and then inserting at index 0 keeps exactly one 全部 at the front, whether or
            // not it was already a key. For example, keys A, 全部, B give 全部, A, B.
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
                // A new picker is built on each tap, so the wheel always opens at the first city
                // rather than at the current one.
                cityPicker = new OptionsPickerView(this);
                cityPicker.setTitle("选择城市");
                cityPicker.setPicker(cityNames, null, null, true);
                cityPicker.setCyclic(false, false, false);
                cityPicker.setSelectOptions(0, 0, 0);
                cityPicker.show();
                cityPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3) {
                        // Order matters: the title must hold the new city and loadCompanies must
                        // set the first company before requestStatistics reads both views.
                        titleView.setText(cityNames.get(options1));
                        loadCompanies(options1);
                        requestStatistics();
                    }
                });
                break;
            case R.id.img_title_back:
                finish();
                break;
            case R.id.tv_express:
                expressPopup.show(titleLayout);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_pai_jian_statistics);
        // The stored user id goes out with every request; an empty default is used when nothing is
        // stored.
        openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        // The dialog must exist before any request or handler message, since both call isShowing
        // on it.
        loadingDialog = new LoadingDialog(this);
        app = (BaseApplication) getApplication();
        // Runs before initViews, which reads cityNames.get(0), and after app is set, because it
        // reads app.companies.
        loadCities();
        initViews();
        // Comes after initViews, because it writes into expressPopup and expressView.
        loadCompanies(0);
        setListeners();
        requestStatistics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still tagged with TAG, so no reply arrives after the screen is gone.
        VolleyRequestManager.cancelAll(TAG);
        // Drops delayed messages still queued, such as the 500 ms ones, so no toast or login
        // launch fires after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
