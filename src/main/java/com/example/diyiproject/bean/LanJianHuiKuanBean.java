/*
 * Record of one collected parcel and its payment-return status. It has nine String fields and one
 * boolean check flag, set through the constructor or the setters.
 */
package com.example.diyiproject.bean;

public class LanJianHuiKuanBean {
	private String huikuanStatus;
	private String id;
	private String trackNo;
	private String expressCompany;
	private String weight;
	private String payWay;
	private String payFee;
	private String operatorTime;
	private String address;
	/**
	 * The only non-string field. It defaults to false with the no-arg constructor and is read
	 * through isCheck and written through setCheck.
	 */
	private boolean isCheck;

	public LanJianHuiKuanBean() {
	}

	/**
	 * Ten parameters. The first nine are Strings in field order, so their positions must match;
	 * only the last one, the boolean, is type-checked against the others.
	 */
	public LanJianHuiKuanBean(String huikuanStatus, String id, String trackNo,
			String expressCompany, String weight, String payWay,
			String payFee, String operatorTime, String address, boolean isCheck) {
		this.huikuanStatus = huikuanStatus;
		this.id = id;
		this.trackNo = trackNo;
		this.expressCompany = expressCompany;
		this.weight = weight;
		this.payWay = payWay;
		this.payFee = payFee;
		this.operatorTime = operatorTime;
		this.address = address;
		this.isCheck = isCheck;
	}

	public String getAddress() {
		return address;
	}

	public String getExpressCompany() {
		return expressCompany;
	}

	public String getHuikuanStatus() {
		return huikuanStatus;
	}

	public String getId() {
		return id;
	}

	public String getOperatorTime() {
		return operatorTime;
	}

	/**
	 * The fee is held as text, so any sum or comparison must parse it first.
	 */
	public String getPayFee() {
		return payFee;
	}

	public String getPayWay() {
		return payWay;
	}

	public String getTrackNo() {
		return trackNo;
	}

	public String getWeight() {
		return weight;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Setter for isCheck. The name drops the is prefix, which matches the isCheck getter as a
	 * bean-style pair.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setExpressCompany(String expressCompany) {
		this.expressCompany = expressCompany;
	}

	public void setHuikuanStatus(String huikuanStatus) {
		this.huikuanStatus = huikuanStatus;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOperatorTime(String operatorTime) {
		this.operatorTime = operatorTime;
	}

	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public void setTrackNo(String trackNo) {
		this.trackNo = trackNo;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
