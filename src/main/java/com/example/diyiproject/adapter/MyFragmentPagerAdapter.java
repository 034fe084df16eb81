/*
 * Feeds a ViewPager with fragments and tab titles from parallel collections. The non-state base
 * keeps each created fragment in memory.
 */
package com.example.diyiproject.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    public String[] titles=null;
    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments,String[] title) {
        super(fm);
        this.fragments=fragments;
        this.titles=title;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages. The titles array needs at least as many entries as
        // there are fragments, because getPageTitle indexes it directly.
        if(fragments==null){
            return 0;
        }
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
