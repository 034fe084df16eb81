/*
 * Builds popup menu rows from a list of label strings, each showing the label and an icon picked
 * by an exact label match. Rows are recycled through a PopItemHolder stored as the view's tag when
 * the view is first inflated. mode 1 switches the row to a light grey background with black text.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.diyiproject.R;

import java.util.ArrayList;

/**
 * 弹出菜单适配器
 */
public class PopMenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public and read at bind time, so changes to these show on the next redraw.
     */
    public ArrayList<String> items;
    public int mode;

    public PopMenuAdapter(Context context, ArrayList<String> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        PopItemHolder holder;
        if (convertView == null){
            holder =new PopItemHolder();
            // Inflates through the parent's context, not the stored one.
            convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_list_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.ll_background);
            convertView.setTag(holder);
        }else {
            holder = (PopItemHolder) convertView.getTag();
        }

        holder.numberView.setText(items.get(position));

        // A String switch compares with equals. "取消工单" and "请评价" share the same drawable. An
        // unlisted label sets no icon, so a recycled row keeps the previous row's icon.
        switch (items.get(position)) {
            case "取消工单":
                holder.iconView.setImageResource(R.drawable.criticism);
                break;
            case "上传结果":
                holder.iconView.setImageResource(R.drawable.finish_order_icon);
                break;
            case "处理工单":
                holder.iconView.setImageResource(R.drawable.deal_oeder_icon);
                break;
            case "请评价":
                holder.iconView.setImageResource(R.drawable.criticism);
                break;
            case "重新提交":
                holder.iconView.setImageResource(R.drawable.again_commit);
                break;
            case "新建任务":
                holder.iconView.setImageResource(R.drawable.new_project);
                break;
            case "统计任务":
                holder.iconView.setImageResource(R.drawable.statistics_project);
                break;
        }

        // Only mode 1 sets these colours. Other modes keep the layout defaults.
        if(mode==1){
            holder.backgroundLayout.setBackgroundColor(Color.parseColor("#F9F9F9"));
            holder.numberView.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag so findViewById runs once per
     * inflated view.
     */
    public class PopItemHolder {

        ImageView iconView;
        TextView numberView;
        LinearLayout backgroundLayout;

    }
}
