/*
 * Serializable holder for a station's Name and Account. It declares no serialVersionUID, so Java
 * serialization uses the computed default.
 */
package com.example.diyiproject.bean;

import java.io.Serializable;

public class ExpressStation implements Serializable{

	private String Name;
	private String Account;
	
	public ExpressStation() {
	}

	public ExpressStation(String name, String account) {
		Name = name;
		Account = account;
	}

	public String getAccount() {
		return Account;
	}

	public String getName() {
		return Name;
	}

	public void setAccount(String account) {
		Account = account;
	}

	public void setName(String name) {
		Name = name;
	}
	
}
