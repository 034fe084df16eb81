/*
 * Displays recharge entries with the amount rounded to two decimals, a status text and colour
 * decided by tradenum, a payment icon chosen by payType, and a formatted time. Rows recycle
 * through a RechargeHolder tag, and a null list yields zero rows.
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
import com.example.diyiproject.bean.RechargeRecordBean;
import com.example.diyiproject.ui.FormatUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 充值记录列表适配器
 */

public class RechargeRecordAdapter extends BaseAdapter {

    private List<RechargeRecordBean> records;
    private Context context;
    private LayoutInflater inflater;
    /**
     * A single field shared by all calls and reassigned on every getView.
     */
    private RechargeHolder holder;

    public RechargeRecordAdapter(List<RechargeRecordBean> records, Context context) {
        this.records = records;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public class RechargeHolder {
        CircleImageView iconView;
        TextView moneyView; //充值金额
        TextView stateView; //充值状态
        TextView timeView; //充值时间
    }

    @Override
    public int getCount() {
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
        RechargeRecordBean bean = records.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_listview_recharge_record, null);
            holder = new RechargeHolder();
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            holder.iconView = (CircleImageView) convertView.findViewById(R.id.civ_icon);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (RechargeHolder) convertView.getTag();
        }

        // The string goes through a double, so rounding works on the double's binary value.
        // doubleValue then drops trailing zeros: "10.50" shows as "+10.5" and "10" as "+10.0".
        Double db = Double.parseDouble(bean.getMoney());
        BigDecimal bg = new BigDecimal(db).setScale(2, BigDecimal.ROUND_HALF_UP);
        double money = bg.doubleValue();
        holder.moneyView.setText("+" + money);
        // Only "0" counts as a failure. Any other value, including null, shows as completed in the
        // accent colour.
        if("0".equals(bean.getTradenum())){
            holder.stateView.setText("支付失败");
            holder.stateView.setTextColor(Color.parseColor("#888888"));
            holder.moneyView.setTextColor(Color.parseColor("#888888"));
        }else{
            holder.stateView.setText("支付完成");
            holder.stateView.setTextColor(Color.parseColor("#00c5bc"));
            holder.moneyView.setTextColor(Color.parseColor("#00c5bc"));
        }
        // payType "1" and "2" pick the two payment icons. Any other value sets no icon, so a
        // recycled row keeps its previous one.
        if ("1".equals(bean.getPayType())) {
            holder.iconView.setImageResource(R.drawable.alipay);
        } else if ("2".equals(bean.getPayType())) {
            holder.iconView.setImageResource(R.drawable.weipay);
        }
        holder.timeView.setText(FormatUtils.formatDateTime(Long.parseLong(bean.getTime())));

        return convertView;
    }

}
