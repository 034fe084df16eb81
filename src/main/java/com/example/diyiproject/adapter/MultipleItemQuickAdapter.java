/*
 * Renders a timeline of work order detail entries in a multi-type list. Each entry's item type
 * picks one of three row layouts, and the entry's fields fill that row. The library calls convert
 * for each visible row, and convert casts the item and hands it to bindDetail. Image rows load
 * their picture with Glide and pass taps to a listener, which the caller must set with setListener
 * before any tap.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.diyiproject.R;
import com.example.diyiproject.bean.WorkOrderDetail;

import java.util.List;

public class MultipleItemQuickAdapter extends BaseMultiItemQuickAdapter {
    private Context context;

    /**
     * The list goes to the base class untyped, and every element must be a WorkOrderDetail because
     * convert casts without checking.
     */
    public MultipleItemQuickAdapter(List data, Context context) {
        super(data);
        //绑定item到布局文件  addItemType设置要绑定的布局文件
        addItemType(1, R.layout.activity_work_order_detail_item_big);
        addItemType(2, R.layout.activity_work_order_detail_item_little);
        addItemType(3, R.layout.activity_work_order_detail_item_little2);
        this.context = context;
    }

    protected void bindDetail(BaseViewHolder holder, final WorkOrderDetail detail) {
        //分别绑定数据
        switch (detail.getItemType()) {
            case 1:  //大圆圈相关数据
                // Type 0 gets the yellow badge and its label. Any other type, not only 1, falls
                // into the blue branch.
                if (detail.getType() == 0) {
                    holder.setText(R.id.tv_circle, "站点");
                    holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_big_yellow_rectangle);
                } else {
                    holder.setText(R.id.tv_circle, "售后");
                    holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_big_blue_rectangle);
                }
                // Steps 0 to 2 each get their own title. Any other value, including a negative
                // one, shows the final completed title.
                int step = detail.getStep();
                if (step == 0) {
                    holder.setText(R.id.tv_title, "提交工单");
                } else if (step == 1) {
                    holder.setText(R.id.tv_title, "处理工单");
                } else if (step == 2) {
                    holder.setText(R.id.tv_title, "上传结果");
                } else {
                    holder.setText(R.id.tv_title, "工单完成");
                }
                holder.setText(R.id.tv_content, detail.getContent());
                break;
            case 2:  //普通文字类
                if (detail.getType() == 0) {
                    holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_little_yellow_circle);
                } else {
                    holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_little_blue_circle);
                }
                holder.setText(R.id.tv_content, detail.getContent());
                break;
            case 3:  //图片类
                if (detail.getType() == 0) {
                    holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_little_yellow_circle);
                } else {
                    holder.setBackgroundRes(R.id.tv_circle, R.drawable.shape_little_blue_circle);
                }
                // For image rows, content holds the image address. Glide shows the placeholder
                // drawable while the load runs.
                Glide.with(context).load(detail.getContent()).placeholder(R.drawable.pic_error)
                        .into((ImageView) holder.getView(R.id.iv_content));
                // A new click listener is set on every bind, so a recycled row reports the entry
                // it now shows. The tap dereferences listener, so setListener must have been
                // called first.
                holder.getView(R.id.iv_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //监听图片
                        listener.onContentClick(detail.getContent());
                    }
                });
                break;
        }
        // This runs for all three layouts and also for an unknown item type. createTime must be
        // non-null, and replacing T turns yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm:ss.
        holder.setText(R.id.tv_create_time, detail.getCreateTime().replace("T", " "));  //共用时间
    }

    private ContentClickListener listener; //图片点击监听

    public void setListener(ContentClickListener listener) {
        this.listener = listener;
    }

    //图片点击监听接口
    public interface ContentClickListener {
        void onContentClick(String content);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindDetail(helper, (WorkOrderDetail) item);
    }
}
