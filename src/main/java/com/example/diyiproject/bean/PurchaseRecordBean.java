/*
 * Holds one stock record: the time, stock before and after, box size, purchase amount, type, and
 * four extra values, every one a String. Values are stored exactly as given. Nothing here computes
 * the after value from the before value and the purchase, so callers must keep them consistent.
 */
package com.example.diyiproject.bean;

public class PurchaseRecordBean {
    private String time;//记录时间
    private String beforsend;//进货前库存
    private String aftersend;//进货后库存
    private String boxsize;//盒子大小
    private String purchase;//进货量
    private String type;


    public PurchaseRecordBean() {

    }

    /**
     * Leaves type and the four later fields null.
     */
    public PurchaseRecordBean(String time, String beforsend, String aftersend, String boxsize, String purchase) {
        this.time = time;
        this.beforsend = beforsend;
        this.aftersend = aftersend;
        this.boxsize = boxsize;
        this.purchase = purchase;
    }

    /**
     * type comes before purchase in this list. Because both are Strings, passing them in the
     * five-argument order still compiles but swaps the two values.
     */
    public PurchaseRecordBean(String time, String beforsend, String aftersend, String boxsize, String type, String purchase) {
        this.time = time;
        this.beforsend = beforsend;
        this.aftersend = aftersend;
        this.boxsize = boxsize;
        this.type = type;
        this.purchase = purchase;
    }

    /**
     * box, duanxin, paijian and balance are set by no constructor; only their setters give them
     * values, and until then they are null.
     */
    private String box;//火箭框
    private String duanxin;
    private String paijian;
    private String balance;//余额

    public String getAftersend() {
        return aftersend;
    }

    public String getBalance() {
        return balance;
    }

    public String getBeforsend() {
        return beforsend;
    }

    public String getBox() {
        return box;
    }

    public String getBoxsize() {
        return boxsize;
    }

    public String getDuanxin() {
        return duanxin;
    }

    public String getPaijian() {
        return paijian;
    }

    public String getPurchase() {
        return purchase;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setAftersend(String aftersend) {
        this.aftersend = aftersend;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBeforsend(String beforsend) {
        this.beforsend = beforsend;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public void setBoxsize(String boxsize) {
        this.boxsize = boxsize;
    }

    public void setDuanxin(String duanxin) {
        this.duanxin = duanxin;
    }

    public void setPaijian(String paijian) {
        this.paijian = paijian;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
