/*
 * Renders a station's figures as a line chart under a fixed week title, with labels for the max,
 * the average and a selected point. Data reaches it only through setData, which stores the list,
 * timeType and chartType, then calls updateChart. updateChart computes the maximum and the
 * truncated mean, adds a unit suffix chosen by chartType and turns each bean into a single-value
 * MenuGroup point labelled by day text, by week range or by year-month. The first draw in
 * onCreateView uses the still-empty initial list.
 */
package com.example.diyiproject.fragment.stationindexfragemnt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.PaiJianBean;
import com.example.diyiproject.menu.MenuGroup;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.view.dialog.LineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StationWeekIndexFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StationWeekIndexFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    //视图
    private TextView maxValueText;
    private TextView contentText;
    private TextView averageValueText;
    private TextView titleTimeText;
    private TextView infoText;
    private TextView info2Text;
    private TextView titleText;

    private LineChart lineChart;
    /**
     * This list stays empty until setData supplies one, because onCreate does not read the "list"
     * argument.
     */
    private ArrayList<PaiJianBean> dataList = new ArrayList<>();
    /**
     * Case 2 builds week-range labels, 3 builds year-month labels, and 0 and 1 use the time string
     * as is; other values leave the chart unchanged.
     */
    private int timeType; //时间类型

    private View rootView;
    //数据类型 1.件数 2.提成 3.绩效
    private int chartType;

    public StationWeekIndexFragment() {
        // Required empty public constructor
    }

    // builds one chart point holding a single value
    private MenuGroup createDataSet(String time, String qty) {

        // The loop bound is 3 / 3 = 1, so one MenuItem holds the first colour, an empty label and
        // the int value of qty. A qty that is not an integer string throws NumberFormatException.
        MenuGroup.MenuItem[] menuItems = new MenuGroup.MenuItem[1];
        String[] labels = {""};
        int[] colors = {0xffcaffea, 0xfffefabf, 0xffcaffeb};
        int count = colors.length / 3;
        for (int i = 0; i < count; i++) {
            menuItems[i] = new MenuGroup.MenuItem(colors[i], labels[i], Integer.valueOf(qty));
        }

        return new MenuGroup(time, menuItems);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param list Parameter 1.
     * @return A new instance of fragment StationWeekIndexFragment.
     */
    public static StationWeekIndexFragment newInstance(ArrayList<PaiJianBean> list, int dataType) {
        // Only the list is put into the arguments, under "list", and it is not read back in
        // onCreate.
        StationWeekIndexFragment fragment = new StationWeekIndexFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        fragment.setArguments(args);
        return fragment;
    }

    public static String formatMonthDay(Date date) {
        // A new formatter per call follows the default locale and time zone, and yields a
        // two-digit month, a dash and a two-digit day.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(date);
    }

    public static String formatYearMonth(Date date) {
        // Yields the four-digit year, a dash and the two-digit month, as used for the timeType 3
        // labels.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(date);
    }

    private void updateChart(LineChart lineChart) {
        // Example: quantities "7", "1" and "1" give a max of 7 and a sum of 9.0, so the average is
        // 9 / 3 = 3.
        int maxValue = 0;//最大值
        float otherValue = 0;//总值
        int average;//每天平均值
        for (PaiJianBean bean : dataList) {
            // Starting the max at 0 means all-negative input shows 0. Integer.valueOf requires
            // integer text, while the float sum would also accept decimals.
            maxValue = Math.max(maxValue, Integer.valueOf(bean.getQty()));
            otherValue += Float.valueOf(bean.getQty());
        }
        // For the empty list used on the first draw, 0f / 0 is NaN, which the int cast turns into
        // 0.
        average = (int) (otherValue / dataList.size());//平均值
        // Before setData, chartType is 0, so none of these branches write text.
        if (2 == chartType) {
            maxValueText.setText(maxValue + "元/人");
            averageValueText.setText(average + "元/人");
        } else if (1 == chartType) {
            maxValueText.setText(maxValue + "件/人");
            averageValueText.setText(average + "件/人");
        } else if (3 == chartType) {
            maxValueText.setText(maxValue + "绩效");
            averageValueText.setText((average) + "绩效");
            infoText.setText("最大绩效");
        }

        List<MenuGroup> list = new ArrayList<>();
        if (list.size() > 0) {
            list.clear();
        }

        switch (timeType) {
            case 0:
            case 1:
                titleTimeText.setText("最近" + dataList.size() + "天数据");
                for (int i = 0; i < dataList.size(); i++) {
                    list.add(createDataSet(dataList.get(i).getTime(), dataList.get(i).getQty()));
                }
                lineChart.setData(list, true);
                break;
            case 2:
                titleTimeText.setText("最近" + dataList.size() + "周数据");
                for (int i = 0; i < dataList.size(); i++) {
                    // The bean time is parsed to epoch milliseconds. Adding 518400000 ms, which is
                    // six days of 86,400,000 ms, gives the end of a seven-day range label.
                    long time = Long.valueOf(DateFormatter.parseDateToMillis(dataList.get(i).getTime()));
                    formatMonthDay(new Date(time));
                    // week label: start day ~ six days later
                    list.add(createDataSet(formatMonthDay(new Date(time)) + "~" + formatMonthDay(new Date(time + 518400000)), dataList.get(i).getQty()));
                }
                lineChart.setData(list, true);
                break;
            case 3:
                // A constant title is used here, independent of the list length.
                titleTimeText.setText("最近12个月数据");
                for (int i = 0; i < dataList.size(); i++) {
                    long time = Long.valueOf(DateFormatter.parseDateToMillis(dataList.get(i).getTime()));
                    list.add(createDataSet(formatYearMonth(new Date(time)), dataList.get(i).getQty()));
                }
                lineChart.setData(list, true);
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_station_day_index, container, false);
        // The inflated layout is shared, so this fragment's header text is written right after the
        // layout is inflated.
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        titleText.setText("周数据");
        lineChart = (LineChart) rootView.findViewById(R.id.line_chart2);
        maxValueText = (TextView) rootView.findViewById(R.id.tv_max_value);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        averageValueText = (TextView) rootView.findViewById(R.id.tv_average_value);
        titleTimeText = (TextView) rootView.findViewById(R.id.tv_title_time);
        infoText = (TextView) rootView.findViewById(R.id.tv_info);
        info2Text = (TextView) rootView.findViewById(R.id.tv_info2);

        // The first draw uses the empty initial list with timeType 0, so the title counts zero
        // days and no points are passed.
        updateChart(lineChart);

        //折线图点击回调
        lineChart.setMcallback(new LineChart.LineChartListener() {
            @Override
            public void onPointSelected(int i, int i1) {
            }

            // Shows the tapped point's value with a unit in the average label, and its time label
            // in the second info line, replacing whatever updateChart wrote.
            @Override
            public void onLegendItem(String value, String time) {
                //点击某一点显示此时间点的数据
                if (2 == chartType) {
                    averageValueText.setText(value + "元");
                } else if (1 == chartType) {
                    averageValueText.setText(value + "件");
                } else if (3 == chartType) {
                    averageValueText.setText(value + "绩效");
                }
                info2Text.setText(time);
            }
        });

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two string arguments are read. The data and its kind arrive via setData.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Call this only after onCreateView, and only with at least one element, because the views are
     * written and the last element is read without checks.
     */
    public void setData(ArrayList<PaiJianBean> dataList, int timeType, int chartType) {
        this.chartType = chartType;
        this.dataList = dataList;
        this.timeType = timeType;
        updateChart(lineChart);
        // The average that updateChart just computed is replaced by the last entry's quantity,
        // while the max label stays as computed.
        if (2 == chartType) {
            averageValueText.setText(dataList.get(dataList.size() - 1).getQty() + "元");
        } else if (1 == chartType) {
            averageValueText.setText(dataList.get(dataList.size() - 1).getQty() + "件");
        } else if (3 == chartType) {
            averageValueText.setText(dataList.get(dataList.size() - 1).getQty() + "绩效");
        }

        // A timeType of 0 leaves the second info line unchanged. A timeType of 2 shows the six-day
        // range starting at the last entry's date.
        if (timeType == 1) {
            info2Text.setText(dataList.get(dataList.size() - 1).getTime());
        } else if (timeType == 2) {
            long time = Long.valueOf(DateFormatter.parseDateToMillis(dataList.get(dataList.size() - 1).getTime()));
            info2Text.setText(formatMonthDay(new Date(time)) + "~" + formatMonthDay(new Date(time + 518400000)));
        } else if (timeType == 3) {
            info2Text.setText(dataList.get(dataList.size() - 1).getTime());
        }
    }
}
