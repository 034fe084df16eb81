/*
 * Pairs a menu name with a raw child list whose element type this class does not check.
 */
package com.example.diyiproject.bean;

import java.util.List;

public class MenusBean {
	private List childMenus;
	private String name;
	
	public MenusBean(List childMenus, String name) {
		this.childMenus = childMenus;
		this.name = name;
	}

	/**
	 * Returns the stored reference itself, so changes to it affect this menu.
	 */
	public List getChildMenus() {
		return childMenus;
	}
	public String getName() {
		return name;
	}
	public void setChildMenus(List childMenus) {
		this.childMenus = childMenus;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
