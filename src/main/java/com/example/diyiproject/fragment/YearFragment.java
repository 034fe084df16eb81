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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 年数据页：总数、最新一年的数据和按年的折线图
 */
public class YearFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private LineChart lineChart;
    private TextView tvContent;
    private TextView tvTitle;
    private Button btnDetail;
    private TextView tvMaxValue;
    private TextView tvAverageValue;
    private TextView tvTitleTime;
    private TextView tvInfo;
    private TextView tvInfo2;

    private ArrayList<PaiJianBean> dataList = new ArrayList<>();
    private List<MenuGroup> groups = new ArrayList<>();
    private String label;
    private int mode;// 1显示详情按钮，3都不显示，其他显示说明文字
    private int dataType;// 1单数，2金额
    private String stationCode;
    private String stationName;

    public YearFragment() {
        // Required empty public constructor
    }

    /**
     * @param datas 图表数据
     * @param type  数据类型
     */
    public static YearFragment newInstance(ArrayList<PaiJianBean> datas, int type) {
        YearFragment fragment = new YearFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelableArrayList("list", datas);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataList = getArguments().getParcelableArrayList("list");
            dataType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_day, container, false);
        lineChart = (LineChart) rootView.findViewById(R.id.line_chart2);
        tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText("年数据");
        btnDetail = (Button) rootView.findViewById(R.id.btn_detail);
        tvMaxValue = (TextView) rootView.findViewById(R.id.tv_max_value);
        tvAverageValue = (TextView) rootView.findViewById(R.id.tv_average_value);
        tvTitleTime = (TextView) rootView.findViewById(R.id.tv_title_time);
        tvInfo = (TextView) rootView.findViewById(R.id.tv_info);
        tvInfo2 = (TextView) rootView.findViewById(R.id.tv_info2);
        updateButtons();
        btnDetail.setOnClickListener(this);
        fillChart();
        lineChart.setMcallback(new LineChart.LineChartListener() {
            @Override
            public void onPointSelected(int groupIndex, int pointIndex) {
                // 点击的点：显示该年的数值和年份
                tvAverageValue.setText(groups.get(pointIndex).getItems()[groupIndex].getCount() + unit());
                tvInfo2.setText(groups.get(pointIndex).getName());
            }

            @Override
            public void onLegendItem(String first, String last) {

            }
        });
        return rootView;
    }

    public void setNameAndCode(String code, String name) {
        stationCode = code;
        stationName = name;
    }

    /**
     * datas不能为空：最后一项作为最新一年显示
     */
    public void updateData(ArrayList<PaiJianBean> datas, int time, String instruction, int Mode, int DataType) {
        dataList = datas;
        label = instruction;
        mode = Mode;
        dataType = DataType;
        updateButtons();
        fillChart();
        PaiJianBean last = datas.get(datas.size() - 1);
        tvAverageValue.setText(last.getQty() + unit());
        tvInfo2.setText(MonthFragment.formatYear(new Date(Long.parseLong(last.getTime()) * 1000)));
    }

    private String unit() {
        return 2 == dataType ? "元" : 1 == dataType ? "件" : "";
    }

    private void updateButtons() {
        tvContent.setVisibility(mode == 1 || mode == 3 ? View.GONE : View.VISIBLE);
        btnDetail.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 统计总数并填充折线图，数量须为整数
     */
    private void fillChart() {
        long sum = 0;
        groups.clear();
        for (PaiJianBean data : dataList) {
            sum += Long.valueOf(data.getQty());
            MenuGroup.MenuItem[] items = new MenuGroup.MenuItem[]{
                    new MenuGroup.MenuItem(0xffcaffea, label, Integer.valueOf(data.getQty()))};
            groups.add(new MenuGroup(MonthFragment.formatYear(new Date(Long.parseLong(data.getTime()) * 1000)), items));
        }
        tvMaxValue.setText(sum + unit());
        tvTitleTime.setText("最近" + dataList.size() + "年数据");
        tvInfo.setText("最近" + dataList.size() + "年总数据");
        lineChart.setData(groups, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_detail:
                Intent intent = new Intent();
                intent.putExtra("name", stationName);
                intent.putExtra("code", stationCode);
                intent.putExtra("Key", 2);
                intent.setClass(getContext(), StationPiecesIndexDetailActivity.class);
                startActivity(intent);
                break;
        }
    }
}
