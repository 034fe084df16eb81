/*
 * Binds MainOrder entries into a single-layout list. Each row shows a number, description, station
 * name, creation time and a state label with its color. convert casts each item and delegates to
 * bindOrder.
 */
package com.example.diyiproject.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.diyiproject.R;
import com.example.diyiproject.bean.MainOrder;

import java.util.List;

public class ProgressAdapter2 extends BaseQuickAdapter {

    //参数1：当前项的布局id
    //参数2：完整的 数据集合
    public ProgressAdapter2(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void bindOrder(BaseViewHolder holder, MainOrder order) {

        // getAdapterPosition counts from zero, so the first row shows 1.
        holder.setText(R.id.tv_number, "" + (holder.getAdapterPosition() + 1));
        holder.setText(R.id.tv_title, order.getDescription());
        holder.setText(R.id.tv_station, order.getStationname());
        // createTime must be non-null. The T separator becomes a space.
        holder.setText(R.id.tv_time, order.getCreateTime().replace("T"," "));
        // States -1 to 3 each set both a label and a color. Any other state sets only the unknown
        // label and keeps whatever text color the recycled row had.
        switch (order.getState()) {
            case -1:
                holder.setText(R.id.tv_type, "已关闭");
                holder.setTextColor(R.id.tv_type, Color.parseColor("#f91111"));
                break;
            case 0:
                holder.setText(R.id.tv_type, "待接单");
                holder.setTextColor(R.id.tv_type, Color.parseColor("#FF8840"));
                break;
            case 1:
                holder.setText(R.id.tv_type, "已接单");
                holder.setTextColor(R.id.tv_type, Color.parseColor("#00C1DE"));
                break;
            case 2:
                holder.setText(R.id.tv_type, "待评价");
                holder.setTextColor(R.id.tv_type, Color.parseColor("#29DD48"));
                break;
            case 3:
                holder.setText(R.id.tv_type, "已完成");
                holder.setTextColor(R.id.tv_type, Color.parseColor("#9b9b9b"));
                break;
            default:
                holder.setText(R.id.tv_type, "未 知");
                break;
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindOrder(helper, (MainOrder) item);
    }
}
