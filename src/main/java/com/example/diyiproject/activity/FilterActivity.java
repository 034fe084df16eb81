/*
 * Lets the user choose filter criteria and returns them to the calling screen: a date range, a
 * device type fetched from the server, an order status, and a station narrowed by province and
 * city. On start it loads the province and city tree from the area.xml asset into static parallel
 * lists and requests the device list over Volley. It also reads the station list saved in shared
 * preferences and finishes at once if none was saved. Tapping a field opens a picker, whose
 * listener writes the choice both into the field's text and into a selection field. Tapping the
 * title bar checks the range and hands the selections back through setResult.
 */
package com.example.diyiproject.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.bean.CityModel;
import com.example.diyiproject.bean.ProvinceModel;
import com.example.diyiproject.bean.StationDt;
import com.example.diyiproject.bean.SupporeDevice;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.region.RegionXmlHandler;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.ui.JsonUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FilterActivity extends BaseActivity {
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_title_add)
    TextView tvTitleAdd;
    @Bind(R.id.re_title)
    RelativeLayout reTitle;
    @Bind(R.id.tv_station)
    TextView tvStation;
    @Bind(R.id.tv_start_time)
    TextView tvStartTime;
    @Bind(R.id.tv_end_time)
    TextView tvEndTime;
    @Bind(R.id.tv_issue_type)
    TextView tvIssueType;
    @Bind(R.id.tv_status)
    TextView tvStatus;
    /**
     * Bounds of the date range in epoch milliseconds. The text fields show them formatted, and the
     * submitted result carries that text rather than these numbers.
     */
    private long startTime;
    private long endTime;
    // 时间选择器
    private TimePickerView timePicker;
    // 基本选项器
    private OptionsPickerView<String> optionsPicker;
    private List<SupporeDevice> deviceList;
    private List<StationDt> stationDtList;
    /**
     * Working copy of the saved stations that the station picker groups. It is filled once, in
     * initData.
     */
    private List<StationDt> stations = new ArrayList<>();
    private int selectedDeviceId;
    /**
     * Status filter stored as the status picker index minus 2. Index 0 ("全部") gives -2, index 1
     * gives -1 and index 2 gives 0, so the default -2 matches the "全部" shown at start.
     */
    private int selectedRealState = -2;
    private LoadingDialog loadingDialog;
    private OptionsPickerView stationPicker;
    /**
     * Picker columns that showStationPicker builds: province names and ids, and for each picker
     * province its city names and ids. Because they are static, all instances share them, and they
     * are cleared at the start of each build.
     */
    protected  static ArrayList<String> pickerProvinceNames = new ArrayList<String>();
    protected static ArrayList<String> pickerProvinceIds = new ArrayList<String>();
    static ArrayList<ArrayList<String>> pickerCityNames = new ArrayList<ArrayList<String>>();
    static ArrayList<ArrayList<String>> pickerCityIds = new ArrayList<ArrayList<String>>();

/**
 * Full area lists filled by enableSystemBarBackground from area.xml. Entry i of cityNames and
 * cityIds holds the cities of province i, so a province's position in provinceIds also indexes its
 * cities.
 */
protected static ArrayList<String> provinceNames;
   protected static ArrayList<String> provinceIds;
   static ArrayList<ArrayList<String>> cityNames;
    static ArrayList<ArrayList<String>> cityIds;
    /**
     * Third picker column: for each picker province and each of its cities, the list of station
     * names. pickerStationAccounts mirrors it, holding each station's account at the same indices.
     */
    ArrayList<ArrayList<ArrayList<String>>> pickerStationNames=new ArrayList<>();
    ArrayList<ArrayList<ArrayList<String>>> pickerStationAccounts=new ArrayList<>();
    private String selectedStationName;
    private String selectedStationAccount;
    /**
     * Set to 1 when a single station is chosen and to 0 when the "全部" entry of any level is
     * chosen.
     */
    private int stationLevel=0;
    protected String defaultProvinceName;
    protected String defaultProvinceId;
    protected String defaultCityName;
    protected String defaultCityId;
    protected Map<String, String[]> provinceCities = new HashMap<String, String[]>();
    protected Map<String, String[]> cityStations = new HashMap<String, String[]>();
    protected Map<String, String[]> stationAreas = new HashMap<String, String[]>();
    protected Map<String, String> stringMap = new HashMap<>();
   

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter;
    }

    @Override
    protected void initViews() {
        tvTitleAdd.setText("完成");
        // Start and end begin at the same moment, so the first range shows one date at both ends.
        endTime = System.currentTimeMillis();
        startTime = endTime;
        tvStartTime.setText(DateFormatter.formatDateFromMillis(startTime + ""));
        tvEndTime.setText(DateFormatter.formatDateFromMillis(endTime + ""));
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void initData() {
        // The area tree is read first because the station picker looks up each station's province
        // and city in the lists built here.
        enableSystemBarBackground();
        // The request is asynchronous, so the device field is filled later, by its callback.
        loadDeviceList();
        statusNames.add("全部");
        statusNames.add("已关闭");
        statusNames.add("待接单");
        statusNames.add("已接单");
        statusNames.add("待评价");
        statusNames.add("已完成");
        tvStatus.setText(statusNames.get(0));
        // The station list is JSON saved earlier under "station_dt". Without it there is nothing
        // to filter by, so the screen shows a toast and closes.
        String station = SharedPrefsHelper.getString2(context, "station_dt", "");
        if (TextUtils.isEmpty(station)) {
            showToast("无法获取站点信息");
            finish();
        } else {
            stationDtList = JsonUtils.parseList(station, StationDt.class);
            stations.addAll(stationDtList);
            tvStation.setText("全部");
        }
    }

    /**
     * Parses area.xml with SAX through RegionXmlHandler and remembers the first province and its
     * first city as defaults. It then rebuilds the four static area lists in province order. Any
     * exception or error is printed and swallowed, leaving the lists as far as the build had got.
     */
    protected void enableSystemBarBackground() {
        // Reads the provinces and their cities from assets/area.xml
        AssetManager assetManager = getAssets();
        try {
            InputStream inputStream = assetManager.open("area.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            RegionXmlHandler xmlHandler = new RegionXmlHandler();
            sp.parse(inputStream, xmlHandler);
            inputStream.close();

            List<ProvinceModel> provinceModelList = xmlHandler.getProvinces();
            if (provinceModelList != null && !provinceModelList.isEmpty()) {
                defaultProvinceName = provinceModelList.get(0).getName();
                defaultProvinceId=provinceModelList.get(0).getId();
                List<CityModel> cityList = provinceModelList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    defaultCityName = cityList.get(0).getName();
                    defaultCityId=cityList.get(0).getId();
                }
            }

            provinceNames=new ArrayList<>();
            provinceIds=new ArrayList<>();
            cityNames=new ArrayList<>();
            cityIds=new ArrayList<>();
            for(int i=0;i<provinceModelList.size();i++){
                provinceNames.add(provinceModelList.get(i).getName());
                provinceIds.add(provinceModelList.get(i).getId());
            }

            // The second pass builds one name list and one id list per province and appends them
            // in the same order as provinceIds, which keeps the indices of all four lists aligned.
            for(int i=0;i<provinceModelList.size();i++){
                List<CityModel> cityList = provinceModelList.get(i).getCityList();
                ArrayList<String>names=new ArrayList<>();
                ArrayList<String> ids=new ArrayList<>();

                for(int j=0;j<cityList.size();j++){
                    names.add(cityList.get(j).getName());
                    ids.add(cityList.get(j).getId());
                }
                cityNames.add(names);
                cityIds.add(ids);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
    /**
     * Posts the user's OpenId to the device-list endpoint, with the loading dialog shown until
     * either callback ends. On an "OK" response with data, each device name is added to
     * deviceNames in server order and the first device is preselected. Empty data ("" or "[]") and
     * non-OK codes only show a toast.
     */
    private void loadDeviceList() {
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        VolleyRequestManager.postString(ApiUrls.SUPPORT_DEVICE_LIST, getClass().getSimpleName(), true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String result) {
              
                ParsedResponse response = ResponseParser.parseMessage(result);
                if ("OK".equals(response.getCode())) {
                    if ("".equals(response.getData()) || "[]".equals(response.getData())) {
                        showToast("无法获取站点信息");
                    } else {
                        deviceList = JsonUtils.parseList(response.getData(), SupporeDevice.class);
                        for (SupporeDevice device : deviceList) {
                            deviceNames.add(device.getName());
                        }
                        // Preselects the first device, so a result submitted without opening the
                        // device picker still carries a device id.
                        tvIssueType.setText(deviceList.get(0).getName());
                        selectedDeviceId = deviceList.get(0).getId();
                    }
                } else {
                    showToast("服务器故障");
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                Toast.makeText(context, "网络错误，请检查网络", Toast.LENGTH_LONG).show();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reuses one TimePickerView for both ends of the range. Its date is set only when it is first
     * created, from whichever field opened it. The listener is replaced on every call, so the
     * captured view is always the field just tapped.
     */
    private void showTimePicker(final TextView view) {
        if (timePicker == null) {
            timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
            timePicker.setCyclic(false);
            timePicker.setCancelable(true);
            timePicker.setTime(new Date(view.getId() == R.id.tv_start_time ? startTime : endTime));
        }
        timePicker.show();
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // the selected range is limited to 30 days
                if (view.getId() == R.id.tv_start_time) {
                    startTime = date.getTime();
                    tvStartTime.setText(DateFormatter.formatDateFromMillis(startTime + ""));
                    // 2592000000 ms is 30 × 86,400,000 ms, that is 30 days. If the start is moved
                    // to 40 days before the end, the end is pulled to start + 30 days. Only a span
                    // longer than 30 days is clipped; a start later than the end is left for the
                    // submit check.
                    if (endTime - startTime > 2592000000L) {
                        endTime = startTime + 2592000000L;
                        tvEndTime.setText(DateFormatter.formatDateFromMillis(endTime + ""));
                    }
                } else {
                    endTime = date.getTime();
                    tvEndTime.setText(DateFormatter.formatDateFromMillis(endTime + ""));
                    // The same clip from the other side: an end set 40 days after the start drags
                    // the start up to end − 30 days.
                    if (endTime - startTime > 2592000000L) {
                        startTime = endTime - 2592000000L;
                        tvStartTime.setText(DateFormatter.formatDateFromMillis(startTime + ""));
                    }
                }
            }
        });
    }

    /**
     * One picker serves both the status field and the device field. The item list is set again on
     * every call, and the listener is rebound so it writes into the tapped view using the same
     * list the picker shows.
     */
    private void showOptionsPicker(final TextView view, final ArrayList<String> items) {
        if (optionsPicker == null) {
            optionsPicker = new OptionsPickerView<String>(this);
            optionsPicker.setCyclic(true);
        }
        optionsPicker.setPicker(items);
        optionsPicker.setCancelable(false);
        optionsPicker.show();
        optionsPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                view.setText(items.get(options1));
                switch (view.getId()) {
                    case R.id.tv_status:
                        selectedRealState = options1 - 2;
                        break;
                    case R.id.tv_issue_type:
                        // The device picker's items are deviceNames, built in deviceList order, so
                        // the picked index maps straight to a device.
                        selectedDeviceId = deviceList.get(options1).getId();
                        break;
                }
            }
        });
    }
  /**
   * Account of the chosen station, or "All" when the "全部" entry of any level is chosen. It is sent
   * back as selectedAccount.
   */
  private String selectedAccount= "All";

    /**
     * Rebuilds the three-column province, city and station picker from stations each time it
     * opens. It then inserts "全部" entries so that index 0 at every level means no narrowing. The
     * listener turns the three picked indices into a province id, a city id and an account, each
     * of which is "All" when a whole level is chosen.
     */
    private void showStationPicker(final TextView view) {

        // The shared lists are cleared first; otherwise every repeated open would append the same
        // provinces again.
        if (pickerProvinceNames.size()>0){
            pickerProvinceNames.clear();
            pickerProvinceIds.clear();
        }
        if (pickerCityNames.size()>0){
            pickerCityNames.clear();
            pickerCityIds.clear();
        }
        if (pickerStationNames.size()>0){
            pickerStationNames.clear();
            pickerStationAccounts.clear();
        }


        // Groups stations by province, then by city, in order of first appearance. There are three
        // cases: a new province gets one city holding one station, a new city in a known province
        // is appended, and otherwise the station is appended to its city's list. A station whose
        // province or city id is not in the area lists is left out.
        for(int i=0;i<stations.size();i++) {
            // provinceIds and cityIds run parallel to the name lists, so the same indices give the
            // display names used below.
            int indexProvinceId = provinceIds.indexOf(stations.get(i).getProvince());
            if (indexProvinceId < 0 || cityIds.get(indexProvinceId).indexOf(stations.get(i).getCity()) < 0) {
                continue;
            }
            if (!pickerProvinceNames.contains(provinceNames.get(indexProvinceId))){
                pickerProvinceNames.add(provinceNames.get(indexProvinceId));
                pickerProvinceIds.add(provinceIds.get(indexProvinceId));
                ArrayList<String> subCityName=new ArrayList<>();
                ArrayList<String> subCityIds=new ArrayList<>();
                ArrayList<ArrayList<String>> subStationName=new ArrayList<>();
                ArrayList<ArrayList<String>> subStationAccount=new ArrayList<>();
                int indexCityId=cityIds.get(indexProvinceId).indexOf(stations.get(i).getCity());
                subCityIds.add(cityIds.get(indexProvinceId).get(indexCityId));
                subCityName.add(cityNames.get(indexProvinceId).get(indexCityId));
                pickerCityNames.add(subCityName);
                pickerCityIds.add(subCityIds);

                ArrayList<String> subSubStationName=new ArrayList<>();
                ArrayList<String> subSubStationAccount=new ArrayList<>();
                subSubStationName.add(stations.get(i).getName());
                subSubStationAccount.add(stations.get(i).getAccount());
                subStationName.add(subSubStationName);
                subStationAccount.add(subSubStationAccount);
                pickerStationNames.add(subStationName);
                pickerStationAccounts.add(subStationAccount);
            }else {
                // The picker province is found by name, so picker indices follow the order in
                // which stations first appear, not the order of area.xml.
                int indexPickerProvinceId=pickerProvinceNames.indexOf(provinceNames.get(indexProvinceId));
                int indexCityId=cityIds.get(indexProvinceId).indexOf(stations.get(i).getCity());
                if (!pickerCityNames.get(indexPickerProvinceId).contains(cityNames.get(indexProvinceId).get(indexCityId)) ){
                    pickerCityNames.get(indexPickerProvinceId).add(cityNames.get(indexProvinceId).get(indexCityId));
                    pickerCityIds.get(indexPickerProvinceId).add(cityIds.get(indexProvinceId).get(indexCityId));
                    ArrayList<String> subStationName=new ArrayList<>();
                    ArrayList<String> subStationAccount=new ArrayList<>();
                    subStationName.add(stations.get(i).getName());
                    subStationAccount.add(stations.get(i).getAccount());
                    pickerStationNames.get(indexPickerProvinceId).add(subStationName);
                    pickerStationAccounts.get(indexPickerProvinceId).add(subStationAccount);
                }else{
                    int indexStationCityIndexId=cityIds.get(indexProvinceId).indexOf(stations.get(i).getCity());
                    int indexPickerStationCityIndexId=pickerCityNames.get(indexPickerProvinceId).indexOf(cityNames.get(indexProvinceId).get(indexStationCityIndexId));
                    pickerStationNames.get(indexPickerProvinceId).get(indexPickerStationCityIndexId).add(stations.get(i).getName());
                    pickerStationAccounts.get(indexPickerProvinceId).get(indexPickerStationCityIndexId).add(stations.get(i).getAccount());
                }
            }

        }

        // Prepends an "All" province whose only city and only station are also "All". This shifts
        // every built province up by one, which is why the loops below start at 1.
        pickerProvinceNames.add(0,"全部");
        pickerProvinceIds.add(0,"All");
        ArrayList<String>subCityName=new ArrayList<>();
        ArrayList<String>subCityIds=new ArrayList<>();
        subCityName.add("全部");
        subCityIds.add("All");
        pickerCityIds.add(0,subCityIds);
        pickerCityNames.add(0,subCityName);

        ArrayList<ArrayList<String>> subStationName=new ArrayList<>();
        ArrayList<ArrayList<String>> subStationAccount=new ArrayList<>();
        ArrayList<String> subSubStationName=new ArrayList<>();
        ArrayList<String> subSubStationAccount=new ArrayList<>();
        subSubStationName.add("全部");
        subSubStationAccount.add("All");
        subStationName.add(subSubStationName);
        subStationAccount.add(subSubStationAccount);
        pickerStationNames.add(0,subStationName);
        pickerStationAccounts.add(0,subStationAccount);


       // Each real province gets a leading "All" city holding a single "All" station, which keeps
       // pickerCityNames.get(i) and pickerStationNames.get(i) the same length.
       for(int i=1;i<pickerProvinceNames.size();i++) {
            pickerCityNames.get(i).add(0, "全部");
           pickerCityIds.get(i).add(0, "All");
           ArrayList<String> subSubStationName1=new ArrayList<>();
           ArrayList<String>subSubStationAccount1 =new ArrayList<>();
           subSubStationName1.add("全部");
           subSubStationAccount1.add("All");
           pickerStationNames.get(i).add(0,subSubStationName1);
           pickerStationAccounts.get(i).add(0,subSubStationAccount1);
       }
       // Each real city (j starts at 1, past the "All" city just added) gets an "All" station at
       // the front. Example: province P with city A holding s1 and s2 ends with cities [全部, A] and
       // stations [[全部], [全部, s1, s2]].
       for (int i=1;i<pickerCityNames.size();i++){
           for (int j=1;j<pickerCityNames.get(i).size();j++){
               pickerStationNames.get(i).get(j).add(0,"全部");
               pickerStationAccounts.get(i).get(j).add(0,"All");
           }
       }

        // A new picker is built on each open and starts at 0,0,0, the all-"All" entry, so the
        // earlier choice is not restored.
        stationPicker = new OptionsPickerView<>(this);
        stationPicker.setTitle("选择城市");
        stationPicker.setPicker(pickerProvinceNames,pickerCityNames,pickerStationNames,true);
        stationPicker.setCyclic(false, false, false);
        stationPicker.setSelectOptions(0,0,0);
        stationPicker.show();
        stationPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The checks run from the widest level down, and the first "All" found decides the
                // label. Example: province P with its "All" city gives the label P. Province P,
                // city A and the "All" station give the label A. Any real station gives its own
                // name and sets stationLevel to 1.
                if (pickerProvinceIds.get(options1).equals("All")){
                    stationLevel=0;
                    selectedStationName = pickerProvinceNames.get(options1);
                    view.setText("全部");
                }else if (pickerCityIds.get(options1).get(option2).equals("All")){
                    stationLevel=0;
                    selectedStationName = pickerProvinceNames.get(options1);
                    view.setText(selectedStationName);
                }else if (pickerStationAccounts.get(options1).get(option2).get(options3).equals("All")){
                    stationLevel=0;
                    selectedStationName =pickerCityNames.get(options1).get(option2);
                    view.setText(selectedStationName);
                }else{
                    selectedStationName = pickerStationNames.get(options1).get(option2).get(options3);
                    selectedStationAccount= pickerStationAccounts.get(options1).get(option2).get(options3);
                    view.setText(selectedStationName);
                    stationLevel=1;
                }
                // These three values are always read from the picked indices, so each one is "All"
                // wherever the chosen level, or a wider one, is "All".
                selectedProvinceId=pickerProvinceIds.get(options1);
                selectedCityId=pickerCityIds.get(options1).get(option2);
                selectedAccount = pickerStationAccounts.get(options1).get(option2).get(options3);
                Log.e(activityTag, "onOptionsSelect: "+selectedProvinceId+"   "+ selectedCityId+"    "+selectedAccount );

            }
        });
    }

    private ArrayList<String> unusedNames = new ArrayList<>();
    private ArrayList<String> deviceNames = new ArrayList<>();
    private ArrayList<String> statusNames = new ArrayList<>();

    private String selectedProvinceId="All";
    private  String selectedCityId="All";

    /**
     * Single click handler for the title bar and the five filter fields.
     */
    @OnClick({R.id.re_title, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_status, R.id.tv_station, R.id.tv_issue_type})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.re_title:
                // Only a start later than the end blocks submitting; equal bounds are accepted.
                if (startTime > endTime) {
                    Toast.makeText(this, "结束时间不能小于开始时间", Toast.LENGTH_LONG).show();
                    return;
                }
                // Result code 5 carries every selection. The dates go back as their formatted
                // text, and the province, city and account ids fall back to "All" when the station
                // picker was never used.
                Intent i = new Intent();
                i.putExtra("selectedAccount", selectedAccount);
                i.putExtra("selectedDeviceId", selectedDeviceId);
                i.putExtra("selectedRealState", selectedRealState );
                i.putExtra("startTime", tvStartTime.getText());
                i.putExtra("endTime", tvEndTime.getText());
                i.putExtra("provinceId",selectedProvinceId);
                i.putExtra("cityId",selectedCityId);
                setResult(5, i);
                finish();
                break;
            case R.id.tv_start_time:
                showTimePicker(tvStartTime);
                break;
            case R.id.tv_end_time:
                showTimePicker(tvEndTime);
                break;
            case R.id.tv_status:
                showOptionsPicker(tvStatus, statusNames);
                break;
            case R.id.tv_station:

                        showStationPicker(tvStation);
                break;
            case R.id.tv_issue_type:
                showOptionsPicker(tvIssueType, deviceNames);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and the click handler to this activity after the base class's
        // onCreate has run.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog if it is still showing when the activity is destroyed, for
        // example when initData closes the screen while the device list is still loading.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
