/*
 * Binds a list of menu-name strings to grid cells that each show a short label and an icon. For a
 * small set of full names, getView shows a shorter label, and any other name is shown unchanged.
 * The icon is found by passing the full name to IconService. The IconBean it returns names a
 * drawable, which is resolved to a resource id at runtime. When the lookup finds nothing, the cell
 * falls back to the ic_launcher drawable. HomeMenuAdapter creates one of these per menu section
 * and dispatches clicks on the full names, not on the shortened labels.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.IconBean;
import com.example.diyiproject.service.IconService;

import java.util.List;

/**
 * A null list is treated as empty by getCount, so no cells are drawn; getItem and getView still
 * index the list directly.
 */
public class FunctionIconAdapter extends BaseAdapter {

    private List<String> names;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Scratch value rewritten on every getView call; it carries nothing from one cell to the next.
     */
    private int iconResId;

    public FunctionIconAdapter(List<String> names, Context context) {
        this.names = names;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder stored in the view's tag when the grid recycles a cell, so findViewById
     * runs only once per inflated cell.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionIconViewHolder holder;
        if (null == convertView) {
            holder = new FunctionIconViewHolder();
            convertView = inflater.inflate(R.layout.item_gridview_home_head, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_home_head_icon);
            holder.info = (TextView) convertView.findViewById(R.id.tv_home_head_info);
            convertView.setTag(holder);
        } else {
            holder = (FunctionIconViewHolder) convertView.getTag();
        }
        // Only the label shown on screen is shortened. For example, 站点派件指数 is displayed as 派件指数,
        // but the list still holds the full name, so icon lookup and click handling both see
        // 站点派件指数.
        if(names.get(position).equals("站点派件指数")){
            holder.info.setText("派件指数");
        }else if(names.get(position).equals("站点揽件指数")){
            holder.info.setText("揽件指数");
        }else if(names.get(position).equals("站点收入指数")){
            holder.info.setText("收入指数");
            context.getResources();
        }else if(names.get(position).equals("站点综合指数")){
            holder.info.setText("综合指数");
        }else if(names.get(position).equals("公司派件统计")){
            holder.info.setText("派件统计");
        }else if(names.get(position).equals("公司揽件统计")){
            holder.info.setText("揽件统计");
        }else if(names.get(position).equals("公司揽费统计")){
            holder.info.setText("揽费统计");
        }else if(names.get(position).equals("工单（站点）")){
            holder.info.setText("售后工单");
        }else if(names.get(position).equals("工单（售后）")){
            holder.info.setText("工单管理");
        }else{
            holder.info.setText(names.get(position));
        }

        //图标资源读取
        Resources res = context.getResources();
        // Both branches end by setting an image, so a recycled cell never keeps the icon of the
        // item it showed before.
        if(names != null){
            // The icon is keyed on the full name, not the shortened label, so the two can be
            // changed independently.
            IconBean iconBean = IconService.getIcon(context,names.get(position));
            if (iconBean!= null){
                // getIdentifier searches by resource name in the drawable type of the app package
                // and returns 0 when no resource has that name.
                iconResId = res.getIdentifier(iconBean.getIcon_name(),"drawable", "com.example.diyiproject");
                holder.icon.setImageResource(iconResId);
            }else{
                // Used when IconService has no entry for this name.
                iconResId = res.getIdentifier("ic_launcher","drawable", "com.example.diyiproject");
                holder.icon.setImageResource(iconResId);
            }
        }else{
            iconResId = res.getIdentifier("ic_launcher","drawable", "com.example.diyiproject");
            holder.icon.setImageResource(iconResId);
        }

        return convertView;
    }

    public static class FunctionIconViewHolder {
        ImageView icon;
        TextView info;
    }
}
