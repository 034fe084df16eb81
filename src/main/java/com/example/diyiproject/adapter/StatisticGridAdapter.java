/*
 * Binds a list of strings to grid cells built from the same item_gridview_home_head layout that
 * FunctionIconAdapter uses. Each cell shows its string as the label and always uses the
 * statistical drawable as its icon. A null list gives a grid with no cells.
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

import java.util.List;

public class StatisticGridAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;
    private LayoutInflater inflater;

    public StatisticGridAdapter(List<String> items, Context context) {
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

    /**
     * The holder is cached in the view's tag, so a recycled cell skips findViewById. Both the
     * label and the icon are set on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatisticViewHolder holder;
        if (null == convertView) {
            holder = new StatisticViewHolder();
            convertView = inflater.inflate(R.layout.item_gridview_home_head, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_home_head_icon);
            holder.info = (TextView) convertView.findViewById(R.id.tv_home_head_info);
            convertView.setTag(holder);
        } else {
            holder = (StatisticViewHolder) convertView.getTag();
        }

        holder.info.setText(items.get(position));
        // Every cell gets this same image whatever its text; there is no per-item lookup as in
        // FunctionIconAdapter.
        holder.icon.setImageResource(R.drawable.statistical);
        return convertView;
    }

    public static class StatisticViewHolder {
        ImageView icon;
        TextView info;
    }
}
