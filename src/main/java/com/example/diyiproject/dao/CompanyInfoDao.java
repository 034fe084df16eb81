/*
 * Reads rows of the companyinfo table through the shared DBHelper singleton and maps each row to a
 * CompanyInfo. findByName and findAll open a readable database, run a query, and hand each row to
 * readCompanyInfo, which reads the name, iron_name and phone columns at the cursor's current
 * position.
 */
package com.example.diyiproject.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.diyiproject.bean.CompanyInfo;
import com.example.diyiproject.dbhelper.DBHelper;

import java.util.ArrayList;

/**
 * 公司信息查询dao层
 */
public class CompanyInfoDao {
	private DBHelper dbHelper;

	public CompanyInfoDao(Context context) {
		this.dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * 读取资料
	 */
	public CompanyInfo readCompanyInfo(Cursor cursor) {
		// The cursor must already sit on a row; columns are looked up by name, so their order in
		// the table does not matter.
		String name = cursor.getString(cursor
				.getColumnIndex("name"));
		String iron_name = cursor.getString(cursor
				.getColumnIndex("iron_name"));
		String phone = cursor.getString(cursor
				.getColumnIndex("phone"));

		return new CompanyInfo(name, iron_name, phone);
	}

	public CompanyInfo findByName(String name) {
		CompanyInfo info = new CompanyInfo();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from companyinfo where name = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { name });
		// No matching row gives null rather than an empty CompanyInfo.
		if (0 == cursor.getCount()) {
			cursor.close();
			info = null;
			return info;
		}

		// Only the first match is read; any further rows with the same name are ignored.
		if (cursor.moveToFirst()) {
			info = readCompanyInfo(cursor);
			cursor.close();
		}
		return info;
	}

	public ArrayList<CompanyInfo> findAll() {
		ArrayList<CompanyInfo> infos = new ArrayList<CompanyInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from companyinfo";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		// An empty table yields an empty list, never null.
		if (0 == cursor.getCount()) {
			cursor.close();
			return infos;
		}
		if (cursor.moveToFirst()) {
			do {
				infos.add(readCompanyInfo(cursor));
			} while (cursor.moveToNext());
			cursor.close();
		}
		return infos;
	}

}
