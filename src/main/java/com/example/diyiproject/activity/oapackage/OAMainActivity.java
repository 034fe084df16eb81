/*
 * Hosts three OAFragment pages behind a tab strip and offers a task menu and a date-and-status
 * filter that is pushed to every page. onCreate builds or recovers the pages and wires up the
 * pager, the tabs and the menu popup. The search icon builds the filter popup on first use. Its
 * date fields open a fresh time picker, which rewrites the shared start and end millisecond fields
 * under a 30-day limit. Pressing OK in the filter calls applyFilter, which sends the shown dates
 * and statusIndex to each page.
 */
package com.example.diyiproject.activity.oapackage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.diyiproject.R;
import com.example.diyiproject.fragment.oapackage.OAFragment;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.view.dialog.popwindow.ListPopWindow;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.viewpager.DensityUtils;
import com.example.diyiproject.viewpager.transformer.NoScrollViewPager;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OAMainActivity extends AppCompatActivity {

    @Bind(R.id.btn_back)
    ImageView             btnBack;
    @Bind(R.id.tv_title)
    TextView              tvTitle;
    @Bind(R.id.tv_title_menu)
    ImageView             tvTitleMenu;
    @Bind(R.id.tv_title_search)
    ImageView             tvTitleSearch;
    @Bind(R.id.slid_layout)
    SlidingTabLayout      slidLayout;
    @Bind(R.id.view_pager)
    NoScrollViewPager     viewPager;
    private ListPopWindow menuPopup;
    private OAFragment[]  fragments;

    private MainPagerAdapter pagerAdapter;

    private PopupWindow filterPopup;
    private TextView    okView;
    private long        nowMillis;
    private TimePickerView timePicker;
    private String         startDateText;
    private String         endDateText;
    private TextView       startDateView;
    private TextView       endDateView;
    private TextView       typeView;
    private ArrayList<String> statusList;
    private OptionsPickerView statusPicker;
    private ArrayList<String> menuItems = new ArrayList<String>();


    /**
     * Builds a new SimpleDateFormat on each call, giving yyyy-MM-dd in the default locale and time
     * zone. The pickers use it both for the displayed text and for the text that is then Base64
     * encoded.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormater.format(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oamain);
        ButterKnife.bind(this);
        // Each newly created page gets an "id" argument equal to its index, 0 to 2; a page that is
        // found again keeps the arguments it was saved with.
        fragments = new OAFragment[3];
        for (int i = 0; i < fragments.length; i++) {
            // Reuse a page the pager's fragment manager has restored, if any.
            fragments[i] = (OAFragment) getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            // The tag has the form FragmentPagerAdapter gives its fragments. After recreation the
            // array therefore holds the instances the manager already has, not fresh copies.
            if (fragments[i] != null) {
                continue;
            }
            fragments[i] = new OAFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", i);
            fragments[i].setArguments(bundle);
        }
        // The adapter is created only after the array is filled, because getItem and getPageTitle
        // index straight into fragments.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // swiping between pages is disabled
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Because every touch is consumed, pages change only through the tab strip.
                return true;
            }
        });
        slidLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // On every tab change, all three pages are asked to hide their keyboard, whichever
                // tab was left.
                for (int i = 0; i < fragments.length; i++) {
                    fragments[i].hideKeyboard();
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The tab strip reads its tabs from the pager's adapter, so it is attached only after
        // setAdapter.
        slidLayout.setViewPager(viewPager);
        menuItems.clear();
        menuPopup = new ListPopWindow(this, menuItems, 1);
        menuItems.add("新建任务");
        menuItems.add("统计任务");
        // onItemSelected maps a position back through menuItems and switches on the entry text.
        // The order of the two add calls therefore decides which position opens which screen.
        menuPopup.setListener(new ListPopWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                menuPopup.dismiss();
                switch (menuItems.get(position)) {
                case "新建任务":
                    ActivityNavigator.startActivity(OAMainActivity.this, NewProjectActivity.class);
                    break;
                case "统计任务":
                    ActivityNavigator.startActivity(OAMainActivity.this, TaskStatisticsActivity.class);
                    break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @OnClick({R.id.btn_back, R.id.tv_title_menu, R.id.tv_title_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.tv_title_menu:
            menuPopup.toggle(tvTitleMenu);
            break;
        case R.id.tv_title_search:
            // The filter popup is built on the first search tap and reused afterwards, so the
            // chosen dates and status stay between openings.
            if (filterPopup == null) {
                initFilterPopup();
            }
            // If the popup is already showing, it is not shown again, so a second tap on the icon
            // leaves it open rather than closing it.
            if (!filterPopup.isShowing()) {
                filterPopup.showAsDropDown(tvTitleSearch);
            }
            break;
        }
    }

    private void initFilterPopup() {
        filterPopup = new PopupWindow(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_shaixuan_pop, null, false);
        okView = (TextView) inflate.findViewById(R.id.shaixuan_ok);
        startDateView = (TextView) inflate.findViewById(R.id.shaixuan_start);
        endDateView = (TextView) inflate.findViewById(R.id.shaixuan_end);
        typeView = (TextView) inflate.findViewById(R.id.shaixuan_type);
        TextView statusView = (TextView) inflate.findViewById(R.id.shaixuan_status);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The eight status entries and their picker are built on the first tap only; later
                // taps show the same picker.
                if (statusPicker == null) {
                    statusList = new ArrayList<String>();
                    statusList.add("全部");
                    statusList.add("无法完成");
                    statusList.add("拒收");
                    statusList.add("撤回");
                    statusList.add("待接收");
                    statusList.add("进行中");
                    statusList.add("待确认");
                    statusList.add("已完成");
                    statusPicker = new OptionsPickerView(OAMainActivity.this);
                    statusPicker.setTitle("选择状态");
                    statusPicker.setPicker(statusList, null, null, true);
                    statusPicker.setCyclic(true, true, true);
                    statusPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int index1, int index2, int index3) {
                            // the first entry maps to status -4
                            statusIndex = index1 - 4;
                            statusView.setText(statusList.get(index1));
                        }
                    });
                }
                statusPicker.show();
            }
        });
        // nowMillis is captured once, when the popup is built, and is the upper bound that every
        // later date pick is clamped to.
        nowMillis = System.currentTimeMillis();
        // 2592000000 ms is 30 × 24 × 3600 × 1000, so the default range shown is the 30 days ending
        // today.
        startDateText = DateFormatter.formatDate(new Date(nowMillis - 2592000000L));
        endDateText = DateFormatter.formatDate(new Date(nowMillis));
        startDateView.setText(startDateText);
        endDateView.setText(endDateText);
        inflate.findViewById(R.id.shaixuan_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only if no time picker exists yet or isShowing() is false on the most
                // recent one.
                if (timePicker == null || !timePicker.isShowing()) {
                    filterPopup.dismiss();
                }
            }
        });
        // Like cancel, OK does nothing while the latest time picker is showing; otherwise it
        // closes the popup and then runs applyFilter.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timePicker == null || !timePicker.isShowing()) {
                    filterPopup.dismiss();
                    applyFilter();
                }
            }
        });
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(1);
            }
        });
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(2);
            }
        });
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(OAMainActivity.this, "选择类型", Toast.LENGTH_SHORT).show();
            }
        });
        filterPopup.setWidth(DensityUtils.getScreenWidth(this) / 2);
        filterPopup.setBackgroundDrawable(null);
        filterPopup.setContentView(inflate);
    }

    private void showEndPicker() {
        timePicker.show();
    }

    private void showStartPicker() {
        timePicker.show();
    }

    /**
     * Both start at 0 and change only when the user picks a date, not when the default range is
     * shown in initFilterPopup, so the first pick is compared against 0.
     */
    long startMillis = 0;
    long endMillis   = 0;
    /**
     * Holds the picker index minus 4, so the eight status entries give values from -4 to 3. The
     * default equals the first entry's value until another entry is picked.
     */
    private int statusIndex = -4;

    private void showTimePicker(final int dateType) {
        // A new picker is created on every tap and opens on today's date, not on the date already
        // chosen. dateType 1 edits the start and 2 edits the end.
        timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        timePicker.setTime(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);
        switch (dateType) {
        case 1://startpicker
            timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    startMillis = date.getTime();
                    // A start later than nowMillis is clamped in startMillis only; the displayed
                    // dates and stored texts stay as they were, and a toast is shown.
                    if (startMillis > nowMillis) {//之后的时间不能选择
                        startMillis = nowMillis;
                        Toast.makeText(OAMainActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
                    } else {

                        // the range is limited to 30 days
                        if (startMillis > endMillis) {
                            // 720 hours is 30 days. Take now as day 100: with endMillis still 0,
                            // picking day 90 puts start after end, and since day 120 is not before
                            // day 100, end becomes now, giving 90 to 100. Picking day 50 with end
                            // at day 95 skips this branch, and the span check below cuts end to
                            // day 80.
                            if (startMillis + 720 * 60 * 60 * 1000l < nowMillis) {
                                endMillis = startMillis + 720 * 60 * 60 * 1000l;
                            } else {
                                endMillis = nowMillis;
                            }
                        }
                        // 720*60*60 is 2,592,000, which still fits in an int, and the final 1000l
                        // turns the last multiplication into a long, giving 2,592,000,000 ms
                        // without int overflow.
                        if (endMillis - startMillis > 720 * 60 * 60 * 1000l) {
                            endMillis = startMillis + 720 * 60 * 60 * 1000l;
                            if (endMillis > nowMillis) {
                                endMillis = nowMillis;
                            }
                        }
                        Date date1 = new Date(endMillis);
                        endDateText = formatDate(date1);
                        try {
                            // endDateText keeps the Base64 form, trimmed of the line break that
                            // Base64.DEFAULT appends, while the view shows the plain yyyy-MM-dd
                            // date.
                            endDateText = Base64.encodeToString(endDateText.getBytes("UTF-8"), Base64.DEFAULT).trim();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        endDateView.setText(formatDate(date1));
                        startDateView.setText(formatDate(date));
                        startDateText = formatDate(date);
                        try {
                            startDateText = Base64.encodeToString(startDateText.getBytes("UTF-8"), Base64.DEFAULT).trim();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            showStartPicker();
            break;
        case 2://endpicker
            timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override

                public void onTimeSelect(Date date) {
                    // An end pick is clamped to nowMillis first, and the start is then moved to
                    // keep the range within 30 days. For example, with end at day 100 and start
                    // still 0, start becomes day 70.
                    endMillis = date.getTime();
                    if (endMillis > nowMillis) {
                        endMillis = nowMillis;
                    }
                    if (endMillis < startMillis) {
                        // 20 * 60 * 60 * 1000 ms is 20 hours, so an end picked before the current
                        // start pulls the start to 20 hours before the end.
                        startMillis = endMillis - 20 * 60 * 60 * 1000l;
                    }
                    if (endMillis - startMillis > 720 * 60 * 60 * 1000l) {
                        startMillis = endMillis - 720 * 60 * 60 * 1000l;
                    }
                    startDateView.setText(formatDate(new Date(startMillis)));
                    Date date1 = new Date(startMillis);
                    startDateText = formatDate(date1);
                    endDateView.setText(formatDate(new Date(endMillis)));
                    endDateText = formatDate(date);
                    try {
                        // Both text fields are stored Base64 encoded and trimmed, while the two
                        // views keep the readable dates.
                        startDateText = Base64.encodeToString(startDateText.getBytes("UTF-8"), Base64.DEFAULT).trim();
                        endDateText = Base64.encodeToString(endDateText.getBytes("UTF-8"), Base64.DEFAULT).trim();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            showEndPicker();
            break;
        }
    }

    public void applyFilter() {
        // The filter reads the dates from the on-screen views in yyyy-MM-dd form, not from the
        // Base64 texts. It sends the same dates and statusIndex to all three pages.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].search(startDateView.getText().toString(), endDateView.getText().toString(), statusIndex);
        }
    }

    /**
     * Serves the fragments array built in onCreate; the count is fixed at 3 and has to match the
     * array length.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab's label comes from its page's getTypeLabel.
            return fragments[position].getTypeLabel();
        }

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }
}
