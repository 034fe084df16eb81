/*
 * Shows a list of dated quantities as a one-series line chart with a total, an average and a
 * selected-point readout, in day, month or year form. The list arrives through the arguments
 * bundle and is drawn once in onCreateView; updateData later swaps in a new list, time mode,
 * series label, state and unit and redraws. renderChart fills entries (and, in day modes,
 * visibleEntries) from items, and the chart's point callback reads entries back by index. So
 * updateData needs the views from onCreateView to exist, and items must not be empty there.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class DayFragment extends Fragment implements View.OnClickListener{
    private String param1;
    private String param2;
    private String seriesName;
    /**
     * Each item's time is read as a count of epoch seconds and its quantity as an integer string;
     * both are parsed on every redraw.
     */
    private ArrayList<PaiJianBean> items = new ArrayList<>();
    /**
     * 0 and 1 draw daily points, 2 monthly and 3 yearly; it stays 0 until updateData sets it.
     */
    private int timeMode;
    /**
     * Only 1 and 3 are singled out by updateButtonVisibility; any other value, including the
     * default 0, shows the text and hides the button.
     */
    private int state;

    private TextView maxValueText;
    private TextView averageText;
    private TextView totalText;
    private TextView infoText;
    private Button detailButton;
    /**
     * 2 adds the 元 suffix and 1 adds 件 to the figures; any other value leaves those texts
     * untouched.
     */
    private int unitType;
    private TextView contentText;
    private TextView titleText;
    private View rootView;
    /**
     * Built by renderChart; the point-selection callback indexes this list, so it must stay in the
     * same order as the chart's points.
     */
    List<MenuGroup> entries = new ArrayList<MenuGroup>();
    /**
     * Filled only in modes 0 and 1, with negative quantities shown as 0; the callback still reads
     * entries, not this list.
     */
    List<MenuGroup> visibleEntries = new ArrayList<MenuGroup>();
    private LineChart chart;
    private TextView titleTimeText;
    private String code;
    private String name;


    /**
     * The detail button and the content text are never both visible: state 1 shows only the
     * button, state 3 hides both, and anything else shows only the text.
     */
    private void updateButtonVisibility() {
        if (state == 1) {
            contentText.setVisibility(View.GONE);
            detailButton.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            contentText.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.GONE);
        }
    }

    public DayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param list the data to show.
     * @param param2 not used.
     * @return A new instance of fragment DayFragment.
     */
    public static DayFragment newInstance(ArrayList<PaiJianBean> list, int param2) {
        // Only the list is stored under "list"; onCreate reads it back from that key.
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new formatter is built on each call, using the default locale and time zone, and gives
     * two-digit month and day, e.g. "03-07".
     */
    public static String formatDay(Date d) {
        return new SimpleDateFormat("MM-dd").format(d);
    }


    private void bindListeners() {
        detailButton.setOnClickListener(this);
    }

    /**
     * Totals and averages the quantities, fills the two entry lists for the current time mode and
     * hands one of them to the chart.
     */
    private void renderChart(LineChart chart) {
        int maxValue = 0;
        long total = 0;
        float average = 0;
        // Each quantity is parsed three times here; a value that is not an integer throws
        // NumberFormatException and stops the redraw.
        for (PaiJianBean item : items) {
            maxValue = Math.max(maxValue, Integer.valueOf(item.getQty()));
            average += Float.valueOf(item.getQty());
            total += Long.valueOf(item.getQty());
        }
        // Integer average, truncated: quantities 3, 4 and 4 give 11 / 3 = 3.67, shown as 3. An
        // empty list gives 0 / 0 = NaN, which the int cast turns into 0.
        int averageVal = (int) (average / items.size());
        if (2 == unitType) {
            // The field named for the maximum is given the total.
            maxValueText.setText(total + "元");
            averageText.setText(averageVal + "元");
        } else if (1 == unitType) {
            maxValueText.setText(total + "件");
            averageText.setText(averageVal + "件");
        }

        // Both lists are fields and are reused across redraws, so they are emptied before
        // rebuilding.
        if (entries.size() > 0) {
            entries.clear();
        }
        if (visibleEntries.size() > 0) {
            visibleEntries.clear();
        }
        switch (timeMode) {
            case 1:
            // Modes 0 and 1 share one path that labels the title with the item count, e.g. 7 items
            // gives "最近7天数据".
            case 0:
                titleTimeText.setText("最近" + items.size() + "天数据");
                totalText.setText("最近" + items.size() + "天总数据");
                for (int i = 0; i < items.size(); i++) {
                    // Times are seconds since the epoch, so they are multiplied by 1000 to get
                    // milliseconds: "1500000000" becomes 1500000000000.
                    Date date = new Date(Long.parseLong(items.get(i).getTime()) * 1000);
                    entries.add(buildEntry(formatDay(date), items.get(i).getQty()));
                }
                // A second pass builds the drawn points. Any quantity containing "-" is
                // overwritten with "0" in the shared item, so the item keeps that value for later
                // redraws and for updateData's readout.
                for (int i = 0; i < entries.size(); i++) {
                    Date date = new Date(Long.parseLong(items.get(i).getTime()) * 1000);
                    if (items.get(i).getQty().contains("-")) {
                        items.get(i).setQty("0");
                    }
                    visibleEntries.add(buildEntry(formatDay(date), items.get(i).getQty()));
                }
                // The day modes draw visibleEntries, while modes 2 and 3 draw entries directly.
                chart.setData(visibleEntries, true);
                break;
            case 2:
                // The month title always says 12 months, whatever the list size.
                titleTimeText.setText("最近12个月数据");
                totalText.setText("最近12个月总数据");
                for (int i = 0; i < items.size(); i++) {
                    Date date = new Date(Long.parseLong(items.get(i).getTime()) * 1000);
                    entries.add(buildEntry(formatMonth(date), items.get(i).getQty()));
                }
                chart.setData(entries, true);
                break;
            case 3:
                titleTimeText.setText("最近" + items.size() + "年数据");
                totalText.setText("最近" + items.size() + "年总数据");
                for (int i = 0; i < items.size(); i++) {
                    Date date = new Date(Long.parseLong(items.get(i).getTime()) * 1000);
                    entries.add(buildEntry(formatYear(date), items.get(i).getQty()));
                }
                chart.setData(entries, true);
                break;
        }
    }

    /**
     * Wraps one label and one quantity as a chart group holding a single item that is coloured
     * with the first colour and labelled with seriesName.
     */
    private MenuGroup buildEntry(String name, String param1) {
        final String[] groups = new String[]{seriesName};
        final int colors[] = new int[]{0xffcaffea, 0xfffefabf, 0xffcaffeb};
        final int num;

        // Only one item is made, so only colors[0] and groups[0] are ever read.
        num = 1;
        final MenuGroup.MenuItem[] values = new MenuGroup.MenuItem[num];
        for (int i = 0; i < values.length; i++) {
            // Integer.valueOf throws on a quantity that is not a plain integer.
            values[i] = new MenuGroup.MenuItem(colors[i], groups[i],
                    Integer.valueOf(param1));
        }
        return new MenuGroup(name, values);
    }

    /**
     * Year and month, e.g. "2020-03".
     */
    public static String formatMonth(Date d) {
        return new SimpleDateFormat("yyyy-MM").format(d);
    }


    /**
     * Four-digit year only, e.g. "2020".
     */
    public static String formatYear(Date d) {
        return new SimpleDateFormat("yyyy").format(d);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_day, container, false);
        // All views are looked up before updateButtonVisibility and renderChart, because both
        // write to them.
        chart = (LineChart) rootView.findViewById(R.id.line_chart2);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        titleText.setText("日数据");
        detailButton = (Button) rootView.findViewById(R.id.btn_detail);
        maxValueText = (TextView) rootView.findViewById(R.id.tv_max_value);
        averageText = (TextView) rootView.findViewById(R.id.tv_average_value);
        titleTimeText = (TextView) rootView.findViewById(R.id.tv_title_time);
        totalText = (TextView) rootView.findViewById(R.id.tv_info);
        infoText = (TextView) rootView.findViewById(R.id.tv_info2);
        // At this point state and timeMode still hold 0 unless updateData already ran, so the
        // first draw is in day form with the text visible.
        updateButtonVisibility();
        bindListeners();
        renderChart(chart);
        // When a point is tapped, the average text shows that point's own quantity and the info
        // text shows its date label. Both are read from entries by pointIndex, and groupIndex
        // picks the single item.
        chart.setMcallback(new LineChart.LineChartListener() {
            @Override
            public void onPointSelected(int groupIndex, int pointIndex) {
                if (2 == unitType) {
                    averageText.setText(entries.get(pointIndex).getItems()[groupIndex].getCount() + "元");
                } else if (1 == unitType) {
                    averageText.setText(entries.get(pointIndex).getItems()[groupIndex].getCount() + "件");
                }
                infoText.setText(entries.get(pointIndex).getName());
            }

            @Override
            public void onLegendItem(String first, String last) {

            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
            // Replaces the field's initial empty list with the bundled one; renderChart later
            // iterates whatever this returns.
            items = getArguments().getParcelableArrayList("list");
            unitType = getArguments().getInt("type");
        }
    }

    /**
     * Stored only so onClick can pass them to the detail screen; if this is never called, both
     * extras are null.
     */
    public void setInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Must come after onCreateView, since it writes to views and to the chart, and items must hold
     * at least one element for the last-item lookups.
     */
    public void updateData(ArrayList<PaiJianBean> items, int timeMode, String seriesName, int state, int type) {
        this.items = items;
        this.timeMode = timeMode;
        this.seriesName = seriesName;
        this.state = state;
        this.unitType = type;
        // The visibility is refreshed before the redraw so the new state takes effect together
        // with the new data.
        updateButtonVisibility();
        renderChart(chart);
        // After the redraw, the average text is overwritten with the last item's quantity (already
        // "0" if it was negative in a day mode).
        if (2 == unitType) {
            averageText.setText(items.get(items.size() - 1).getQty() + "元");
        } else if (1 == unitType) {
            averageText.setText(items.get(items.size() - 1).getQty() + "件");
        }
        // Mode 0 leaves the info text as it was; modes 1, 2 and 3 show the last item's date in
        // day, month or year form.
        if (timeMode == 1) {
            infoText.setText(formatDay((new Date(Long.parseLong(items.get(items.size() - 1).getTime()) * 1000))));
        } else if (timeMode == 2) {
            infoText.setText(formatMonth((new Date(Long.parseLong(items.get(items.size() - 1).getTime()) * 1000))));
        } else if (timeMode == 3) {
            infoText.setText(formatYear((new Date(Long.parseLong(items.get(items.size() - 1).getTime()) * 1000))));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_detail:
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("code", code);
                intent.putExtra("Key", 2);

                // Opens the detail screen with the stored name and code and a fixed "Key" of 2.
                intent.setClass(getContext(), StationPiecesIndexDetailActivity.class);
                startActivity(intent);
                break;
        }
    }


}
