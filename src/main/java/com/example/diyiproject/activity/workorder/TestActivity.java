/*
 * Builds a three-level picker of region, city and station from local data. initData reads the
 * "station_dt" string from shared prefs; if it is empty, it toasts and closes the activity.
 * Otherwise a background thread parses that string into StationDt objects and the asset
 * "area.json" into Province objects. It fills three parallel lists: province names, city names per
 * province, and station names per city, where a station matches a city when its city field equals
 * the city id. It then sends message 0 to the handler, which creates and shows the
 * OptionsPickerView with those lists; the selection callback does nothing.
 */
package com.example.diyiproject.activity.workorder;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.example.diyiproject.R;
import com.example.diyiproject.activity.BaseActivity;
import com.example.diyiproject.bean.Province;
import com.example.diyiproject.bean.StationDt;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.ui.AssetUtils;
import com.example.diyiproject.ui.JsonUtils;
import com.example.diyiproject.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initViews() {

    }

    public void show(View v) {
    }

    private OptionsPickerView pickerView;
    /**
     * Created during construction, so it posts to the thread that built the activity, and the
     * picker is made there and not on the loader thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    //选项选择器
                    pickerView = new OptionsPickerView(TestActivity.this);

                    pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3) {
                        }
                    });

                    // The three lists are used in full, because message 0 is sent only after
                    // loadAreaData has finished filling them.
                    pickerView.setPicker(provinceNames, cityNames, areaNames, true);

                    pickerView.setCyclic(false);
                    pickerView.show();
                    break;
            }
        }
    };
    /**
     * Index i matches the Province at i in area.json.
     */
    ArrayList<String> provinceNames = new ArrayList<>();//区域
    /**
     * cityNames.get(i).get(j) is the name of city j in province i.
     */
    ArrayList<List<String>> cityNames = new ArrayList<>();//城市
    /**
     * areaNames.get(i).get(j) lists the stations of city j in province i, so all three lists line
     * up by index.
     */
    ArrayList<List<List<String>>> areaNames = new ArrayList<>();//站点

    @Override
    protected void initData() {

        String stationInfo = SharedPrefsHelper.getString2(context, "station_dt", "");
        // Without station data there is nothing to pick, so the activity closes before starting
        // the thread.
        if(TextUtils.isEmpty(stationInfo)){
            showToast("无法获取站点信息");
            finish();
            return;
        }
        // Parsing and matching run on a separate thread, and the handler brings control back to
        // show the picker.
        new Thread() {
            @Override
            public void run() {
                super.run();
                loadAreaData(stationInfo);
            }
        }.start();
    }

    private void loadAreaData(String stationInfo) {

        List<StationDt> stationDts = JsonUtils.parseList(stationInfo, StationDt.class);

        String areaJson = AssetUtils.readAssetAsString(TestActivity.this, "area.json");

        List<Province> provinces = JsonUtils.parseList(areaJson, Province.class);

        for (int i = 0; i < provinces.size(); i++) {
            provinceNames.add(provinces.get(i).getName());

            List<Province.CityBean> city = provinces.get(i).getCity();
            ArrayList<String> cityNameList = new ArrayList<>();//该省内所有城市名
            ArrayList<List<String>> areaNameList = new ArrayList<>();//该省内所有城市对应的站点名

            for (int j = 0; j < city.size(); j++) {
                cityNameList.add(city.get(j).getName());//添加城市名

                String cityId = city.get(j).getId();//城市id

                ArrayList<String> cityAreaName = new ArrayList<>();//构建该市内站点名
                // Scans every station for every city, so the work grows with cities times
                // stations.
                for (int k = 0; k < stationDts.size(); k++) {
                    if (stationDts.get(k).getCity().equals(cityId)) {
                        cityAreaName.add(stationDts.get(k).getName());//添加站点名
                    }
                }
                // A city with no stations gets the single entry "无", so every city has at least
                // one item in the third column.
                if (cityAreaName.size() == 0) {
                    //当该市内没有站点时
                    cityAreaName.add("无");
                }
                areaNameList.add(cityAreaName);
            }

            //添加该省内的所有站点
            areaNames.add(areaNameList);
            //添加该省内所有市
            cityNames.add(cityNameList);

        }
        // Sent only after every province has been added, so the picker never sees partly filled
        // lists.
        handler.sendEmptyMessage(0);//发送handler更新省市区数据
    }
}
