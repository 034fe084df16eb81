/*
 * Shows a list of JiJianBean records as rows with several fields: a reversed sequence number, the
 * sender, a time, weight and amount, the express company name, the tracking number and a company
 * icon. It extends GenericListAdapter and overrides getCount, getItem and getView to read its own
 * copy of the list. Each row's views are created inside the holder's constructor, and the holder
 * is stored as the row's tag so that recycled rows reuse it. The company icon is resolved by
 * looking up the express name in CompanyInfoService, with a fallback to the ic_launcher mipmap.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.CompanyInfo;
import com.example.diyiproject.bean.JiJianBean;
import com.example.diyiproject.service.CompanyInfoService;
import com.example.diyiproject.view.dialog.imageview.CircularImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JiJianAdapter extends GenericListAdapter<JiJianBean> {

    /**
     * This adapter counts and binds from this list rather than from any state held by
     * GenericListAdapter.
     */
    private ArrayList<JiJianBean> items;
    private Context context;
    private int iconResId;

    public JiJianAdapter(Context context, ArrayList<JiJianBean> items) {
        super(context, items);
        this.context = context;
        this.items = items;
    }


    /**
     * A new formatter is made on every call, so no SimpleDateFormat instance is shared between
     * calls. The result uses the device's default time zone.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat df;
        df = new SimpleDateFormat("MM月dd日 HH:mm");
        return df.format(date);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the row index itself, not the JiJianBean at that index.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * A new holder inflates its row inside its own constructor, so for new rows convertView is
     * simply that holder's root.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JiJianBean item = items.get(position);
        JiJianViewHolder holder;
        if (null == convertView) {
            holder = new JiJianViewHolder();
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (JiJianViewHolder) convertView.getTag();
        }
        // Numbers count down from the list size. With 5 items, position 0 shows NO.5 and position
        // 4 shows NO.1.
        holder.numText.setText("NO." + (items.size() -position));
        holder.phone.setText("寄件人：" + item.getJijianuser());
        // The time may arrive empty, null, or as the literal text null; all three show the label
        // with no value.
        if(item.getJijiantime() == null || "".equals(item.getJijiantime()) || "null".equals(item.getJijiantime())){
            holder.time.setText("时间:");
        }else{
            String jijianTime =item.getJijiantime();
            // the stored time is in seconds
            long currentTimeMillis = Long.parseLong(jijianTime) * 1000;
            // The seconds value is scaled to milliseconds before it is formatted. For example, the
            // string 90 becomes 90000 ms. A value that is not numeric makes parseLong throw.
            Date date = new Date(currentTimeMillis);
            String jijianTimeNew = formatDate(date);
            holder.time.setText("时间:" + jijianTimeNew);
        }
        holder.info.setText("信息：" + item.getWeight() + "kg  ¥" + item.getMoney());
        // An empty express name, or the literal text null, shows the placeholder 暂无 instead.
        if(!item.getExpressname().equals("") && !item.getExpressname().equals("null")) {
            holder.company.setText(item.getExpressname());
        }
        else{
                holder.company.setText("暂无");
        }

        holder.expressNo.setText(item.getExpressno());

        //图标资源读取
        Resources res = context.getResources();
        if(item != null){
            // The company is looked up by the same express name shown in the row.
            CompanyInfo companyInfo = CompanyInfoService.getCompanyInfo(context,item.getExpressname());
                if (companyInfo != null){
                    // getIron_name gives a drawable name, which is resolved to an id in the app
                    // package. getIdentifier returns 0 if no resource has that name.
                    iconResId = res.getIdentifier(companyInfo.getIron_name(),"drawable", "com.example.diyiproject");
                    holder.icon.setImageResource(iconResId);
                }else{
                    // The fallback is looked up in mipmap, unlike the drawable lookup for known
                    // companies.
                    iconResId = res.getIdentifier("ic_launcher","mipmap", "com.example.diyiproject");
                    holder.icon.setImageResource(iconResId);
                }
        }else{
            iconResId = res.getIdentifier("ic_launcher","mipmap", "com.example.diyiproject");
            holder.icon.setImageResource(iconResId);
        }


        return convertView;
    }

    /**
     * This is an inner, non-static class so that its constructor can use the adapter's context to
     * inflate the row.
     */
    class JiJianViewHolder {
        private View root;
        private TextView numText;
        private TextView phone;
        private TextView expressNo;
        private TextView company;
        private TextView time;
        private TextView info;
        private CircularImage icon;

        public JiJianViewHolder() {
            root = View.inflate(context, R.layout.activity_jijian_lv_item, null);
            numText = (TextView) root.findViewById(R.id.tv_num);
            phone = (TextView) root.findViewById(R.id.tv_phone);
            expressNo = (TextView) root.findViewById(R.id.tv_expressno);
            company = (TextView) root.findViewById(R.id.tv_cpmpany);
            time = (TextView) root.findViewById(R.id.tv_diandan_time);
            info = (TextView) root.findViewById(R.id.tv_info);
            icon = (CircularImage) root.findViewById(R.id.img_icon);
        }
    }
}
