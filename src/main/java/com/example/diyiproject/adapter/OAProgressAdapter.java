/*
 * Renders the comment history of an OA task as a timeline in a multi-type list, using the same
 * three row layouts as the work order detail adapter. The library calls convert for each row, and
 * convert casts to OAInfoBean.CommentListBean and passes it to bindItem. The item type, 1 to 3,
 * selects the layout. Image taps go through the ContentClickListener interface declared in
 * MultipleItemQuickAdapter, which must be set before any tap.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.diyiproject.R;
import com.example.diyiproject.bean.OAInfoBean;

import java.util.List;

public class OAProgressAdapter extends BaseMultiItemQuickAdapter {
    private Context context;

    /**
     * Every element of data must be a CommentListBean, because convert casts without a check.
     */
    public OAProgressAdapter(List data, Context context) {
        super(data);
        //绑定item到布局文件  addItemType设置要绑定的布局文件
        addItemType(1, R.layout.activity_work_order_detail_item_big);
        addItemType(2, R.layout.activity_work_order_detail_item_little);
        addItemType(3, R.layout.activity_work_order_detail_item_little2);
        this.context = context;
    }

    protected void bindItem(BaseViewHolder holder, final OAInfoBean.CommentListBean item) {
        //分别绑定数据
        switch (item.getItemType()) {
            case 1:

                // Steps -3 through 3 each map to a title. Any other step sets no title, so a
                // recycled row keeps its previous title text.
                switch (item.getStep()) {
                    case -3:
                        holder.setText(R.id.tv_title, "无法完成");
                        break;
                    case -2:
                        holder.setText(R.id.tv_title, "拒收");
                        break;
                    case -1:
                        holder.setText(R.id.tv_title, "撤回");
                        break;
                    case 0:
                        holder.setText(R.id.tv_title, "发起任务");
                        break;
                    case 1:
                        holder.setText(R.id.tv_title, "接受任务");
                        break;
                    case 2:
                        holder.setText(R.id.tv_title, "任务完成待确认");
                        break;
                    case 3:
                        holder.setText(R.id.tv_title, "确认完成");
                        break;
                }

                // Only types 0 and 1 set the badge. Any other type leaves the badge text and
                // background as the recycled row had them.
                switch (item.getType()) {  //type区分发起人和接受人
                    case 0:
                        holder.setText(R.id.tv_circle, "发起人");
                        holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_little_yellow_circle);
                        break;
                    case 1:
                        holder.setText(R.id.tv_circle, "接收人");
                        holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_little_blue_circle);
                        break;
                }




                holder.setText(R.id.tv_content, item.getContent());
                break;
            case 2:  //普通文字类
                // Here any type other than 0 gets the blue background, unlike the header row
                // above, where only type 1 does.
                if (item.getType() == 0) {
                    holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_little_yellow_circle);
                } else {
                    holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_little_blue_circle);
                }
                holder.setText(R.id.tv_content, item.getContent());
                break;
            case 3:  //图片类
                if (item.getType() == 0) {
                    holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_little_yellow_circle);
                } else {
                    holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_little_blue_circle);
                }
                // content is used as the image address, and the placeholder drawable is shown
                // while Glide loads it.
                Glide.with(context).load(item.getContent()).placeholder(R.drawable.pic_error)
                        .into((ImageView) holder.getView(R.id.iv_content));
                // The listener is registered again on each bind, so a click reports this item's
                // content even after the row is recycled. The listener field must be non-null by
                // the time of the tap.
                holder.getView(R.id.iv_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //监听图片
                        listener.onContentClick(item.getContent());
                    }
                });
                break;
        }
        // This applies to every item type. createTime must be non-null, and its T separator is
        // shown as a space.
        holder.setText(R.id.tv_create_time, item.getCreateTime().replace("T", " "));  //共用时间
    }

    private MultipleItemQuickAdapter.ContentClickListener listener; //图片点击监听

    public void setListener(MultipleItemQuickAdapter.ContentClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (OAInfoBean.CommentListBean) item);
    }
}
