/*
 * Holds one entry of a work order's detail list: content, creation time, image flag, step, type
 * and order id. It implements MultiItemEntity so that a multi-type adapter from that library can
 * pick each entry's layout.
 */
package com.example.diyiproject.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

@SuppressWarnings("ALL")
public class WorkOrderDetail implements MultiItemEntity {

    private String CreateTime;
    private int IsImage;
    private int Step;
    private int WorkOrderId;
    private int Type;
    private String Content;
    private int itemType;
    /**
     * hasTitle is an int, not a boolean, and it doubles as the entry's view type.
     */
    private int hasTitle;

    public String getContent() {
        return Content;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public int getIsImage() {
        return IsImage;
    }

    /**
     * Returns hasTitle, not itemType, so setHasTitle decides which layout an entry gets;
     * setItemType has no effect on this value.
     */
    @Override
    public int getItemType() {
        return hasTitle;
    }

    public int getStep() {
        return Step;
    }

    public int getType() {
        return Type;
    }

    public int getWorkOrderId() {
        return WorkOrderId;
    }

    /**
     * Despite the is prefix, returns the int stored by setHasTitle, the same value that
     * getItemType returns.
     */
    public int isHasTitle() {
        return hasTitle;
    }


    public void setContent(String content) {
        Content = content;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setHasTitle(int hasTitle) {
        this.hasTitle = hasTitle;
    }

    public void setIsImage(int isImage) {
        IsImage = isImage;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setStep(int step) {
        Step = step;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setWorkOrderId(int workOrderId) {
        WorkOrderId = workOrderId;
    }
}
