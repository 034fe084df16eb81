/*
 * Shows work orders as numbered rows: a 1-based index, description, station name, creation time
 * with "T" replaced by two spaces, and a coloured state label. Rows recycle through a
 * ProgressHolder tag, and every field is rewritten on each bind.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.WorkOrderBean;

import java.util.ArrayList;

/**
 * 工单进度适配器
 */

public class WorkOrderProgressAdapter extends GenericListAdapter<WorkOrderBean> {
    private ArrayList<WorkOrderBean> workOrders;
    private Context context;
    public WorkOrderProgressAdapter(Context context, ArrayList<WorkOrderBean> workOrders) {
        super(context, workOrders);
        this.context= context;
        this.workOrders = workOrders;
    }

    public static class ProgressHolder {
        TextView titleView;//标题
        TextView stationView;//控制站
        TextView typeView;//完成情况
        TextView timeView;//创建时间
        TextView numberView;//编号

    }

    @Override
    public int getCount() {
        // Counts straight from the list, so a null list would fail here.
        return workOrders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the work order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProgressHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context,R.layout.item_listview_progress,null);
            holder = new ProgressHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.stationView = (TextView) convertView.findViewById(R.id.tv_station);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            convertView.setTag(holder);
        }else{

            // Recycled rows keep their old contents until the writes below overwrite them.
            holder = (ProgressHolder) convertView.getTag();
        }

        //标号
        holder.numberView.setText((position+1)+"");
        //标题
        holder.titleView.setText(workOrders.get(position).getDescription());

        //控制站名称
        holder.stationView.setText(workOrders.get(position).getStationname());
        //时间
        holder.timeView.setText((workOrders.get(position).getCreateTime().toString()).replace("T","  "));

        //工单状态
        switch (workOrders.get(position).getState()){
            // States -1 to 3 map to closed, awaiting acceptance, accepted, awaiting review and
            // completed, each with its own colour. Any other value has no branch, so a recycled
            // row keeps its previous label.
            case -1:
                holder.typeView.setText("已关闭");
                holder.typeView.setTextColor(Color.parseColor("#f91111"));
                break;
            case 0:
                holder.typeView.setText("待接单");
                holder.typeView.setTextColor(Color.parseColor("#FF8840"));
                break;
            case 1:
                holder.typeView.setText("已接单");
                holder.typeView.setTextColor(Color.parseColor("#00C1DE"));
                break;
            case 2:
                holder.typeView.setText("待评价");
                holder.typeView.setTextColor(Color.parseColor("#29DD48"));
                break;
            case 3:
                holder.typeView.setText("已完成");
                holder.typeView.setTextColor(Color.parseColor("#9b9b9b"));
                break;
        }

        return convertView;
    }
}
