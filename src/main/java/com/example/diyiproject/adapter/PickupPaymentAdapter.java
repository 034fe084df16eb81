/*
 * Shows pickup payment records as rows with a checkbox, and tapping a row selects or deselects its
 * record. Each tap flips the record's isCheck flag, hands the whole list to the optional
 * SelectionListener and redraws. getView then rebuilds every checkbox from that flag, so the beans
 * hold the selection state across binds.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.LanJianHuiKuanBean;
import com.example.diyiproject.ui.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 揽件回款适配器
 */

public class PickupPaymentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LanJianHuiKuanBean> beans;
    /**
     * Receives the whole list after each tap. The read-only view sets none.
     */
    private SelectionListener listener;
    public interface SelectionListener {
        void onSelectionChanged(List<LanJianHuiKuanBean> data);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public PickupPaymentAdapter(ArrayList<LanJianHuiKuanBean> beans, Context context) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are found once per inflated row and kept in the tag for reuse.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_lanjian_huikuan, null);
            holder.companyText = (TextView) convertView.findViewById(R.id.tv_express_company);
            holder.expressNoText = (TextView) convertView.findViewById(R.id.tv_express_no);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.weightText = (TextView) convertView.findViewById(R.id.tv_weight);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_select);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_dianji);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.companyText.setText("快递公司：" + beans.get(position).getExpressCompany());
        holder.expressNoText.setText("单号：" + beans.get(position).getTrackNo());
        // The fee is shown as stored, followed by the yuan unit; unlike the weight, it is not
        // converted.
        holder.moneyText.setText("金额：" + beans.get(position).getPayFee() + "元");
        holder.addressText.setText("地址：" + beans.get(position).getAddress());
        // An empty operator time shows only the label; any other value is treated as seconds and
        // formatted by FormatUtils.
        if(!"".equals(beans.get(position).getOperatorTime())){
            holder.timeText.setText("时间：" + FormatUtils.formatDateFromSeconds(beans.get(position).getOperatorTime()));
        }else{
            holder.timeText.setText("时间：" );
        }
        if (beans.get(position).isCheck()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setChecked(beans.get(position).isCheck());
        // The weight is parsed as a number and divided by 1000, so "1500" shows as 1.5kg.
        holder.weightText.setText("重量：" + Double.parseDouble(beans.get(position).getWeight()) / 1000 + "kg");
        // Payment codes "0" to "4" map to cash, cash on delivery, key account, WeChat and Alipay
        // labels.
        switch (beans.get(position).getPayWay()) {
            case "0":
                holder.typeText.setText("类型：现金");
                break;
            case "1":
                holder.typeText.setText("类型：到付");
                break;
            case "2":
                holder.typeText.setText("类型：大客户");
                break;
            case "3":
                holder.typeText.setText("类型：微信");
                break;
            case "4":
                holder.typeText.setText("类型：支付宝");
                break;
        }

        // The tap is caught on the row container, not on the checkbox, and the new state reaches
        // the checkbox only through the redraw that follows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beans.get(position).isCheck()) {
                    beans.get(position).setCheck(false);
                } else {
                    beans.get(position).setCheck(true);
                }
                // The listener receives the full list after the flag has flipped and before the
                // redraw.
                if (listener != null) {
                    listener.onSelectionChanged(beans);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    public static class ViewHolder {
        TextView companyText;
        TextView expressNoText;
        TextView moneyText;
        TextView addressText;
        TextView timeText;
        TextView weightText;
        TextView typeText;
        LinearLayout container;
        CheckBox checkBox;
    }
}
