/*
 * Supplies a ViewPager with pages from the caller's fragment list. It uses the state-saving pager
 * base, so off-screen fragments can be destroyed and later restored from saved state. Every page
 * title is blank.
 */
package com.example.diyiproject.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContentFragmentAdapter extends FragmentStatePagerAdapter {


	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Nothing in this class changes this value, so getItemPosition always reports -1, which
	 * PagerAdapter reads as POSITION_UNCHANGED.
	 */
	private int selectedIndex = -1;

	public ContentFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getItemPosition(Object object) {
		return getSelectedIndex();
	}

	@Override
	public Fragment getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
}
