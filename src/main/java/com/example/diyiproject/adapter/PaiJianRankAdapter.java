/*
 * Binds PaiJianIndexBean entries to ranking rows showing the station name, a zero-padded rank
 * number and an index value. A unit suffix chosen by rankType is appended to the index value.
 * setRankType lets the caller switch units on the same adapter. Rank numbers below 4 are drawn in
 * one colour and all others in a second colour.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.PaiJianIndexBean;

import java.util.List;

public class PaiJianRankAdapter extends BaseAdapter {
    private List<PaiJianIndexBean> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Selects the unit suffix in getView: 1, 2 or 3, as listed in the constructor's doc.
     */
    private int rankType;

    /**
     * @param rankType 1：件/人，2：元/人，3：绩效
     */
    public PaiJianRankAdapter(List<PaiJianIndexBean> items, Context context, int rankType) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.rankType = rankType;
    }

    /**
     * Changes only the suffix used by rows bound afterwards; nothing here causes the list to
     * redraw.
     */
    public void setRankType(int rankType) {
        this.rankType = rankType;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;

        if (null == convertView) {
            holder = new RankViewHolder();
            convertView = inflater.inflate(R.layout.item_listview_paijian_rank, null);
            holder.stationName = (TextView) convertView.findViewById(R.id.tv_account_name);
            holder.number = (TextView) convertView.findViewById(R.id.tv_account_number);
            holder.indexText = (TextView) convertView.findViewById(R.id.tv_account_index);
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }
        holder.stationName.setText(items.get(position).getStationName());

        // A rankType outside 1 to 3 sets no text on indexText at all.
        if(1 == rankType){
            holder.indexText.setText(items.get(position).getIndex() + "件/人");
        } else if(2 == rankType){
            holder.indexText.setText(items.get(position).getIndex() + "元/人");
        } else if(3 == rankType){
            holder.indexText.setText(items.get(position).getIndex() + "绩效");
        }

        // Ranks 1 to 3, and any value below 1, get the first colour. Because both branches set a
        // colour, recycled rows never keep a stale one.
        if(items.get(position).getNumber() < 4)
            holder.number.setTextColor(Color.parseColor("#F7B851"));
        else
            holder.number.setTextColor(Color.parseColor("#9BA7B9"));
        // The rank is padded to at least three digits: 7 shows as 007, 12 as 012, and 1234 stays
        // 1234.
        holder.number.setText(String.format("%03d", items.get(position).getNumber()));

        return convertView;
    }

    public static class RankViewHolder {
        TextView stationName;
        TextView indexText;
        TextView number;
    }
}
