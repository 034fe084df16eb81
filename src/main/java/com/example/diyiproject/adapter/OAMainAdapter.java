/*
 * Lists OA task items, each with a running number, title, creator, receiver, creation time and a
 * colored status label. getView recycles rows through a ButterKnife-bound holder kept in the view
 * tag. It rewrites every text on each call, so a recycled row shows the current item.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.OAMainItemBean;

import java.util.List;

public class OAMainAdapter extends BaseAdapter {
    private List<OAMainItemBean> items;
    private Context context;

    public OAMainAdapter(List<OAMainItemBean> items, Context contenxt) {
        this.items = items;
        this.context = contenxt;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_listview_progress, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is reset on every bind, so a recycled row always shows the receiver line.
        holder.tvSave.setVisibility(View.VISIBLE);
        OAMainItemBean item = items.get(position);
        // getCreateTime must not be null. The T between date and time is shown as a space.
        holder.tvTime.setText(item.getCreateTime().replace("T"," "));
        holder.tvTitle.setText(item.getTitle());
        holder.tvStation.setText("发起人: " + item.getCreatePeopleName());
        holder.tvSave.setText("接收人: " + item.getExecutePeopleName());
        // States -3 and -2 share one color. A state outside -3 to 3 sets no color, so the label
        // keeps the color the recycled view had.
        switch (item.getState()) {
            case -3:
                holder.tvType.setTextColor(Color.parseColor("#FF8840"));//黄
                break;
            case -2:
                holder.tvType.setTextColor(Color.parseColor("#FF8840"));
                break;
            case -1:
                holder.tvType.setTextColor(Color.parseColor("#F91111"));//红
                break;
            case 0:
                holder.tvType.setTextColor(Color.parseColor("#4A90E2"));//蓝
                break;
            case 1:
                holder.tvType.setTextColor(Color.parseColor("#29DD48"));//绿
                break;
            case 2:
                holder.tvType.setTextColor(Color.parseColor("#34D8F2")); //蓝
                break;
            case 3:
                holder.tvType.setTextColor(Color.parseColor("#9b9b9b")// 灰
                );
                break;
        }
        // The label text comes from the bean's own string and not from the state code, so the text
        // and the color are chosen separately.
        holder.tvType.setText(item.getStateView());

        // Java evaluates left to right, so position + 1 is added as ints before the string
        // conversion. Position 0 therefore shows "1", not "01".
        holder.tvNumber.setText(position + 1 + "");
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_station)
        TextView tvStation;
        @Bind(R.id.tv_save)
        TextView tvSave;
        @Bind(R.id.tv_type)
        TextView tvType;
        @Bind(R.id.tv_time)
        TextView tvTime;
        @Bind(R.id.tv_number)
        TextView tvNumber;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
