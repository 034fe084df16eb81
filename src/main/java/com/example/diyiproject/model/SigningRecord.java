/*
 * Immutable record of seven strings set at construction. Several getters expose fields under other
 * names: getReceiverName returns signingUser, getStatus returns signingKind, getEntryTime returns
 * dianDanTime and getCompanyName returns expressName.
 */
package com.example.diyiproject.model;

/**
 * 点单/签单记录：运单号、快递公司code、签收人、签收方式(状态)、点单时间、签收时间(秒)、快递公司名称
 */
public class SigningRecord {
	private String expressNo;
	private String expressCode;
	private String signingUser;
	private String signingKind;
	private String dianDanTime;
	private String signingTime;
	private String expressName;

	public SigningRecord(String expressNo, String expressCode,
			String signingUser, String signingKind, String dianDanTime,
			String signingTime, String expressName) {
		this.expressNo = expressNo;
		this.expressCode = expressCode;
		this.signingUser = signingUser;
		this.signingKind = signingKind;
		this.dianDanTime = dianDanTime;
		this.signingTime = signingTime;
		this.expressName = expressName;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public String getReceiverName() {
		return signingUser;
	}

	// 签收方式：0未签收 1签收 2拒收 3退回 4转址 5滞留
	public String getStatus() {
		return signingKind;
	}

	public String getEntryTime() {
		return dianDanTime;
	}

	/**
	 * Returned exactly as stored; no time conversion happens here.
	 */
	public String getSignTime() {
		return signingTime;
	}

	public String getCompanyName() {
		return expressName;
	}
}
