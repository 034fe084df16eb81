/*
 * Reuses MonthFragment's page and changes only what differs per year. onCreate sets timeType to 3
 * after the parent's onCreate has run, and onCreateView relabels the view the parent inflated.
 * newInstance stores the chart list and the type under the keys "list" and "type".
 */
package com.example.diyiproject.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.PaiJianBean;

import java.util.ArrayList;

/**
 * 年数据页：MonthFragment 的折线图、总数和最新一年的数据，按年（timeType 3）显示
 */
public class YearFragment extends MonthFragment {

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
        // Set after super.onCreate so it replaces whatever MonthFragment set there, and before
        // onCreateView, which runs later in the lifecycle.
        timeType = 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("年数据");
        return rootView;
    }

    public void setNameAndCode(String code, String name) {
        // Forwards to the inherited setStockInfo, with the code first and the name second.
        setStockInfo(code, name);
    }
}
