/*
 * Hosts the user's work orders as three swipeable tabs: in progress, finished and all. A
 * FragmentPagerAdapter serves the fragments built in onCreate and links them to a
 * SlidingTabLayout. Tapping add opens product selection to start a new order. The screen registers
 * itself with ActivityLifecycleUtil on create and unregisters on destroy.
 */
package com.example.diyiproject.activity.workorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.fragment.clientfragment.AllClientOrderFragment;
import com.example.diyiproject.fragment.clientfragment.FinishOrderFragment;
import com.example.diyiproject.fragment.clientfragment.ProgressFragment;
import com.example.diyiproject.util.ActivityLifecycleUtil;
import com.example.diyiproject.util.ActivityNavigator;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 用户工单界面
 */
public class ClientWorkOrderActivity extends AppCompatActivity implements View.OnClickListener {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ClientWorkOrderPagerAdapter pagerAdapter;   // 工单管理适配器

    private TextView addButton;
    private ImageView backButton;
    /**
     * Indexed by page position, so the titles must stay in the same order and count as the
     * fragments added in onCreate.
     */
    private static final String[] tabTitles = new String[]{"进行中", "已完成", "全部"};

    /**
     * Filled before initViews attaches the adapter, so getCount already reports three pages when
     * the pager first lays out.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_work_order);
        // Each fragment is created once here with empty arguments; the adapter hands back these
        // same instances instead of building new ones.
        fragments.add(ProgressFragment.newInstance("", ""));
        fragments.add(FinishOrderFragment.newInstance("", ""));
        fragments.add(AllClientOrderFragment.newInstance("", ""));
        initViews();
        initListeners();
        ActivityLifecycleUtil.addActivity(this);
    }

    private void initViews() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tl_3);
        viewPager = (ViewPager) findViewById(R.id.vp);
        // Keeps one page on each side of the current tab alive, so with three tabs the middle tab
        // holds all three.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new ClientWorkOrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Runs after the pager has its adapter, because the tab strip takes its tab count and
        // titles from that adapter.
        tabLayout.setViewPager(viewPager);
        addButton = (TextView) findViewById(R.id.tv_title_add);
        backButton = (ImageView) findViewById(R.id.btn_back);
    }

    private void initListeners() {
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_add:
                // 跳转到产品选择界面
                ActivityNavigator.startActivity(this, ProductSelectActivity.class);
                break;
            case R.id.btn_back:
                // 回退键
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so the registry does not keep a reference to a
        // finished screen.
        ActivityLifecycleUtil.removeActivity(this);
    }

    class ClientWorkOrderPagerAdapter extends FragmentPagerAdapter {

        public ClientWorkOrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment at the given position; the adapter asks for each page
            // only when its fragment manager does not already hold one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return (null == fragments) ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position beyond the title array would throw, so adding a fragment also needs a
            // matching title.
            return tabTitles[position];
        }
    }
}
