/*
 * Holds a time string and a quantity string and implements Parcelable, so it can be put into an
 * Android Bundle or Intent and rebuilt from the parcel.
 */
package com.example.diyiproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PaiJianBean implements Parcelable {
    private String time, qty;

    public PaiJianBean(String time, String qty) {
        this.time = time;
        this.qty = qty;
    }

    public PaiJianBean() {
    }

    /**
     * 从parcel中读取数据
     *
     * @param in
     */
    protected PaiJianBean(Parcel in) {
        // Reads in the same order that writeToParcel writes, time then qty; swapping either side
        // would put each value into the other field.
        time = in.readString();
        qty = in.readString();
    }

    public String getQty() {
        return qty;
    }

    public String getTime() {
        return time;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 内容描述
     *
     * @return
     */
    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel, and newArray returns an array of
     * the given size whose slots are all null.
     */
    public static final Creator<PaiJianBean> CREATOR = new Creator<PaiJianBean>() {
        public PaiJianBean createFromParcel(Parcel in) {
            return new PaiJianBean(in);
        }

        public PaiJianBean[] newArray(int size) {
            return new PaiJianBean[size];
        }
    };

    /**
     * 将数据写入外部提供的Parcel中
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(qty);
    }
}
