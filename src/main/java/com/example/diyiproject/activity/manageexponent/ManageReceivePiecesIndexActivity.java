/*
 * Shows a ranked list of stations by a receive-pieces index for a managing user, filtered by area,
 * by day, week or month, and by station type, and opens one station's detail screen when a row is
 * tapped. onCreate reads provinces and cities from the area.xml asset, builds the views and
 * pickers, requests the station list and the week calendar, then queries the index for yesterday
 * across all areas. Choosing an area, a date or a station type rewrites one of the Base64-encoded
 * query fields (provinceParam, cityParam, timeTypeParam, dateParam, stationTypeParam) and calls
 * loadIndexData, which posts all of them and refills rankList. Network callbacks post delayed
 * message codes to MyHandler, whose handleMessage closes the loading dialog and shows the matching
 * toast.
 */
package com.example.diyiproject.activity.manageexponent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.activity.stationexponent.StationPiecesIndexDetailActivity;
import com.example.diyiproject.adapter.PaiJianRankAdapter;
import com.example.diyiproject.bean.CityModel;
import com.example.diyiproject.bean.PaiJianIndexBean;
import com.example.diyiproject.bean.ProvinceModel;
import com.example.diyiproject.bean.StationBean;
import com.example.diyiproject.bean.WeekBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.popwindow.ICSPopMenu;
import com.example.diyiproject.region.RegionXmlHandler;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.PickerStateListener;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理端——揽件指数
 */
public class ManageReceivePiecesIndexActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Passed as the Volley request tag for all three requests this screen makes.
     */
    private static final String TAG = ManageReceivePiecesIndexActivity.class.getName();

    private TextView stationTypeText;
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout areaSelectLayout;

    private LinearLayout timeTypeSelectLayout;
    private LinearLayout timeSelectLayout;
    private LinearLayout rankLayout;

    private TextView areaText;

    private TextView dateTypeText;
    private TextView timeSelectText;

    private ListView rankListView;

    /**
     * Set by loadAreaXml to the first province in area.xml and that province's first city.
     */
    protected String selectedProvinceName;
    protected String selectedProvinceId;
    protected String selectedCityName;
    protected String selectedCityId;

    /**
     * Static, so these lists are shared by every instance of this activity, and loadAreaXml
     * replaces all four on each onCreate. They are kept parallel: index i of provinceNames,
     * provinceIds, cityNamesByProvince and cityIdsByProvince all describe the same province, and
     * inside each inner list a city's name and id share a position.
     */
    protected static ArrayList<String> provinceNames;      // 省名称数组
    protected static ArrayList<String> provinceIds;      // 省Id数组
    static ArrayList<ArrayList<String>> cityNamesByProvince;// 按省分类的市名称二维数组
    static ArrayList<ArrayList<String>> cityIdsByProvince;   // 按省分类的市Id的二维数组


    /**
     * Rebuilt by showAreaPicker on every opening from stationList, so they list only areas that
     * have stations. After the rebuild, index 0 at each level is the "全部" entry, with "All" as its
     * id.
     */
    protected static ArrayList<String> pickerProvinceNames = new ArrayList<String>();      // 省名称数组
    protected static ArrayList<String> pickerProvinceIds = new ArrayList<String>();      // 省Id数组
    static ArrayList<ArrayList<String>> pickerCityNames = new ArrayList<ArrayList<String>>();// 按省分类的市名称二维数组
    static ArrayList<ArrayList<String>> pickerCityIds = new ArrayList<ArrayList<String>>();   // 按省分类的市Id的二维数组
    /**
     * Indexed [province][city][station] in step with pickerProvinceNames and pickerCityNames, each
     * innermost list starting with "全部"/"All"; areaPicker is given only the province and city
     * levels.
     */
    ArrayList<ArrayList<ArrayList<String>>> pickerCityStationNames = new ArrayList<ArrayList<ArrayList<String>>>();// 按省分类和市分类的站点名称的三维数组（有“全部”站点选项）
    ArrayList<ArrayList<ArrayList<String>>> pickerCityStationAccounts = new ArrayList<ArrayList<ArrayList<String>>>();// 按省分类和市分类的站点Id的三维数组

    private OptionsPickerView areaPicker;
    private TimePickerView monthPicker;
    private TimePickerView dayPicker;
    private OptionsPickerView dateTypePicker;
    /**
     * Filled once by loadWeeks. weekYears holds each distinct year, and weekLabels, weekDates and
     * weekNumbers are indexed [yearIndex][weekIndex] so that one weekPicker selection picks the
     * matching label, start date and week number.
     */
    private List<WeekBean> weekList = new ArrayList<WeekBean>();
    private ArrayList<String> weekYears = new ArrayList<String>();
    private ArrayList<ArrayList<String>> weekLabels = new ArrayList<ArrayList<String>>();
    private OptionsPickerView weekPicker;
    private ICSPopMenu stationTypeMenu;
    private ArrayList<StationBean> stationList = new ArrayList<StationBean>();
    private ArrayList<ArrayList<String>> weekDates = new ArrayList<ArrayList<String>>();

    private ArrayList<ArrayList<String>> weekNumbers = new ArrayList<ArrayList<String>>();

    private LoadingDialog loadingDialog;
    private String openId;
    /**
     * Holds the date-type row last chosen and is the value encodeTimeType sends. It changes as
     * soon as a type is picked, while timeTypeParam changes only when a date is then chosen.
     */
    private int dateType;  // 0 表示日期选择， 1 表示周日期选择， 2 表示月日期选择
    /**
     * Current time minus 86,400,000 ms (24 × 3600 × 1000, which fits in an int), used for the
     * first query's date.
     */
    private long yesterdayMillis;
    /**
     * Once set, these hold Base64 text rather than plain values. "All", "0" and dates are encoded
     * before they are stored here, and loadIndexData sends them as they are.
     */
    private String provinceParam;
    private String cityParam;
    private String timeTypeParam;   // 0 表示日期选择， 1 表示周日期选择， 2 表示月日期选择
    private String dateParam;
    private String stationTypeParam;  // 0 表示全部， 1 表示智能柜站点 ， 2 表示人工站点
    private PaiJianRankAdapter rankAdapter;
    private ArrayList<PaiJianIndexBean> rankList = new ArrayList<PaiJianIndexBean>();
    /**
     * Written by dateTypePicker's onStateChanged and read in its onDismiss to decide whether the
     * matching date picker opens next.
     */
    private boolean dateSelectEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_send_pieces_index);
        loadingDialog = new LoadingDialog(this);
        // An empty string when nothing is stored under "login_userinfo"; it is appended to the
        // station URL and sent as OpenId.
        openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");

        yesterdayMillis = System.currentTimeMillis() - 24 * 3600 * 1000;
        String yesterday = DateFormatter.formatDate(new Date(yesterdayMillis));
        // loadAreaXml must fill the static area lists before showAreaPicker can group stations.
        // initViews must run before bindListeners, which attaches to the views found there, and
        // before loadIndexData, whose callbacks use rankAdapter.
        loadAreaXml();
        initViews();
        bindListeners();
        // Both requests return asynchronously, so weekPicker can still be null and stationList
        // still empty when the user first opens a picker.
        loadWeeks();
        loadStations();
        dateType = 0; // 0 表示时间选择， 1 表示周时间选择， 2 表示月时间选择
        try {
            // Initial query: all provinces, all cities, day type "0", yesterday, all station
            // types. Base64.DEFAULT ends its output with a line break, which trim removes.
            provinceParam = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
            cityParam = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
            timeTypeParam = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT).trim();
            dateParam = Base64.encodeToString(yesterday.getBytes("UTF-8"), Base64.DEFAULT).trim();
            stationTypeParam = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The labels shown match the defaults just encoded.
        areaText.setText("全部");
        dateTypeText.setText("日数据");
        timeSelectText.setText(yesterday);
        loadIndexData();
    }

    /**
     * The handler holds the activity through a WeakReference, so delayed messages do not keep a
     * finished activity reachable. A message that arrives after the activity is gone is dropped.
     */
    private MyHandler mHandler = new MyHandler(this);
    private static class MyHandler extends Handler {
        private WeakReference<ManageReceivePiecesIndexActivity> mActivityReference;
        public MyHandler(ManageReceivePiecesIndexActivity activity) {
            this.mActivityReference = new WeakReference<ManageReceivePiecesIndexActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ManageReceivePiecesIndexActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
    /**
     * Codes: 1 empty result, 2 just close the dialog, 3 network error, 4 parse failure, 5 any
     * other server code, 6 session expired, which also restarts LoginActivity as a new task. Each
     * of these cases closes the loading dialog first, and any other code does nothing.
     */
    private void handleMessage(Message msg){
        switch (msg.what) {
            case 1:
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                Toast.makeText(ManageReceivePiecesIndexActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                break;
            case 3:
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                Toast.makeText(ManageReceivePiecesIndexActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                Toast.makeText(ManageReceivePiecesIndexActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                Toast.makeText(ManageReceivePiecesIndexActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                Toast.makeText(ManageReceivePiecesIndexActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                ActivityNavigator.startNewTaskActivity(ManageReceivePiecesIndexActivity.this, LoginActivity.class);
                break;
        }
    }

    /**
     * Rebuilds rankList from a JSON array whose elements each need string fields StationAccount,
     * Name and Index. The rank is the element's position plus one, so the server's order is the
     * ranking: the third element gets rank 3.
     */
    private void parseIndexJson(String data) {
        if (rankList.size() > 0) {
            rankList.clear();
        }
        try {
            JSONArray jsonArray = new JSONArray(data);
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String stationAccount = jsonObject.getString("StationAccount");
                String stationName = jsonObject.getString("Name");
                String index = jsonObject.getString("Index");
                PaiJianIndexBean indexBean = new PaiJianIndexBean(stationAccount, stationName, index, i + 1);
                rankList.add(indexBean);
            }
            // The adapter is told to redraw only after the whole array has parsed.
            rankAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent on success and on a JSON error alike, so the loading dialog opened by loadIndexData
        // closes either way.
        mHandler.sendEmptyMessageDelayed(2, 500);
    }

    /**
     * Fetches the user's stations with a GET to userStationUrl plus openId. With code "OK", data
     * of two characters or fewer, such as "[]", counts as no stations and sends message 1.
     * "A00003" sends the session-expired message 6, and any other code sends 5.
     */
    private void loadStations() {
        VolleyRequestManager.getString(ApiUrls.userStationUrl + openId, TAG, new StringRequestListener() {
            @Override
            public void requestSuccess(String response) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                String code = parsedResponse.getCode();
                String data = parsedResponse.getData();
                if ("OK".equals(code)) {
                    if (data.equals("") || data.length() <= 2) {
                        mHandler.sendEmptyMessageDelayed(1, 500);
                    } else {
                        parseStationJson(data);
                    }
                } else if ("A00003".equals(code)) {
                    mHandler.sendEmptyMessageDelayed(6, 500);
                } else {
                    mHandler.sendEmptyMessageDelayed(5, 500);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mHandler.sendEmptyMessageDelayed(3, 500);
            }

            // Fills stationList from each element's Account, City, Id, Name and Province.
            // showAreaPicker later matches Province and City against the ids read from area.xml.
            // Any exception, including a missing key, sends message 4; a successful parse sends no
            // message.
            private void parseStationJson(String data) {
                try {
                    if (stationList.size() > 0) {
                        stationList.clear();
                    }
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        String account = jsonObject.getString("Account");
                        String city = jsonObject.getString("City");
                        String createTime = jsonObject.getString("Id");
                        String name = jsonObject.getString("Name");
                        String province = jsonObject.getString("Province");
                        StationBean stationBean = new StationBean(account, city, "", createTime, name, province);
                        stationList.add(stationBean);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessageDelayed(4, 500);
                }
            }
        }, true);
    }

    /**
     * Unlike the other two requests, the raw response is parsed directly as a JSON array without
     * going through ResponseParser. Each element supplies Week, Year and Date.
     */
    private void loadWeeks() {
        VolleyRequestManager.getString(ApiUrls.dateUtilUrl, TAG, new StringRequestListener() {
            @Override
            public void requestSuccess(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = null;
                    for(int i = 0; i < jsonArray.length();i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        String week = jsonObject.optString("Week") == null ? "" : jsonObject.optString("Week");
                        String year = jsonObject.optString("Year") == null ? "" : jsonObject.optString("Year");
                        String date = jsonObject.optString("Date") == null ? "" : jsonObject.optString("Date");
                        WeekBean weekBean = new WeekBean(week, date, year);
                        weekList.add(weekBean);
                    }
                    // Collects distinct years in the order they first appear, which becomes the
                    // row order of the picker's first column.
                    for (int i = 0; i < weekList.size(); i++) {
                        if (!weekYears.contains(weekList.get(i).getYear())) {
                            String year = weekList.get(i).getYear();
                            weekYears.add(year);
                        }
                    }
                    // For each year, walks the whole week list and keeps that year's weeks in
                    // their original order. The three inner lists are filled together, so one
                    // index gives a week's label, start date and number.
                    for (int i = 0; i < weekYears.size(); i++) {
                        ArrayList<String> weekLabel = new ArrayList<>();
                        ArrayList<String> weekDate = new ArrayList<String>();
                        ArrayList<String> weekNumber = new ArrayList<String>();
                        for (int j = 0; j < weekList.size(); j++) {
                            if (weekYears.get(i).equals(weekList.get(j).getYear())) {
                                // The Date string is turned into millis. The end is 6 days later
                                // (518,400,000 ms, still within int range before being added to
                                // the long start), so the label spans seven days counting the
                                // start day, written as "第N周 start至end".
                                long startMilis = Long.valueOf(DateFormatter.parseDateToMillis(weekList.get(j).getDate()));
                                String startDate = DateFormatter.formatMonthDay(startMilis + "");
                                String endDate = DateFormatter.formatMonthDay(startMilis + 6 * 24 * 3600 * 1000 + "");
                                String showTxt = "第" + weekList.get(j).getWeek() + "周 " + startDate + "至" + endDate;
                                weekLabel.add(showTxt);
                                weekDate.add(weekList.get(j).getDate());
                                weekNumber.add(weekList.get(j).getWeek());
                            }
                        }
                        weekLabels.add(weekLabel);
                        weekDates.add(weekDate);
                        weekNumbers.add(weekNumber);
                    }
                    // weekPicker exists only after this response parses, which is why every caller
                    // checks it for null. Its select listener is attached later, by
                    // showDateTypePicker or onClick.
                    weekPicker = new OptionsPickerView(ManageReceivePiecesIndexActivity.this, 1);
                    weekPicker.setTitle("选择周数据");
                    weekPicker.setPicker(weekYears, weekLabels, null, true);
                    weekPicker.setCyclic(true, true, true);
                    weekPicker.setSelectOptions(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the loading dialog whether or not parsing succeeded.
                mHandler.sendEmptyMessageDelayed(2, 500);
            }

            @Override
            public void requestError(VolleyError error) {
                mHandler.sendEmptyMessageDelayed(3, 500);
            }

        }, false);
    }

    private void bindListeners() {
        areaSelectLayout.setOnClickListener(this);
        timeTypeSelectLayout.setOnClickListener(this);
        timeSelectLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        stationTypeText.setOnClickListener(this);
        // position indexes rankList directly, so after the rank header reverses the list, a tap
        // still opens the station shown in that row. The station's name and account go to
        // StationPiecesIndexDetailActivity as "name" and "code".
        rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("name", rankList.get(position).getStationName());
                intent.putExtra("code", rankList.get(position).getStationAccount());
                intent.setClass(ManageReceivePiecesIndexActivity.this, StationPiecesIndexDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        stationTypeText = (TextView) findViewById(R.id.tv_type);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("揽件指数");
        areaSelectLayout = (LinearLayout) findViewById(R.id.ll_area_select);
        timeTypeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_type_select);
        timeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_select);
        rankLayout = (LinearLayout) findViewById(R.id.ll_rank);
        areaText = (TextView) findViewById(R.id.tv_area);
        dateTypeText = (TextView) findViewById(R.id.tv_time_type);
        timeSelectText = (TextView) findViewById(R.id.tv_time_select);
        rankListView = (ListView) findViewById(R.id.lv_paijian_rank);
        // The adapter is built on rankList, which parseIndexJson, loadIndexData and the rank
        // header change in place before calling notifyDataSetChanged.
        rankAdapter = new PaiJianRankAdapter(rankList, this, 1);
        rankListView.setAdapter(rankAdapter);

        // The month and day pickers start at the current time, don't wrap around and can be
        // cancelled. Their select listeners are attached only when a date type is chosen or the
        // time row is tapped.
        monthPicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH);
        monthPicker.setTime(new Date(System.currentTimeMillis()));
        monthPicker.setTime(new Date());
        monthPicker.setCyclic(false);
        monthPicker.setCancelable(true);

        dayPicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        dayPicker.setTime(new Date(System.currentTimeMillis()));
        dayPicker.setTime(new Date());
        dayPicker.setCyclic(false);
        dayPicker.setCancelable(true);

        // The item order here must match the positions 0, 1 and 2 that onItemClick maps to station
        // type codes.
        stationTypeMenu = new ICSPopMenu(this);
        stationTypeMenu.setOnItemClickListener(this);
        String[] names = new String[]{"全部", "智能柜站点", "人工站点"};
        stationTypeMenu.setItems(names);
    }

    /**
     * Builds a new date-type picker on each call, and it always preselects the first row ("日数据")
     * whatever dateType currently is.
     */
    private void showDateTypePicker() {
        final ArrayList<String> dateTypes = new ArrayList<String>();
        dateTypes.add("日数据");
        dateTypes.add("周数据");
        dateTypes.add("月数据");


        dateTypePicker = new OptionsPickerView(this);
        dateTypePicker.setTitle("选择日期类型");
        dateTypePicker.setPicker(dateTypes, null, null, true);
        dateTypePicker.setCyclic(false, false, false);
        dateTypePicker.setSelectOptions(0, 0, 0);
        dateTypePicker.show();
        // onStateChanged records whether the follow-up date picker may open. onDismiss then shows
        // the day, week or month picker matching the dateType stored by onOptionsSelect; the null
        // checks cover a weekPicker that loadWeeks has not built yet.
        dateTypePicker.setPickerStateListener(new PickerStateListener() {
            @Override
            public void onDismiss(Object o) {
                if (dateSelectEnabled) {
                    if (dateType == 0) {
                        if (dayPicker != null) {
                            dayPicker.show();
                        }
                    } else if (1 == dateType) {
                        if (weekPicker != null) {
                            weekPicker.show();
                        }
                    } else if (2 == dateType) {
                        if (monthPicker != null) {
                            monthPicker.show();
                        }
                    }
                }
            }

            @Override
            public void onStateChanged(boolean enabled) {
                dateSelectEnabled = enabled;
            }
        });
        // Choosing a type only updates the label and dateType and attaches a listener to the
        // matching picker; it does not reload. encodeTimeType runs inside that listener, so
        // timeTypeParam and dateParam change together and the query never pairs a new type with an
        // old date.
        dateTypePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                dateTypeText.setText(dateTypes.get(options1));
                dateType = options1;
                if (1 == options1) {
                    // With no braces, the null check guards only this call, so a null weekPicker
                    // leaves no listener set.
                    if (weekPicker != null)
                    weekPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            encodeTimeType();
                            // dateParam becomes the chosen week's start date from weekDates, while
                            // the text shows the year and week number. For example, year row Y and
                            // a week numbered N display as "Y年第N周".
                            dateParam = weekDates.get(options1).get(option2);
                            String tempMonthString = weekYears.get(options1) + "年第" + weekNumbers.get(options1).get(option2) + "周";
                            timeSelectText.setText(tempMonthString);
                            try {
                                dateParam = Base64.encodeToString(dateParam.getBytes("UTF-8"), Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            loadIndexData();
                        }
                    });
                } else if (options1 == 0) {
                    // The formatted day string is both shown and, after encoding, sent as the
                    // query date.
                    dayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            encodeTimeType();
                            dateParam = DateFormatter.formatDate(date);
                            timeSelectText.setText(dateParam);
                            try {
                                dateParam = Base64.encodeToString(dateParam.getBytes("UTF-8"), Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            loadIndexData();
                        }
                    });
                } else if (2 == options1) {
                    // For months the date is reduced to a year-month string before being shown and
                    // encoded.
                    monthPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            encodeTimeType();
                            dateParam = DateFormatter.formatYearMonth(date);
                            timeSelectText.setText(dateParam);
                            try {
                                dateParam = Base64.encodeToString(dateParam.getBytes("UTF-8"), Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            loadIndexData();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the loading dialog unless it is already showing. The dialog is closed only by a
     * handler message from this request's callbacks or by parseIndexJson.
     */
    private void loadIndexData() {
        if (!loadingDialog.isShowing()) loadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("OpenId", openId);
        params.put("ProvinceId", provinceParam);
        params.put("CityId", cityParam);
        params.put("TimeType", timeTypeParam);
        params.put("Date", dateParam);
        params.put("StationTpye", stationTypeParam);
        VolleyRequestManager.postString(ApiUrls.areaLanJianUrl, TAG, true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String response) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                String code = parsedResponse.getCode();
                String data = parsedResponse.getData();
                // An empty "OK" result clears rankList and redraws, so the previous filter's
                // ranking does not stay on screen under the "no data" toast.
                if ("OK".equals(code)) {
                    if (data.equals("") || data.length() <= 2) {
                        rankList.clear();
                        rankAdapter.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(1, 500);
                    } else {
                        parseIndexJson(data);
                    }
                } else if ("A00003".equals(code)) {
                    mHandler.sendEmptyMessageDelayed(6, 500);
                } else {
                    mHandler.sendEmptyMessageDelayed(5, 500);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mHandler.sendEmptyMessageDelayed(3, 500);
            }
        });
    }

    /**
     * The static picker lists are cleared first, so opening the picker again does not append a
     * second copy of every area.
     */
    private void showAreaPicker() {
        if(pickerProvinceNames.size() > 0){
            pickerProvinceNames.clear();
            pickerProvinceIds.clear();
        }
        if (pickerCityNames.size() > 0) {
            pickerCityNames.clear();
            pickerCityIds.clear();
        }

        if (pickerCityStationNames.size() > 0) {
            pickerCityStationNames.clear();
            pickerCityStationAccounts.clear();
        }
        // Groups stations by province and then by city, in the order they first appear, so the
        // picker shows only areas that have at least one station. Relies on loadAreaXml having
        // filled provinceIds and cityIdsByProvince. A station whose Province or City value is not
        // an id listed in area.xml is left out.
        for (int i = 0; i < stationList.size(); i++) {
            int provinceIndex = provinceIds.indexOf(stationList.get(i).getProvince());
            if (provinceIndex < 0 || cityIdsByProvince.get(provinceIndex).indexOf(stationList.get(i).getCity()) < 0) {
                continue;
            }
            // First station seen in this province: a new city list and a new station list are
            // started, holding this station's city and this station.
            if (!pickerProvinceNames.contains(provinceNames.get(provinceIndex))) {
                pickerProvinceNames.add(provinceNames.get(provinceIndex));
                pickerProvinceIds.add(provinceIds.get(provinceIndex));
                // 构建城市数据
                ArrayList<String> cityNames = new ArrayList<String>();
                ArrayList<String> cityIds = new ArrayList<String>();
                ArrayList<ArrayList<String>> stationNames = new ArrayList<ArrayList<String>>();
                ArrayList<ArrayList<String>> stationIds = new ArrayList<ArrayList<String>>();
                int cityIndex = cityIdsByProvince.get(provinceIndex).indexOf(stationList.get(i).getCity());
                cityIds.add(cityIdsByProvince.get(provinceIndex).get(cityIndex));
                cityNames.add(cityNamesByProvince.get(provinceIndex).get(cityIndex));
                pickerCityNames.add(cityNames);
                pickerCityIds.add(cityIds);
                // 构建站点数据
                ArrayList<String> stations = new ArrayList<String>();
                ArrayList<String> stationAccounts = new ArrayList<String>();
                stations.add(stationList.get(i).getName());
                stationAccounts.add(stationList.get(i).getAccount());
                stationNames.add(stations);
                stationIds.add(stationAccounts);
                pickerCityStationNames.add(stationNames);
                pickerCityStationAccounts.add(stationIds);
            } else {
                // Province already present: the station's city is added if it is new, otherwise
                // the station joins that city's list. Both cases find the province and city by
                // name in the picker lists.
                int currentProvinceIndex = pickerProvinceNames.indexOf(provinceNames.get(provinceIndex));
                int indexTemp = cityIdsByProvince.get(provinceIndex).indexOf(stationList.get(i).getCity());
                if (!pickerCityNames.get(currentProvinceIndex).contains(cityNamesByProvince.get(provinceIndex).get(indexTemp))) {
                    pickerCityNames.get(currentProvinceIndex).add(cityNamesByProvince.get(provinceIndex).get(indexTemp));
                    pickerCityIds.get(currentProvinceIndex).add(cityIdsByProvince.get(provinceIndex).get(indexTemp));
                    ArrayList<String> stationNames = new ArrayList<String>();   // 站点名称列表
                    ArrayList<String> stationIds = new ArrayList<String>();     // 站点ID列表
                    stationNames.add(stationList.get(i).getName());
                    stationIds.add(stationList.get(i).getAccount());
                    pickerCityStationNames.get(currentProvinceIndex).add(stationNames);
                    pickerCityStationAccounts.get(currentProvinceIndex).add(stationIds);
                } else {
                    int currentCityIndex = cityIdsByProvince.get(provinceIndex).indexOf(stationList.get(i).getCity());
                    int cityIndextemp = pickerCityNames.get(currentProvinceIndex).indexOf(cityNamesByProvince.get(provinceIndex).get(currentCityIndex));
                    pickerCityStationNames.get(currentProvinceIndex).get(cityIndextemp).add(stationList.get(i).getName());
                    pickerCityStationAccounts.get(currentProvinceIndex).get(cityIndextemp).add(stationList.get(i).getAccount());
                }
            }
        }
        // Adds the "全部" entries. For example, stations A (P1, C1), B (P1, C2) and C (P1, C1) give
        // provinces [全部, P1] and cities [[全部], [全部, C1, C2]], with station lists [[[全部]], [[全部],
        // [全部, A, C], [全部, B]]].
        pickerProvinceNames.add(0, "全部");
        pickerProvinceIds.add(0, "All");
        ArrayList<String> cityNames = new ArrayList<String>();
        ArrayList<String> cityIds = new ArrayList<String>();
        cityNames.add("全部");
        cityIds.add("All");
        pickerCityIds.add(0, cityIds);
        pickerCityNames.add(0, cityNames);

        ArrayList<ArrayList<String>> allStationNameList = new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<String>> allStationIdList = new ArrayList<ArrayList<String>>();
        ArrayList<String> allStationName = new ArrayList<String>();
        ArrayList<String> allStationId = new ArrayList<String>();
        allStationName.add("全部");
        allStationId.add("All");
        allStationNameList.add(allStationName);
        allStationIdList.add(allStationId);
        pickerCityStationNames.add(0, allStationNameList);
        pickerCityStationAccounts.add(0, allStationIdList);

        // Starts at 1 because index 0 is the all-provinces entry built just above. This gives each
        // real province a leading "全部" city with its own one-item station list.
        for (int i = 1; i < pickerProvinceNames.size(); i++) {
            pickerCityNames.get(i).add(0, "全部");
            pickerCityIds.get(i).add(0, "All");
            ArrayList<String> stationNames = new ArrayList<String>();   // 站点名称列表
            ArrayList<String> stationIds = new ArrayList<String>();     // 站点ID列表
            stationNames.add("全部");
            stationIds.add("All");
            pickerCityStationNames.get(i).add(0, stationNames);
            pickerCityStationAccounts.get(i).add(0, stationIds);
        }
        // j starts at 1 because city 0 of each province is the "全部" list just inserted, which
        // already holds "全部" and would otherwise get a second copy.
        for (int i = 1; i < pickerCityNames.size(); i++) {
            for (int j = 1; j < pickerCityNames.get(i).size(); j++) {
                pickerCityStationNames.get(i).get(j).add(0, "全部");
                pickerCityStationAccounts.get(i).get(j).add(0, "All");
            }
        }

        // The picker gets only the province and city levels, with the third level null, and opens
        // on the first row each time.
        areaPicker = new OptionsPickerView(this);
        areaPicker.setTitle("选择城市");
        areaPicker.setPicker(pickerProvinceNames, pickerCityNames, null, true);
        areaPicker.setCyclic(false, false, false);
        areaPicker.setSelectOptions(0, 0, 0);
        areaPicker.show();
        areaPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Three cases. Row (0, 0) sets province and city to "All". Row (k, 0) sets
                // province k's id and city "All". Row (k, j) sets both ids and shows the city
                // name. The chosen values are then encoded and the index is reloaded.
                if("全部".equals(pickerProvinceNames.get(options1))){
                    areaText.setText(pickerProvinceNames.get(options1));
                    provinceParam = "All";
                    cityParam = "All";
                }else if("全部".equals(pickerCityNames.get(options1).get(option2))){
                    areaText.setText(pickerProvinceNames.get(options1));
                    provinceParam = pickerProvinceIds.get(options1);
                    cityParam = "All";
                }else{
                    areaText.setText(pickerCityNames.get(options1).get(option2));
                    cityParam = pickerCityIds.get(options1).get(option2);
                    provinceParam = pickerProvinceIds.get(options1);
                }
                try {
                    provinceParam = Base64.encodeToString(provinceParam.getBytes("UTF-8"), Base64.DEFAULT).trim();
                    cityParam = Base64.encodeToString(cityParam.getBytes("UTF-8"), Base64.DEFAULT).trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                loadIndexData();
            }
        });

    }

    /**
     * Parses the area.xml asset with a SAX parser and RegionXmlHandler, then copies the provinces
     * and their cities into the static parallel lists. Any failure, from opening the asset to
     * building the lists, is caught and printed.
     */
    protected void loadAreaXml() {
        AssetManager assetManager = getAssets();
        try {
            InputStream inputStream = assetManager.open("area.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            RegionXmlHandler handler = new RegionXmlHandler();
            parser.parse(inputStream, handler);
            inputStream.close();
            List<ProvinceModel> provinceList = handler.getProvinces();
            if (provinceList != null && !provinceList.isEmpty()) {
                // The defaults come from the first province and that province's first city, when
                // present.
                selectedProvinceName = provinceList.get(0).getName();
                selectedProvinceId = provinceList.get(0).getId();
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    selectedCityName = cityList.get(0).getName();
                    selectedCityId = cityList.get(0).getId();
                }
            }
            // Fresh lists are assigned rather than cleared, so anything built by an earlier
            // instance is replaced.
            provinceNames = new ArrayList<String>();
            provinceIds = new ArrayList<String>();
            cityNamesByProvince = new ArrayList<ArrayList<String>>();
            cityIdsByProvince = new ArrayList<ArrayList<String>>();
            for (int i = 0; i < provinceList.size(); i++) {
                provinceNames.add(provinceList.get(i).getName());
                provinceIds.add(provinceList.get(i).getId());
            }
            for (int i = 0; i < provinceList.size(); i++) {
                List<CityModel> cityModels = provinceList.get(i).getCityList();
                ArrayList<String> cityNames = new ArrayList<String>();   // 每个省的城市名称列表
                ArrayList<String> cityIds = new ArrayList<String>();     // 每个省的城市ID列表
                for (int j = 0; j < cityModels.size(); j++) {
                    cityNames.add(cityModels.get(j).getName());
                    cityIds.add(cityModels.get(j).getId());
                }
                cityNamesByProvince.add(cityNames);
                cityIdsByProvince.add(cityIds);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns dateType 0, 1 or 2 into the TimeType field through FormatUtils.encodeBase64, unlike
     * the other fields, which use Base64.encodeToString with trim.
     */
    private void encodeTimeType() {
        timeTypeParam = FormatUtils.encodeBase64(String.valueOf(dateType));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_area_select:
                showAreaPicker();
                break;
            case R.id.ll_time_type_select:
                showDateTypePicker();
                break;
            // Opens the picker for the current dateType and attaches the same select handling that
            // showDateTypePicker attaches. Each selection re-encodes the time type and date and
            // reloads.
            case R.id.ll_time_select:
                if (1 == dateType) { // 周时间选择
                    if (weekPicker != null) {
                        weekPicker.show();
                        weekPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {
                                encodeTimeType();

                                dateParam = weekDates.get(options1).get(option2);
                                String tempMonthString = weekYears.get(options1) + "年第" + weekNumbers.get(options1).get(option2) + "周";
                                timeSelectText.setText(tempMonthString);
                                try {
                                    dateParam = Base64.encodeToString(dateParam.getBytes("UTF-8"), Base64.DEFAULT).trim();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                loadIndexData();
                            }

                        });
                    }
                } else if (dateType == 0) { // 日期选择
                    if (dayPicker != null) {
                        dayPicker.show();
                        dayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date) {
                                encodeTimeType();
                                dateParam = DateFormatter.formatDate(date);
                                timeSelectText.setText(dateParam);
                                try {
                                    dateParam = Base64.encodeToString(dateParam.getBytes("UTF-8"), Base64.DEFAULT).trim();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                loadIndexData();
                            }
                        });
                    }
                } else if (2 == dateType) {// 月时间选择
                    if (monthPicker != null) {
                        monthPicker.show();

                        monthPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date) {
                                encodeTimeType();
                                dateParam = DateFormatter.formatYearMonth(date);
                                timeSelectText.setText(dateParam);
                                try {
                                    dateParam = Base64.encodeToString(dateParam.getBytes("UTF-8"), Base64.DEFAULT).trim();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                loadIndexData();
                            }
                        });
                    }
                }
                break;
            case R.id.ll_rank:
                // Reverses the displayed order in place. Each bean keeps the rank number it got in
                // parseIndexJson, so ranks stay with their stations, and the next loadIndexData
                // restores the server's order.
                Collections.reverse(rankList);
                rankAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_type:
                stationTypeMenu.show(stationTypeText);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Menu positions 0, 1 and 2 map to station type codes "0" all, "1" smart-locker stations
        // and "2" staffed stations. The index reloads after any tap, even when the type is
        // unchanged.
        if(position == 0){
            stationTypeText.setText("全部");
            try {
                stationTypeParam = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT).trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if(position == 1){
            stationTypeText.setText("智能柜站点");
            try {
                stationTypeParam = Base64.encodeToString("1".getBytes("UTF-8"), Base64.DEFAULT).trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if(position == 2){
            stationTypeText.setText("人工站点");
            try {
                stationTypeParam = Base64.encodeToString("2".getBytes("UTF-8"), Base64.DEFAULT).trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        loadIndexData();
    }
}
