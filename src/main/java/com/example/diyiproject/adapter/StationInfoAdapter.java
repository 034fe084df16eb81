/*
 * Lists the kinds of data a station offers. Each row shows the kind's name and an icon found
 * through IconService. When dataType is the real-time label, the row also shows the value at the
 * same index in numbers. Rows are recycled through a holder stored in the view tag, and icon
 * drawables are resolved by name from the app package's resources at bind time.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.IconBean;
import com.example.diyiproject.service.IconService;

import java.util.ArrayList;
import java.util.List;

public class StationInfoAdapter extends BaseAdapter {

    private List<String> kinds;
    private Context context;
    private ArrayList<String> numbers;
    private LayoutInflater inflater;
    private String dataType;

    /**
     * A scratch value overwritten on each getView call. It only carries the resolved id from
     * getIdentifier to setImageResource.
     */
    private int iconResId;
    /**
     * Real-time values are colored by row index; from the sixth row on the colors repeat.
     */
    private String[] colors = {"#ffa10b", "#82d428", "#f4445a", "#f6b958", "#3d8ee7"};

    public StationInfoAdapter(List<String> kinds2, Context context, ArrayList<String> numbers, String dataType) {
        this.kinds = kinds2;
        this.context = context;
        this.numbers = numbers;
        this.dataType = dataType;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {

        // A null kinds list shows zero rows, so the list asks for no views.
        return kinds == null ? 0 : kinds.size();
    }

    @Override
    public Object getItem(int arg0) {
        return kinds.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout params on the root of the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.item_listview_station_detail_info, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_home_head_icon);
            holder.kind = (TextView) convertView.findViewById(R.id.tv_kind);
            holder.number = (TextView) convertView.findViewById(R.id.tv_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // numbers may be shorter than kinds. With 4 kinds and 3 numbers, position 3 gets an empty
        // value and its text color is left as the recycled view had it.
        if ("实时数据".equals(dataType)) {
            if (position < numbers.size()) {
                holder.number.setText(numbers.get(position));
                holder.number.setTextColor(Color.parseColor(colors[position % colors.length]));
            }else {

                holder.number.setText("");
            }
        } else {
            // The number is cleared in every branch that shows no value, so a recycled row never
            // shows a stale number.
            holder.number.setText("");
        }

        holder.kind.setText(kinds.get(position));

        //更换图片
        Resources res = context.getResources();
        // getIcon maps the kind name to an IconBean. When it returns null, the row shows
        // ic_launcher. getIdentifier looks names up as drawables of com.example.diyiproject and
        // returns 0 when no drawable has that name.
        if (kinds != null) {
            IconBean icon = IconService.getIcon(context, kinds.get(position));
            if (icon != null) {
                iconResId = res.getIdentifier(icon.getIcon_name(), "drawable", "com.example.diyiproject");
                holder.icon.setImageResource(iconResId);
            } else {
                iconResId = res.getIdentifier("ic_launcher", "drawable", "com.example.diyiproject");
                holder.icon.setImageResource(iconResId);
            }
        } else {
            iconResId = res.getIdentifier("ic_launcher", "drawable", "com.example.diyiproject");
            holder.icon.setImageResource(iconResId);
        }

        return convertView;
    }

    public static class ViewHolder {
        ImageView icon;
        TextView kind;
        TextView number;
    }
}
