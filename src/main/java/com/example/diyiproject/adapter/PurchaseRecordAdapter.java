/*
 * Turns PurchaseRecordBean entries into rows with a label, an icon, a signed amount, the balance
 * afterwards and a formatted time. The label is chosen in two passes, first by box size and then
 * by type. A matching type overwrites what the box size pass wrote. A null list yields zero rows.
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
import com.example.diyiproject.bean.PurchaseRecordBean;
import com.example.diyiproject.ui.FormatUtils;

import java.util.List;

/**
 * 采购记录适配器
 */

public class PurchaseRecordAdapter extends BaseAdapter {

    private List<PurchaseRecordBean> records;
    private Context context;
    private LayoutInflater inflater;
    /**
     * A single field shared by all calls and reassigned on every getView, so it only refers to the
     * row currently being bound.
     */
    private PurchaseHolder holder;

    public PurchaseRecordAdapter(List<PurchaseRecordBean> records, Context context) {
        this.records = records;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public class PurchaseHolder {
        ImageView iconView;
        TextView purchaseView; //采购金额
        TextView afterSendView;//采购之后费用
        TextView timeView; //采购时间
        TextView stateNameView; //交易类型
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView still index the list directly.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PurchaseRecordBean bean = records.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_listview_purchase_record, null);
            holder = new PurchaseHolder();
            holder.purchaseView = (TextView) convertView.findViewById(R.id.tv_purchase);
            holder.afterSendView = (TextView) convertView.findViewById(R.id.tv_afterSend);
            holder.iconView = (ImageView) convertView.findViewById(R.id.civ_icon);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.stateNameView = (TextView) convertView.findViewById(R.id.tv_state_name);
            convertView.setTag(holder);
        } else {
            holder = (PurchaseHolder) convertView.getTag();
        }

        // Box sizes "1", "2" and "3" select the small, medium and large compartment labels, each
        // with a negative amount.
        if("1".equals(bean.getBoxsize())){
            holder.stateNameView.setText("小格口");
            holder.iconView.setImageResource(R.drawable.bin_icon);
            holder.purchaseView.setText("-" + bean.getPurchase());
        }else if("2".equals(bean.getBoxsize())){
            holder.stateNameView.setText("中格口");
            holder.iconView.setImageResource(R.drawable.bin_icon);
            holder.purchaseView.setText("-" + bean.getPurchase());
        }else if("3".equals(bean.getBoxsize())){
            holder.stateNameView.setText("大格口");
            holder.iconView.setImageResource(R.drawable.bin_icon);
            holder.purchaseView.setText("-" + bean.getPurchase());
        }



        // This pass overwrites the one above: box size "2" with type "短" ends as the SMS fee label
        // with the message icon. Only "补" gets a "+" sign. If neither pass matches, label, icon
        // and amount are not set, and a recycled row shows the previous row's values.
        if ("预".equals(bean.getType())) {
            holder.stateNameView.setText("预支调整");
            holder.iconView.setImageResource(R.drawable.bin_icon);
            holder.purchaseView.setText("-" + bean.getPurchase());
        } else if ("短".equals(bean.getType())) {
            holder.stateNameView.setText("短信费");
            holder.iconView.setImageResource(R.drawable.message_icon);
            holder.purchaseView.setText("-" + bean.getPurchase());
        } else if ("派".equals(bean.getType())) {
            holder.stateNameView.setText("派件费");
            holder.iconView.setImageResource(R.drawable.bin_icon);
            holder.purchaseView.setText("-" + bean.getPurchase());
        } else if ("补".equals(bean.getType())) {
            holder.stateNameView.setText("补款调整");
            holder.iconView.setImageResource(R.drawable.bin_icon);
            holder.purchaseView.setText("+" + bean.getPurchase());
        }


        holder.afterSendView.setText(bean.getAftersend());
        // The time must be a decimal long string. Otherwise Long.parseLong throws while the row is
        // drawn.
        holder.timeView.setText(FormatUtils.formatDateTime(Long.parseLong(bean.getTime())));

        return convertView;
    }

}
