/*
 * Holds one recharge entry: order number, trade number, amount, time and pay method, all as
 * Strings stored unchanged.
 */
package com.example.diyiproject.bean;

public class RechargeRecordBean {
    private String orderId;//订单号
    private String tradenum;//交易号
    private String money;//充值金额
    private String time;//充值时间
    private String payType;//充值方式

    public RechargeRecordBean() {

    }

    /**
     * Leaves payType null, so readers of getPayType must allow for a missing value.
     */
    public RechargeRecordBean(String orderId, String tradenum, String money, String time) {
        this.orderId = orderId;
        this.tradenum = tradenum;
        this.money = money;
        this.time = time;
    }

    /**
     * Takes the same first four values in the same order, plus payType last. All are Strings, so
     * the compiler does not check the argument order.
     */
    public RechargeRecordBean(String orderId, String tradenum, String money, String time, String payType) {
        this.orderId = orderId;
        this.tradenum = tradenum;
        this.money = money;
        this.time = time;
        this.payType = payType;
    }

    public String getMoney() {
        return money;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayType() {
        return payType;
    }

    public String getTime() {
        return time;
    }

    public String getTradenum() {
        return tradenum;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTradenum(String tradenum) {
        this.tradenum = tradenum;
    }
}
