/*
 * Backs a contact-picking list: it holds LinkmanBean rows plus a separate list of the rows the
 * user has ticked, and builds one recycled row view per item. getView shows a letter header only
 * on the first row of each letter group, using getSectionForPosition and then
 * getPositionForSection. It shows checkboxes only while check mode is on. toggleSelection and
 * setCheckMode change state without calling notifyDataSetChanged, so the caller must refresh the
 * list afterwards. Items are expected to arrive already grouped by sortLetters, and each
 * sortLetters must be non-empty.
 */
package com.example.diyiproject.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.LinkmanBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LinkmanSelectAdapter extends BaseAdapter {
	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public TextView catalogView;
		public TextView titleView;
		public TextView numberView;
		public CheckBox checkBox;
	}

	private List<LinkmanBean> items;
	private LayoutInflater inflater;
	
	private Context context;
	private boolean checkMode = false;
	/**
	 * Selection is kept apart from items and is not cleared by updateData, so ticked contacts
	 * survive a data swap. Membership uses List.contains, so a match depends on LinkmanBean's
	 * equals.
	 */
	private List<LinkmanBean> selectedItems = new ArrayList<LinkmanBean>();
	
	private boolean isSelected(LinkmanBean LinkmanBean) {
		return selectedItems.contains(LinkmanBean);
	}

	private void removeFromSelected(int position) {
		if (selectedItems.contains(items.get(position))) {
			selectedItems.remove(items.get(position));
		}
	}

	private void addToSelected(int position) {
		if (!selectedItems.contains(items.get(position))) {
			selectedItems.add(items.get(position));
		}
	}
	
    /**
     * Returns the raw char value of the first sort letter, not upper-cased, e.g. sortLetters "A"
     * gives 65. An empty sortLetters throws StringIndexOutOfBoundsException.
     */
    public int getSectionForPosition(int position) {
        return items.get(position).sortLetters.charAt(0);
    }
    
    /**
     * Returns the live list rather than a copy, so a caller that changes it changes the adapter's
     * selection.
     */
    public List<LinkmanBean> getSelectedItems() {
    	return selectedItems;
    }
    
    /**
     * A null argument becomes an empty list, so getCount and getView never see a null items list.
     */
    public void updateData(List<LinkmanBean> items) {
    	if(items == null) this.items = new ArrayList<LinkmanBean>();
    	else this.items = items;
    	notifyDataSetChanged();
    }
    
    public LinkmanSelectAdapter(List<LinkmanBean> items, Context context) {
    	if(items == null) this.items = new ArrayList<LinkmanBean>();
    	else this.items = items;
    	
    	this.context = context;
    	this.inflater = LayoutInflater.from(context);
    }
    
    public void setCheckMode(boolean enable) {
    	this.checkMode = enable;
    }
    
    /**
     * 根据分类首字母的Char ascii值获取其第一次出现的位置，没有则返回-1
     */
    public int getPositionForSection(int section) {
        // Linear scan run once per getView call, so drawing the visible rows costs O(n) each.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
         
        return -1;
    }
    
    public void toggleSelection(int position) {
    	if(isSelected(items.get(position))) {
    		removeFromSelected(position);
    	}
    	else {
    		addToSelected(position);
    	}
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
		// Uses the position as the id, so ids are not stable when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		LinkmanBean LinkmanBean = items.get(position);
		
		if(convertView == null) {
			holder = new ViewHolder();
			// Inflates with a null parent, which the SuppressLint above allows; the root layout
			// params from the XML are therefore not applied.
			convertView = inflater.inflate(R.layout.item_people_select, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.title);
			holder.numberView = (TextView)convertView.findViewById(R.id.number);
			holder.catalogView = (TextView)convertView.findViewById(R.id.catalog);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cbChecked);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		//根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		
		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if(position == getPositionForSection(section)) {
			holder.catalogView.setVisibility(View.VISIBLE);
			holder.catalogView.setText(LinkmanBean.sortLetters);
		}
		else {
			holder.catalogView.setVisibility(View.GONE);
		}
		
		holder.titleView.setText(items.get(position).name);
		holder.numberView.setText(items.get(position).department);
		// The checked state and visibility are set on every bind because the row may be a recycled
		// view still holding another contact's state.
		holder.checkBox.setChecked(isSelected(LinkmanBean));
		
		if(checkMode) { 
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		else {
			holder.checkBox.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
