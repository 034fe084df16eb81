/*
 * One handover row that keeps its counts as strings. Company, total and code are fixed at
 * construction, and addValue and removeValue are the only fields with setters, so those two counts
 * are all that can change afterwards.
 */
package com.example.diyiproject.model;

/**
 * 交接的一行：快递公司、件数(total)、交入数(addValue)、交出数(removeValue)
 */
public class ExpressItem {
	private String companyName;
	/**
	 * Kept as a string; callers parse it before doing any arithmetic.
	 */
	private String total;
	private String addValue;
	private String removeValue;
	private String expressCode;

	public ExpressItem(String companyName, String total, String addValue,
			String removeValue, String expressCode) {
		this.companyName = companyName;
		this.total = total;
		this.addValue = addValue;
		this.removeValue = removeValue;
		this.expressCode = expressCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getTotal() {
		return total;
	}

	public String getAddValue() {
		return addValue;
	}

	public void setAddValue(String addValue) {
		this.addValue = addValue;
	}

	public String getRemoveValue() {
		return removeValue;
	}

	public void setRemoveValue(String removeValue) {
		this.removeValue = removeValue;
	}

	public String getExpressCode() {
		return expressCode;
	}
}
