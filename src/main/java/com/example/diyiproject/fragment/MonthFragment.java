/*
 * Draws a line chart of piece counts or amounts, with a total, an average and the date of the
 * latest point. newInstance packs the points and a data type into the arguments, and onCreate
 * reads them back. onCreateView binds the views and draws them through fillChart while timeType is
 * still 0, so the first draw uses day labels. updateData replaces the points, time unit, label,
 * mode and data type, redraws, and then overwrites the average and info texts with the latest
 * point's value and date. The chart's legend callback sets those same two texts when the user
 * makes a selection.
 */
package com.example.diyiproject.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.activity.stationexponent.StationPiecesIndexDetailActivity;
import com.example.diyiproject.bean.PaiJianBean;
import com.example.diyiproject.menu.MenuGroup;
import com.example.diyiproject.view.dialog.LineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonthFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View rootView;

    private LineChart lineChart;
    private String label;
    private  TextView tvContent;
    private TextView tvTitle;
    private Button btnDetail;
    private int mode;
    private String stockName;
    private String stockCode;
    /**
     * Starts empty and is replaced by the arguments list in onCreate or by updateData. fillChart
     * iterates over it.
     */
    private ArrayList<PaiJianBean> dataList = new ArrayList<>();
    private TextView tvMaxValue;
    private TextView tvAverageValue;
    private TextView tvTitleTime;
    private TextView tvInfo;
    private TextView tvInfo2;

    /**
     * 不同的时间获取不同的数据
     */
    protected int timeType;// 0、1按天，2按月，3按年
    private int dataType;// 1单数，2金额

    public MonthFragment() {
        // Required empty public constructor
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param datas 图表数据
     * @param type 数据类型
     * @return A new instance of fragment MonthFragment.
     */
    public static MonthFragment newInstance(ArrayList<PaiJianBean> datas,int type) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        // The keys "type" and "list" must match the ones onCreate reads back.
        args.putInt("type", type);
        args.putParcelableArrayList("list",datas);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 将日期格式化成像“MM-dd”这样的格式
     */
    public static String formatDay(Date date) {
        // Gives month then day, two digits each, in the default locale and time zone.
        SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd");
        return  mFormat.format(date);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_day, container, false);

        lineChart = (LineChart) rootView.findViewById(R.id.line_chart2);
        tvContent = (TextView) rootView.findViewById(R.id.tv_content);

        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText("月数据");

        btnDetail = (Button) rootView.findViewById(R.id.btn_detail);
        tvMaxValue = (TextView) rootView.findViewById(R.id.tv_max_value);
        tvAverageValue = (TextView)rootView.findViewById(R.id.tv_average_value);
        tvTitleTime = (TextView)rootView.findViewById(R.id.tv_title_time);
        tvInfo = (TextView)rootView.findViewById(R.id.tv_info);
        tvInfo2 = (TextView)rootView.findViewById(R.id.tv_info2);
        // Runs while mode is still 0, so the description text shows and the detail button stays
        // hidden until updateData changes mode.
        updateButtons();

        bindListeners();

        // Draws whatever the arguments supplied. label is still null here, so the series label
        // stays null until updateData sets it.
        fillChart(lineChart);

        lineChart.setMcallback(new LineChart.LineChartListener() {
            @Override
            public void onPointSelected(int i, int i1) {

            }

            @Override
            public void onLegendItem(String info, String maxValue) {
                // dataType 1 uses the 件 unit and 2 uses the 元 unit; any other value leaves the
                // text unchanged.
                if (2 == dataType) {
                    tvAverageValue.setText(info + "元");
                }else if (1 == dataType) {
                    tvAverageValue.setText(info + "件");
                }
                tvInfo2.setText(maxValue);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            dataList = getArguments().getParcelableArrayList("list");
            dataType = getArguments().getInt("type");
        }

    }

    private void bindListeners() {
        btnDetail.setOnClickListener(this);
    }

    /**
     * 根据模式决定显示说明文字还是详情按钮
     */
    private void updateButtons() {
        // Called both at creation and after updateData, so the visible control always follows the
        // latest mode.
        if (mode == 1) {
            tvContent.setVisibility(View.GONE);
            btnDetail.setVisibility(View.VISIBLE);
        } else if(mode == 3){
            tvContent.setVisibility(View.GONE);
            btnDetail.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            btnDetail.setVisibility(View.GONE);
        }
    }

    public void setStockInfo(String code,String name){
        stockCode = code;
        stockName = name;
    }
    public void updateData(ArrayList<PaiJianBean> datas,int time ,String instruction,int Mode,int DataType) {
        dataList = datas;
        timeType = time;
        label = instruction;
        mode = Mode;// 1显示详情按钮，3都不显示，其他显示说明文字
        dataType = DataType;// 1单数，2金额

        updateButtons();
        fillChart(lineChart);

        if (2 == DataType) {
            // datas must be non-empty, because its last element supplies the value and date shown
            // here, replacing the average that fillChart just wrote. Times are Unix seconds, so
            // they are multiplied by 1000 before building a Date.
            tvAverageValue.setText(datas.get(datas.size()-1).getQty()  + "元");
        }else if (1 == DataType) {
            tvAverageValue.setText(datas.get(datas.size()-1).getQty() + "件");
        }
        // time 0 leaves tvInfo2 unchanged, even though fillChart labels the points by day for that
        // value.
        if(time == 1) {
            tvInfo2.setText(formatDay(new Date(Long.parseLong(datas.get(datas.size()-1).getTime())*1000)));
        }else if(time == 2) {
            tvInfo2.setText(formatMonth(new Date(Long.parseLong(datas.get(datas.size()-1).getTime())*1000)));
        }else if(time == 3) {
            tvInfo2.setText(formatYear(new Date(Long.parseLong(datas.get(datas.size()-1).getTime())*1000)));
        }
    }
    /**
     * 统计总数和平均值并填充折线图
     * @param chart
     */
    private void fillChart(LineChart chart) {
        int max = 0;
        float avg = 0;
        long maxSum = 0;
        for (PaiJianBean data : dataList) {
            // Each Qty must be an integer string, because Integer.valueOf throws on decimals or
            // empty values. Example: quantities 3, 5 and 10 give maxSum 18 and avg 6, shown as
            // "18件" and "6件" for dataType 1.
            max = Math.max(max, Integer.valueOf(data.getQty()));
            avg += Float.valueOf(data.getQty());
            maxSum+=Long.valueOf(data.getQty());
        }
        // An empty list divides 0 by 0, which gives NaN, and the int cast below turns that into 0.
        avg /= dataList.size();

        // The cast truncates toward zero, so 6.67 becomes 6.
        int average = (int)avg;
        if (2 == dataType) {
            tvMaxValue.setText(maxSum+"元");
            tvAverageValue.setText(average  + "元");
        }else if (1 == dataType) {
            tvMaxValue.setText(maxSum+"件");
            tvAverageValue.setText(average + "件");
        }

        List<MenuGroup> groups = new ArrayList<>();
        if (groups.size() > 0) {
            groups.clear();
        }

        switch (timeType) {
            case 0:
            case 1:
                // The day and year titles use the list size, while the month case always says 12
                // months.
                tvTitleTime.setText("最近"+dataList.size()+"天数据");
                tvInfo.setText("最近"+dataList.size()+"天总数据");
                for (int i = 0; i < dataList.size(); i++) {
                    groups.add(buildDataSet(formatDay(new Date(Long.parseLong(dataList.get(i).getTime())*1000)), dataList.get(i).getQty()));
                }
                chart.setData(groups,true);
                break;
            case 2:
                tvTitleTime.setText("最近12个月数据");
                tvInfo.setText("最近12个月总数据");
                for (int i = 0; i < dataList.size(); i++) {
                    groups.add(buildDataSet(formatMonth(new Date(Long.parseLong(dataList.get(i).getTime())*1000)), dataList.get(i).getQty()));
                }
                chart.setData(groups,true);
                break;
            case 3:
                tvTitleTime.setText("最近"+dataList.size()+"年数据");
                tvInfo.setText("最近"+dataList.size()+"年总数据");
                for (int i = 0; i < dataList.size(); i++) {
                    groups.add(buildDataSet(formatYear(new Date(Long.parseLong(dataList.get(i).getTime())*1000)), dataList.get(i).getQty()));
                }
                chart.setData(groups,true);
                break;
        }
    }

    private MenuGroup buildDataSet(String group, String values) {
        MenuGroup.MenuItem[] items = new MenuGroup.MenuItem[1];
        String[] labels = new String[] { label };
        int[] colors = new int[] { 0xffcaffea, 0xfffefabf, 0xffcaffeb };
        for (int i = 0; i < items.length; i++) {
            // Only one item is built per point, so only the first color is used. The label is null
            // until updateData sets it.
            items[i] = new MenuGroup.MenuItem(colors[i], labels[i], Integer.valueOf(values));
        }

        return new MenuGroup(group, items);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // name and code come from setStockInfo and stay null if it was never called. Key is
            // always 2.
            case R.id.btn_detail:
                Intent intent = new Intent();
                intent.putExtra("name", stockName);
                intent.putExtra("code", stockCode);
                intent.putExtra("Key", 2);
                intent.setClass(getContext(), StationPiecesIndexDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 将日期格式化成像"yyyy-MM"这样的格式
     */
    public static String formatMonth(Date date) {
        // yyyy-MM keeps the year, so the same month from different years stays distinct on the
        // axis.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM");
        return mFormat.format(date);
    }

    public static String formatYear(Date date) {
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy");
        return mFormat.format(date);
    }
}
