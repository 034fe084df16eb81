/*
 * Binds a list of pickup query records to rows of item_listview_jijian_chaxun, one record per row.
 * getView reuses a ViewHolder kept in the row's tag, converts the stored weight and fee for
 * display, maps numeric type and payment codes to Chinese labels, and formats the operation time
 * through DateUtils. It also looks up the express company through CompanyInfoService. It shows
 * that company's drawable as the round icon and a blurred copy of the same bitmap as the row
 * background, and falls back to the launcher icon when no company is found.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.CompanyInfo;
import com.example.diyiproject.bean.JiJianChaXunBean;
import com.example.diyiproject.service.CompanyInfoService;
import com.example.diyiproject.util.BlurUtils;
import com.example.diyiproject.util.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 揽件查询适配器
 */
public class ConsignQueryAdapter extends BaseAdapter {
    private Context context;
    private List<JiJianChaXunBean> beans;
    private LayoutInflater inflater;
    /**
     * Drawable id resolved for the row being bound; every getView call overwrites it, and it is
     * read only within that call.
     */
    private int iconResId;
    public ConsignQueryAdapter(List<JiJianChaXunBean> beans, Context context) {
        this.beans = beans;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches the row's child views, so findViewById runs only when a new row is
        // inflated; recycled rows fetch the holder back from the tag.
        ViewHolder holder ;
        JiJianChaXunBean jiJianChaXunBean = beans.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_listview_jijian_chaxun, null);
            holder = new ViewHolder();
            holder.companyIcon = (CircleImageView) convertView.findViewById(R.id.iv_yundan_company_icon);
            holder.expressNo = (TextView) convertView.findViewById(R.id.tv_expressno);
            holder.expressName = (TextView) convertView.findViewById(R.id.tv_expressname);
            holder.weight = (TextView) convertView.findViewById(R.id.tv_weight);
            holder.money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.cargoType = (TextView) convertView.findViewById(R.id.tv_lanjian_type);
            holder.payType = (TextView) convertView.findViewById(R.id.tv_fukuan_type);
            holder.senderName = (TextView) convertView.findViewById(R.id.tv_jijianren);
            holder.senderTime = (TextView) convertView.findViewById(R.id.tv_jijiantime);
            holder.receiverName = (TextView) convertView.findViewById(R.id.tv_shoujianren);
            holder.receiverAddress = (TextView) convertView.findViewById(R.id.tv_shoujiandizhi);
            holder.stationName = (TextView) convertView.findViewById(R.id.tv_stationname);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The weight arrives as a string, and the literal text "null" shows only the unit; any
        // other value is parsed and divided by 1000, so "2500" becomes 2.5kg.
        if("null".equals(jiJianChaXunBean.getWeight())){
            holder.weight.setText("kg");
        }else{
            String weight=""+Double.parseDouble(jiJianChaXunBean.getWeight()) / 1000;
            holder.weight.setText(weight+"kg");
        }
        // The fee is parsed and divided by 100 for display, so "1250" becomes ¥12.5; the literal
        // "null" shows only the currency sign.
        if("null".equals(jiJianChaXunBean.getPayFee())){
            holder.money.setText("¥");
        }else {
            String money="" + Double.parseDouble(jiJianChaXunBean.getPayFee()) / 100;
            holder.money.setText("¥"+money);
        }
        holder.expressNo.setText(jiJianChaXunBean.getTrackNo());

        holder.expressName.setText(jiJianChaXunBean.getExpressname());
        holder.stationName.setText("站点名称："+jiJianChaXunBean.getStationname());

        // Type codes "1" to "5" map to fixed pickup-type labels; any other code sets no text here.
        switch (jiJianChaXunBean.getType()) {
            case "1":
                holder.cargoType.setText("揽件类型：" + "上门取件");
                break;
            case "2":
                holder.cargoType.setText("揽件类型：" + "站点寄件");
                break;
            case "3":
                holder.cargoType.setText("揽件类型：" + "到站寄件");
                break;
            case "4":
                holder.cargoType.setText("揽件类型：" + "校飞侠抢单");
                break;
            case "5":
                holder.cargoType.setText("揽件类型：" + "已指派");
                break;
        }
        // Payment codes "0" to "3" map to cash, cash on delivery, key account and WeChat Pay
        // labels.
        switch (jiJianChaXunBean.getPayway()) {
            case "0":
                holder.payType.setText("付款方式：" + "现付");
                break;
            case "1":
                holder.payType.setText("付款方式：" + "到付");
                break;
            case "2":
                holder.payType.setText("付款方式：" + "大客户");
                break;
            case "3":
                holder.payType.setText("付款方式：" + "微信支付");
                break;
        }
        holder.senderName.setText(jiJianChaXunBean.getSenderName());
        String operatorTime = jiJianChaXunBean.getOperatorTime();
        String strTime= DateUtils.formatTimestamp(operatorTime);
        holder.senderTime.setText(strTime);
        holder.receiverName.setText(jiJianChaXunBean.getReceiverName());
        // The address is province, city, area and street joined with no separators.
        holder.receiverAddress.setText(jiJianChaXunBean.getReceiverProvinceName()+
                jiJianChaXunBean.getRecevierCityName()+
                jiJianChaXunBean.getReceiverExpAreaName()+
                jiJianChaXunBean.getReceiverAddress());
        Resources resources=context.getResources();
        if(jiJianChaXunBean!=null){
            // The company is looked up by express name, and its icon name is resolved to a
            // drawable id at runtime within the app package.
            CompanyInfo companyInfo= CompanyInfoService.getCompanyInfo(context,jiJianChaXunBean.getExpressname());
            if(companyInfo!=null){
                iconResId = resources.getIdentifier(companyInfo.getIron_name(), "drawable", "com.example.diyiproject");
                holder.companyIcon.setImageResource(iconResId);
                // The same resource is decoded again as a bitmap and blurred with radius 10, and
                // the result becomes the row container's background, so each bind decodes and
                // blurs one bitmap.
                Bitmap icon= BitmapFactory.decodeResource(resources,iconResId);
               Bitmap blurredBitmap= BlurUtils.blurBitmap(icon,10);
                BitmapDrawable bd=new BitmapDrawable(blurredBitmap);
                holder.container.setBackground(bd);
            }else{
                // With no matching company, the launcher mipmap serves as both the round icon and
                // the source of the blurred background.
                iconResId = resources.getIdentifier("ic_launcher", "mipmap", "com.example.diyiproject");
                holder.companyIcon.setImageResource(iconResId);
                Bitmap icon= BitmapFactory.decodeResource(resources,iconResId);
                Bitmap blurredBitmap= BlurUtils.blurBitmap(icon,10);
                BitmapDrawable bd=new BitmapDrawable(blurredBitmap);
                holder.container.setBackground(bd);
            }
        }else{
            iconResId = resources.getIdentifier("ic_launcher", "mipmap", "com.example.diyiproject");
            holder.companyIcon.setImageResource(iconResId);

        }


        return convertView;
    }

    /**
     * Holds the views of one inflated row; it is stored as the row's tag and reused when the row
     * is recycled.
     */
    public class ViewHolder {
        CircleImageView companyIcon;
        TextView expressNo;
        TextView expressName;
        TextView weight;
        TextView money;
        TextView stationName;

        TextView cargoType;
        TextView payType;

        TextView senderName;
        TextView senderTime;

        TextView receiverName;
        TextView receiverAddress;

        LinearLayout container;

    }
}
