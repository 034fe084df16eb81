/*
 * Shows three pages of work orders (in progress, finished, all) in a pager with a tab strip, under
 * a title bar whose filter text opens FilterActivity. The filter result reloads the all-orders
 * page. BaseActivity.onCreate sets the layout and binds the views, then initViews builds the
 * adapter over a still-empty list, and initData fills that list and notifies both the adapter and
 * the tab strip. The fragment list, tabTitles and the page index used in the fragment tag and in
 * setCurrentItem must stay aligned by index.
 */
package com.example.diyiproject.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.diyiproject.R;
import com.example.diyiproject.adapter.MyFragmentPagerAdapter;
import com.example.diyiproject.fragment.serverfragment.AllOrderFragment;
import com.example.diyiproject.fragment.serverfragment.AlreadyFinishedFragment;
import com.example.diyiproject.fragment.serverfragment.OnGoingFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class AftermarketWorkOrderActivity extends BaseActivity {
    @Bind(R.id.btn_back)
    ImageView btnBack;
    @Bind(R.id.re_title)
    RelativeLayout reTitle;
    @Bind(R.id.tv_title_add)
    TextView tvTitleAdd;
    @Bind(R.id.tl_3)
    SlidingTabLayout tl3;
    @Bind(R.id.vp)
    ViewPager vp;

    /**
     * Passed to the pager adapter in initViews while still empty; initData adds the pages
     * afterwards and then notifies the adapter.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Kept in its own field because onActivityResult sends filter values straight to this page.
     */
    private AllOrderFragment allOrderFragment;
    private  com.example.diyiproject.adapter.MyFragmentPagerAdapter pagerAdapter;
    /**
     * Tab labels by page index: index 2 is the all-orders page that the filter targets.
     */
    String[] tabTitles = {"进行中","已完成","全部"};
    @Override
    protected int getLayoutId() {
        return R.layout.activity_client_work_order;
    }

    @Override
    protected void initViews() {
        // Turns the title bar's action text into the filter entry point handled in onClick.
        tvTitleAdd.setText("筛选");
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new com.example.diyiproject.adapter.MyFragmentPagerAdapter(fragmentManager, fragmentList,tabTitles);
        vp.setAdapter(pagerAdapter);
        // The tab strip reads its tabs from the pager, so it too must be notified once initData
        // adds the pages.
        tl3.setViewPager(vp);
    }

    @Override
    protected void initData() {
        // Reuse the page the pager's fragment manager has restored, if any.
        allOrderFragment = (AllOrderFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":2");
        // On a first launch no fragment carries the tag, so a new one is made. After recreation
        // the restored instance is reused, so filter results reach the page that is actually
        // displayed.
        if (allOrderFragment == null) {
            allOrderFragment = new  AllOrderFragment();
        }
        // The add order fixes the page indexes: 0 in progress, 1 finished, 2 all. This matches
        // tabTitles and the ":2" suffix of the tag.
        fragmentList.add(new OnGoingFragment());
        fragmentList.add(new AlreadyFinishedFragment());
        fragmentList.add(allOrderFragment);

        // Both notifications are needed: the pager re-reads its page count, and the tab strip
        // rebuilds its tabs from it.
        pagerAdapter.notifyDataSetChanged();
        tl3.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one onClick uses when it starts the filter screen.
        switch (requestCode) {
            case 0:
                // data is null when the filter screen closes without setting a result, for example
                // on back, and then nothing is reloaded.
                if (data != null) {
                    // The defaults of -2 and 0 apply when an extra is absent. They reach
                    // loadOrders as the strings "-2" and "0" through concatenation, while absent
                    // string extras are passed as null.
                    int selectedRealState = data.getIntExtra("selectedRealState",-2);
                    int selectedDeviceId = data.getIntExtra("selectedDeviceId",0);
                    String startTime = data.getStringExtra("startTime");
                    String endTime = data.getStringExtra("endTime");
                    String selectedAccount = data.getStringExtra("selectedAccount");
                    String provinceId = data.getStringExtra("provinceId");
                    String cityId = data.getStringExtra("cityId");
                    allOrderFragment.loadOrders(0, selectedAccount, startTime, endTime, selectedRealState + "", selectedDeviceId + "", provinceId, cityId, true);
                }
                break;
        }
    }


    @OnClick({R.id.btn_back, R.id.tv_title_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_title_add:
                Intent intent = new Intent();
                intent.setClass(AftermarketWorkOrderActivity.this,FilterActivity.class);
                startActivityForResult(intent,0);
                // Moves to page 2 at once, so the all-orders list is the one showing when the
                // filter result comes back.
                vp.setCurrentItem(2,true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

}
