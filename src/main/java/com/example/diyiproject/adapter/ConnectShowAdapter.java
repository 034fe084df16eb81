/*
 * Fills each list row with one ExpressItem: its company name, its total and a round icon. The icon
 * comes from looking up the company name through CompanyInfoService and turning the returned icon
 * name into a drawable resource id in the app package. When no info is found, the launcher mipmap
 * is shown instead. Row views are reused through a holder kept in the view tag, so inflation and
 * view lookups happen once per recycled row.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.CompanyInfo;
import com.example.diyiproject.model.ExpressItem;
import com.example.diyiproject.service.CompanyInfoService;
import com.example.diyiproject.view.dialog.imageview.CircularImage;

import java.util.ArrayList;

public class ConnectShowAdapter extends GenericListAdapter<ExpressItem> {

    private Context context3;
    private int iconResId;
    private LayoutInflater inflater;
    /**
     * getView reads rows through this reference rather than through the superclass, so it must be
     * the same list the caller changes.
     */
    private ArrayList<ExpressItem> items2;


    public ConnectShowAdapter(Context context, ArrayList<ExpressItem> items2) {
        super(context, items2);
        this.context3 = context;
        this.items2 = items2;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ConnectShowViewHolder viewHolder = null;
        // First use of a row: inflate the layout and cache its three child views in a holder, so
        // later calls with a recycled view skip findViewById.
        if(view == null) {
            viewHolder = new ConnectShowViewHolder();
            view = inflater.inflate(R.layout.item_listview_connect_show, null);
            viewHolder.numberText = (TextView) view.findViewById(R.id.tv_number_show);
            viewHolder.expressNameText = (TextView) view.findViewById(R.id.tv_expressname_show);
            viewHolder.iconView = (CircularImage) view.findViewById(R.id.iv_expressicon_show);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ConnectShowViewHolder) view.getTag();
        }
        viewHolder.expressNameText.setText(items2.get(position).getCompanyName());//快递名
        viewHolder.numberText.setText(items2.get(position).getTotal());//接件数
        Resources resources = context3.getResources();
        if(items2 == null) {
            iconResId = resources.getIdentifier("ic_launcher", "mipmap", "com.example.diyiproject");
            viewHolder.iconView.setImageResource(iconResId);

        } else {
            // The company name is the lookup key. The info's icon name is resolved at runtime by
            // name, in the drawable type of the app's own package.
            CompanyInfo info = CompanyInfoService.getCompanyInfo(context3, items2.get(position).getCompanyName());
            if(info != null) {
                iconResId = resources.getIdentifier(info.getIron_name(), "drawable", "com.example.diyiproject");
                viewHolder.iconView.setImageResource(iconResId);
            } else {
                iconResId = resources.getIdentifier("ic_launcher", "mipmap", "com.example.diyiproject");
                viewHolder.iconView.setImageResource(iconResId);
            }
        }
        return view;
    }

    public static class ConnectShowViewHolder{
        TextView numberText;
        TextView expressNameText;
        CircularImage iconView;
    }
}
