/*
 * Builds the home screen as a list whose header holds a search entry, a ten-cell statistics grid
 * and a background chosen by the current hour. onCreateView inflates the layout, finds the views,
 * builds the header (grid adapter first, then the hour theme, then the items) and wires the search
 * click. The grid adapter shares the items list, so loadItems fills that list and then notifies
 * the adapter. Tapping the search text opens the search screen.
 */
package com.example.diyiproject.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.activity.SearchActivity;
import com.example.diyiproject.adapter.StatisticGridAdapter;
import com.example.diyiproject.customview.CustomGridView;
import com.example.diyiproject.util.ActivityNavigator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;
    /**
     * Shared by reference with gridAdapter; changes made here become visible to the grid only
     * after notifyDataSetChanged.
     */
    private List<String> items = new ArrayList<String>();
    private StatisticGridAdapter gridAdapter;
    private View rootView;
    private TextView searchText;
    private CustomGridView iconGrid;
    private ImageView backgroundImage;
    private ImageView timeIcon;
    private ListView listView;
    private View headerView;
    private Long lastUpdateTime;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * The header is inflated without a parent and set up completely before it is added to the
     * list.
     */
    private void addHeader() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_list_head, null);
        setupHeader();
        listView.addHeaderView(headerView);
    }

    /**
     * The adapter must exist before loadItems runs, because loadItems calls notifyDataSetChanged
     * on it.
     */
    private void setupHeader() {
        iconGrid = (CustomGridView) headerView.findViewById(R.id.gv_home_icon);
        gridAdapter = new StatisticGridAdapter(items, getContext());
        iconGrid.setAdapter(gridAdapter);
        backgroundImage = (ImageView) headerView.findViewById(R.id.iv_home_bg);
        timeIcon = (ImageView) headerView.findViewById(R.id.iv_home_time_icon);
        updateTimeTheme();
        loadItems();
    }

    /**
     * This replaces rather than appends. items is a field that outlives the view, so it is
     * cleared before the ten entries are added.
     */
    private void loadItems() {
        items.clear();
        for (int i = 0; i < 10; i++) {
            items.add("数据统计" + i);
        }
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Gives a two-digit hour from 00 to 23 in the default time zone.
     */
    public static String formatHour(Date d) {
        return new SimpleDateFormat("HH").format(d);
    }

    /**
     * Looks up the search text and list view first, because addHeader and bindListeners both rely
     * on them.
     */
    private void initViews() {
        searchText = (TextView) rootView.findViewById(R.id.tv_home_search);
        listView = (ListView) rootView.findViewById(R.id.lv_home);
        String[] list = {"情景模式", "主题模式", "手机", "程序管理"};
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, list);
        addHeader();
    }

    /**
     * Sets the images from the current hour using strict bounds. Hours 7 to 11 are morning, 13 to
     * 17 afternoon and 19 to 23 night; for example 14 gives afternoon. Hours 0 to 6, 12 and 18
     * change neither image, so the layout's defaults stay in place.
     */
    private void updateTimeTheme() {
        lastUpdateTime = System.currentTimeMillis();
        Date date = new Date(lastUpdateTime);
        formatHour(date);
        // The two-digit text parses to a plain int, e.g. "09" becomes 9.
        int hour = Integer.valueOf(formatHour(date));
        if (6 < hour && 12 > hour) {
            timeIcon.setImageResource(R.drawable.morning);
            backgroundImage.setImageResource(R.drawable.home_bg_morning);
        } else if (12 < hour && 18 > hour) {
            timeIcon.setImageResource(R.drawable.afternoon);
            backgroundImage.setImageResource(R.drawable.home_bg_afternoon);
        } else if (18 < hour) {
            timeIcon.setImageResource(R.drawable.night);
            backgroundImage.setImageResource(R.drawable.home_bg_night);
        }
    }

    private void bindListeners() {
        searchText.setOnClickListener(this);
    }

    /**
     * Views are looked up and the header built before the click listener is attached, since
     * bindListeners uses searchText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_search://搜索
                ActivityNavigator.startActivity(getActivity(), SearchActivity.class);
                break;
        }
    }
}
