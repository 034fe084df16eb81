/*
 * Row object for a sent-parcel query: the station, type, tracking number, carrier, weight, fee,
 * payment way, sender, operation time and a receiver address split into province, city, area and
 * street. All fourteen fields are Strings set either through the constructor or through the
 * setters. No method combines, checks or converts them.
 */
package com.example.diyiproject.bean;

public class JiJianChaXunBean {
	private String stationname;// 驿站名字
	/**
	 * The only field without a description. It is set through the constructor or setType.
	 */
	private String type;
	private String trackNo;// 快递单号
	private String expressname;// 快递公司
	private String weight;// 重量
	private String payFee;// 应付金额
	private String payway;// 付款方式
	private String senderName;// 发件人
	private String operatorTime;// 发件时间
	private String receiverName;// 收件人
	private String receiverProvinceName;// 收件省份
	private String recevierCityName;// 收件城市
	private String receiverExpAreaName;// 收件地区
	private String receiverAddress;// 收件地址

	/**
	 * Leaves every field null, so each getter returns null until its setter runs.
	 */
	public JiJianChaXunBean() {
	}

	/**
	 * The fourteen String parameters follow the field order exactly. Since they share one type, an
	 * argument in the wrong slot compiles and is only seen at runtime.
	 */
	public JiJianChaXunBean(String stationname, String type, String trackNo,
			String expressname, String weight, String payFee, String payway,
			String senderName, String operatorTime, String receiverName,
			String receiverProvinceName, String recevierCityName,
			String receiverExpAreaName, String receiverAddress) {
		this.stationname = stationname;
		this.type = type;
		this.trackNo = trackNo;
		this.expressname = expressname;
		this.weight = weight;
		this.payFee = payFee;
		this.payway = payway;
		this.senderName = senderName;
		this.operatorTime = operatorTime;
		this.receiverName = receiverName;
		this.receiverProvinceName = receiverProvinceName;
		this.recevierCityName = recevierCityName;
		this.receiverExpAreaName = receiverExpAreaName;
		this.receiverAddress = receiverAddress;
	}

	public String getExpressname() {
		return expressname;
	}

	public String getOperatorTime() {
		return operatorTime;
	}

	/**
	 * The payable amount comes back as stored text. The weight and fee are never parsed here.
	 */
	public String getPayFee() {
		return payFee;
	}

	public String getPayway() {
		return payway;
	}

	/**
	 * Only the street part of the address. A full address must be assembled by the caller from the
	 * province, city, area and this value.
	 */
	public String getReceiverAddress() {
		return receiverAddress;
	}

	public String getReceiverExpAreaName() {
		return receiverExpAreaName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverProvinceName() {
		return receiverProvinceName;
	}

	public String getRecevierCityName() {
		return recevierCityName;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getStationname() {
		return stationname;
	}

	public String getTrackNo() {
		return trackNo;
	}

	/**
	 * Returns type as stored, with no set of allowed values enforced here.
	 */
	public String getType() {
		return type;
	}

	public String getWeight() {
		return weight;
	}

	public void setExpressname(String expressname) {
		this.expressname = expressname;
	}

	public void setOperatorTime(String operatorTime) {
		this.operatorTime = operatorTime;
	}

	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public void setReceiverExpAreaName(String receiverExpAreaName) {
		this.receiverExpAreaName = receiverExpAreaName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setReceiverProvinceName(String receiverProvinceName) {
		this.receiverProvinceName = receiverProvinceName;
	}

	public void setRecevierCityName(String recevierCityName) {
		this.recevierCityName = recevierCityName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	/**
	 * Like every setter here, this stores the value without trimming or a null check.
	 */
	public void setTrackNo(String trackNo) {
		this.trackNo = trackNo;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
