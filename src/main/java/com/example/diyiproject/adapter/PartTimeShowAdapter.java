/*
 * Shows part-time workers in a list and picks the head and sex icons from the sex code. The time
 * column depends on a display mode fixed at construction: mode 0 turns the hour field into a
 * clock-in status, and mode 1 shows the hour count itself.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.PartTimerBean;

import java.util.ArrayList;

/**
 * 兼职查看适配器
 */
public class PartTimeShowAdapter extends GenericListAdapter<PartTimerBean> {
    private Context context;
    private ArrayList<PartTimerBean> partTimers;
    /**
     * 0 for the clock-in status view, 1 for the hours view; any other value leaves the time text
     * as the layout or a previous bind set it.
     */
    private int mode;
    public PartTimeShowAdapter(Context context, ArrayList<PartTimerBean> partTimers,int mode) {
        super(context, partTimers);
        this.context = context;
        this.partTimers = partTimers;
        this.mode=mode;
    }

    @Override
    public int getCount() {
        return partTimers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the PartTimerBean at that position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_part_time_show, null);
            holder = new ViewHolder();
            holder.headIcon = (ImageView) convertView.findViewById(R.id.iv_head_icon_select);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.iv_part_timer_sex);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_part_timer_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_part_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The sex code is compared as a string, so a null value matches neither branch and sets no
        // icon.
        if ("1".equals(partTimers.get(position).getSex())) { //男性头像
            holder.sexIcon.setImageResource(R.drawable.nanicon);
            holder.headIcon.setImageResource(R.drawable.head_icon);
        } else if ("0".equals(partTimers.get(position).getSex())){  //女性头像
            holder.sexIcon.setImageResource(R.drawable.nvicon);
            holder.headIcon.setImageResource(R.drawable.nvheadicon);
        }
        holder.nameText.setText(partTimers.get(position).getName());
        if(mode==0){
            // In mode 0, an hour value of exactly "8" counts as clocked in and shows in green; any
            // other value, null included, shows in red as not clocked in.
            if("8".equals(partTimers.get(position).getHour())){
                holder.timeText.setText("已打卡");
                holder.timeText.setTextColor(Color.GREEN);
            }else{
                holder.timeText.setText("未打卡");
                holder.timeText.setTextColor(Color.RED);
            }
        }else if(mode==1)
            holder.timeText.setText(partTimers.get(position).getHour()+"小时");
        return convertView;
    }

    public static class ViewHolder {
        ImageView headIcon;
        ImageView sexIcon;
        TextView nameText;
        TextView timeText;
    }
}
