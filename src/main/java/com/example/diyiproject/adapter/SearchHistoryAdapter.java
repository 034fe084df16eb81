/*
 * Lists stored search strings, each with a delete button. Pressing delete removes the entry from
 * PhoneService storage and from the in-memory list, then redraws the list.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.service.PhoneService;

import java.util.List;

/**
 *查询历史Adapter
 */
public class SearchHistoryAdapter extends BaseAdapter{

	private List<String> items;
	private Context context;
	private LayoutInflater inflater;

	public SearchHistoryAdapter(List<String> items, Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchHolder holder;
		if (convertView == null) {
			holder = new SearchHolder();
			convertView = inflater.inflate(R.layout.item_listview_search, null);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_search_deleter);
			holder.numberView = (TextView) convertView.findViewById(R.id.tv_search_number);
			convertView.setTag(holder);
		}else {
			holder = (SearchHolder) convertView.getTag();
		}
		holder.numberView.setText(items.get(position));
		// The listener is replaced on every bind, so a recycled view deletes the entry at its
		// current position.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The value is read for storage removal before the list entry is removed by index.
				// Reversing the order would delete the wrong stored entry.
				PhoneService.deletePhone(context, items.get(position));
				items.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public static class SearchHolder {
		TextView numberView;
		ImageView deleteButton;
	}
}
