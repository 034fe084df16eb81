/*
 * Pairs a name with an icon resource name; only the icon name has a getter.
 */
package com.example.diyiproject.bean;

/**
 * icon表的一行：功能名称与图标资源名
 */
public class IconBean {
	private String name;
	private String icon_name;

	public IconBean() {
	}

	public IconBean(String name, String icon_name) {
		this.name = name;
		this.icon_name = icon_name;
	}

	public String getIcon_name() {
		return icon_name;
	}
}
