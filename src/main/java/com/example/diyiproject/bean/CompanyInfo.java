/*
 * Holds a company's name, phone and iron_name as plain strings, filled either through the
 * three-argument constructor or through the setters.
 */
package com.example.diyiproject.bean;

public class CompanyInfo {
	private String name;
	private String phone;
	private String iron_name;
	
	public CompanyInfo() {
	}

	/**
	 * The parameter order is name, iron_name, phone, not the field order. All three are Strings,
	 * so swapped arguments still compile.
	 */
	public CompanyInfo(String name, String iron_name, String phone) {
		this.name = name;
		this.phone = phone;
		this.iron_name = iron_name;
	}

	public String getIron_name() {
		return iron_name;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public void setIron_name(String iron_name) {
		this.iron_name = iron_name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		// Builds a debug string with every field; unset fields print as null.
		return "CompanyInfo [name=" + name + ", phone=" + phone
				+ ", iron_name=" + iron_name + "]";
	}
	
	
}
