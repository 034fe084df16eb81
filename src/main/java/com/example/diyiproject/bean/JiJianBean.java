/*
 * Holds one sent-parcel record as six Strings: money, carrier name, tracking number, weight, user
 * and time. It is filled by the six-argument constructor or by the setters, and the getters return
 * each value unchanged.
 */
package com.example.diyiproject.bean;

public class JiJianBean {
	private String money;
	private String expressname;
	private String expressno;
	private String weight;
	private String jijianuser;
	private String jijiantime;

	/**
	 * Leaves all fields null.
	 */
	public JiJianBean() {
	}

	/**
	 * All six parameters are Strings, so swapping two arguments compiles silently. The order is
	 * money, expressname, expressno, weight, jijianuser, jijiantime.
	 */
	public JiJianBean(String money, String expressname, String expressno,
			String weight, String jijianuser, String jijiantime) {
		this.money = money;
		this.expressname = expressname;
		this.expressno = expressno;
		this.weight = weight;
		this.jijianuser = jijianuser;
		this.jijiantime = jijiantime;
	}

	public String getExpressname() {
		return expressname;
	}

	public String getExpressno() {
		return expressno;
	}

	public String getJijiantime() {
		return jijiantime;
	}

	public String getJijianuser() {
		return jijianuser;
	}

	/**
	 * The money value is returned as text. Parsing it into a number, and handling null, is up to
	 * the caller.
	 */
	public String getMoney() {
		return money;
	}

	public String getWeight() {
		return weight;
	}

	public void setExpressname(String expressname) {
		this.expressname = expressname;
	}

	public void setExpressno(String expressno) {
		this.expressno = expressno;
	}

	public void setJijiantime(String jijiantime) {
		this.jijiantime = jijiantime;
	}

	public void setJijianuser(String jijianuser) {
		this.jijianuser = jijianuser;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
