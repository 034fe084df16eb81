/*
 * Renders signing records as rows showing receiver, company, entry and sign times, express number,
 * a colored status and the company icon. Numbering counts down from the list size, so with 5 items
 * position 0 shows NO.5 and position 4 shows NO.1. Rows are recycled through a holder that
 * inflates the row layout itself and is kept in the row tag. The adapter keeps its own reference
 * to the list passed to its GenericListAdapter parent and reads records from it by position.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.CompanyInfo;
import com.example.diyiproject.service.CompanyInfoService;
import com.example.diyiproject.model.SigningRecord;
import com.example.diyiproject.view.dialog.imageview.CircularImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 已签收数据的Adapter
 */
public class ReceiveAdapter extends GenericListAdapter<SigningRecord> {
    private Context context;
    /**
     * The same list given to the parent constructor; getCount and getView read from this
     * reference.
     */
    private ArrayList<SigningRecord> items;
    private int iconResId;

    public ReceiveAdapter(Context context,
                              ArrayList<SigningRecord> items) {
        super(context, items);
        this.context = context;
        this.items = items;
    }
    //将日期格式化为 月日 时分
    public static String formatDate(Date date){
        // A new formatter is made on each call and uses the default locale and time zone; the
        // pattern gives a two-digit month, 月, a two-digit day, 日, then 24-hour hours and minutes.
        SimpleDateFormat format=new SimpleDateFormat("MM月dd日 HH:mm");
        return format.format(date);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int arg0) {
        // Returns the position boxed as an Integer; getView reads the record from items itself.
        return arg0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        ReceiveViewHolder vh;
        // 获取当前位置的item
        SigningRecord entity = items.get(position);
        //当convertView为null是新建vh，当convertView不为null时直接取出vh
        //这样更快
        if (contentView == null) {
            // The holder constructor inflates the row, so the new row view is taken from the
            // holder and the holder is then stored in its tag.
            vh = new ReceiveViewHolder();
            contentView = vh.itemView;
            contentView.setTag(vh);
        } else {
            vh = (ReceiveViewHolder) contentView.getTag();
        }
        //序号
        vh.numText.setText("NO." + (items.size() - position));
        //收件人
        vh.phoneText.setText("收件人：" + entity.getReceiverName());

        //公司名称
        if (entity.getCompanyName().equals("") || entity.getCompanyName().equals("null")) {
            // Reached when the name is empty or the literal text null, and shows 暂无 (none).
            vh.companyText.setText("暂无");
        } else {
            vh.companyText.setText(entity.getCompanyName());
        }
        //入库
        if (entity.getEntryTime() == null || "".equals(entity.getEntryTime()) || "null".equals(entity.getEntryTime())) {
            vh.entryTimeText.setText("入库:");
        } else {
            // Times are stored as seconds and multiplied by 1000 because Date takes milliseconds;
            // for example "60" becomes 60000.
            Long times = Long.parseLong(entity.getEntryTime()) * 1000;
            String time = formatDate(new Date(times));
            vh.entryTimeText.setText("入库:" + time);
        }
        //签单
        if (entity.getSignTime() == null || "".equals(entity.getSignTime()) || "null".equals(entity.getSignTime()) || "0".equals(entity.getSignTime())) {
            // Unlike entry time, a sign time of "0" also counts as unsigned and leaves only the
            // padded label.
            vh.signTimeText.setText("签单:                             ");
        } else {
            Long times = Long.parseLong(entity.getSignTime()) * 1000;
            String time = formatDate(new Date(times));
            vh.signTimeText.setText("签单:" + time);
        }
        //运单号
        vh.expressNoText.setText(entity.getExpressNo());
        //签收状态
        if ("0".equals(entity.getStatus())) {
            // Status 0 (未签收, not signed) and 2 to 5 are shown in red and 1 (签收, signed) in green;
            // other values set nothing here.
            vh.statusText.setText("未签收");
            vh.statusText.setTextColor(Color.RED);
        } else if ("1".equals(entity.getStatus())) {
            vh.statusText.setText("签收");
            vh.statusText.setTextColor(Color.GREEN);
        } else if ("2".equals(entity.getStatus())) {
            vh.statusText.setText("拒收");
            vh.statusText.setTextColor(Color.RED);
        } else if ("3".equals(entity.getStatus())) {
            vh.statusText.setText("退回");
            vh.statusText.setTextColor(Color.RED);
        } else if ("4".equals(entity.getStatus())) {
            vh.statusText.setText("转址");
            vh.statusText.setTextColor(Color.RED);
        } else if ("5".equals(entity.getStatus())) {
            vh.statusText.setText("滞留");
            vh.statusText.setTextColor(Color.RED);
        }
        //获取当前应用资源,用来获取icon图片
        Resources res = context.getResources();
        // Icon selection works as in the other adapters: a known company's drawable by name,
        // otherwise the launcher mipmap.
        if (entity != null) {
            // 通过公司名称获取公司对象,包含icon的名称，以及唯一编号
            CompanyInfo company = CompanyInfoService.getCompanyInfo(context, entity.getCompanyName());
            if (company != null) {
                //利用资源获取icon真实路径的id
                iconResId = res.getIdentifier(company.getIron_name(), "drawable", "com.example.diyiproject");
                vh.iconImage.setImageResource(iconResId);
            } else {
                iconResId = res.getIdentifier("ic_launcher", "mipmap", "com.example.diyiproject");
                vh.iconImage.setImageResource(iconResId);
            }
        }else {
            iconResId = res.getIdentifier("ic_launcher", "mipmap", "com.example.diyiproject");
            vh.iconImage.setImageResource(iconResId);
        }
        return contentView;
    }

    /**
     * An inner class, because its constructor inflates activity_diandan_lv_item with the adapter's
     * context and looks up the row's views once.
     */
    class ReceiveViewHolder {
        private View itemView;
        private TextView numText,
                phoneText,
                statusText,
                expressNoText,
                companyText,
                entryTimeText,
                signTimeText;
        private CircularImage iconImage;
        public ReceiveViewHolder(){
            //使用View.inflate()填充一个视图，该视图从指定的XML布局资源中填充所有属性
            itemView = View.inflate(context,R.layout.activity_diandan_lv_item,null);
            //获取订单号码
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            //获取手机号码
            phoneText = (TextView) itemView.findViewById(R.id.tv_phone);
            //获取请带单状态
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            //获取快递单号
            expressNoText = (TextView) itemView.findViewById(R.id.tv_expressno);
            //获取快递公司
            companyText = (TextView) itemView.findViewById(R.id.tv_cpmpany);
            //获取点单时间
            entryTimeText = (TextView) itemView.findViewById(R.id.tv_diandan_time);
            //获取签收时间
            signTimeText = (TextView) itemView.findViewById(R.id.tv_qiandan_time);
//            获取图标
            iconImage = (CircularImage) itemView.findViewById(R.id.img_icon);
        }
    }
}
