/*
 * Fills a grid or list of action buttons. Each row shows an icon chosen from the bean's image
 * code, plus the bean's title. Rows are recycled through a holder kept as the view tag, and
 * ButterKnife binds the holder's fields from the annotated ids.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.OABtnBean;

import java.util.List;

public class OABtnAdapter  extends BaseAdapter {

    private List<OABtnBean> items;
    private Context context;
    public OABtnAdapter(List<OABtnBean> items, Context context){
        this.items = items;
        this.context =context;
    }

    @Override
    public int getCount() {
        return items.size();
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
        ViewHolder holder;

        // The holder is created and tagged only when a row is inflated, and recycled views take it
        // back from the tag. Either branch leaves holder set.
        if(convertView ==null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_oa_btn, parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        OABtnBean item = items.get(position);
        // Codes 1 and 2 show the same icon. A code outside 0 to 8 leaves the image untouched, so a
        // recycled row keeps the icon it showed before.
        if(item.getImgId()==0){
            holder.oaBtImg.setImageResource(R.drawable.zhuanjiao);
        }else if(item.getImgId()==1){
            holder.oaBtImg.setImageResource(R.drawable.cehui);
        }else if(item.getImgId()==2){
            holder.oaBtImg.setImageResource(R.drawable.cehui);
        }else if(item.getImgId()==3){
            holder.oaBtImg.setImageResource(R.drawable.queding);
        }else if(item.getImgId()==4){
            holder.oaBtImg.setImageResource(R.drawable.chongzuo);
        }else if(item.getImgId()==5){
            holder.oaBtImg.setImageResource(R.drawable.jieshou);
        }else if(item.getImgId()==6){
            holder.oaBtImg.setImageResource(R.drawable.jujue);
        }else if(item.getImgId()==7){
            holder.oaBtImg.setImageResource(R.drawable.wancheng);
        }else if(item.getImgId()==8){
            holder.oaBtImg.setImageResource(R.drawable.wufa);
        }
        holder.oaBtCaozuo.setText(item.getTitle());

        return convertView;
    }



    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. Its constructor
     * binds the two annotated fields to views inside the given row.
     */
    class ViewHolder {
        @Bind(R.id.oa_bt_img)
        ImageView oaBtImg;
        @Bind(R.id.oa_bt_caozuo)
        TextView oaBtCaozuo;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
