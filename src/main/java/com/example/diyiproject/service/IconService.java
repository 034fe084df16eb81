/*
 * Static wrappers that create an IconDao for each call and return either its lookup by name, null
 * when absent, or the full icon list.
 */
package com.example.diyiproject.service;

import android.content.Context;

import com.example.diyiproject.bean.IconBean;
import com.example.diyiproject.dao.IconDao;

import java.util.ArrayList;

public class IconService {
	public static IconBean getIcon(Context context, String name) {
		IconDao number = new IconDao(context);
		return number.findByName(name);
	}

	public static ArrayList<IconBean> getAllIcons(Context context) {
		IconDao number = new IconDao(context);
		return number.findAll();
	}
}
