/*
 * Static entry points that create a CompanyInfoDao for each call and return its lookups. All DAOs
 * share the one DBHelper singleton.
 */
package com.example.diyiproject.service;

import android.content.Context;

import com.example.diyiproject.bean.CompanyInfo;
import com.example.diyiproject.dao.CompanyInfoDao;

import java.util.ArrayList;

/**
 * 公司信息查询service层
 */
public class CompanyInfoService {

	/**
	 * The argument is matched against the name column by findByName; null means no row matched.
	 */
	public static CompanyInfo getCompanyInfo(Context context, String iron_name) {
		CompanyInfoDao number = new CompanyInfoDao(context);
		return number.findByName(iron_name);
	}

	public static ArrayList<CompanyInfo> getAllCompanyInfos(Context context) {
		CompanyInfoDao number = new CompanyInfoDao(context);
		return number.findAll();
	}
}
