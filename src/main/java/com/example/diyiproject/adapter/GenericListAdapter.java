/*
 * Abstract list adapter base that answers count and item queries from the list given at
 * construction and uses each item's position as its id, leaving getView to subclasses.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class GenericListAdapter<T> extends BaseAdapter {

	private Context context;
	private ArrayList<T> items;

	public GenericListAdapter(Context context, ArrayList<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
