/*
 * Reads the icon table through the shared DBHelper singleton, turning each row into an IconBean
 * built from its name and icon_name columns. findByName returns the first row with a given name,
 * and findAll returns every row. Both pass each row to readIcon.
 */
package com.example.diyiproject.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.diyiproject.bean.IconBean;
import com.example.diyiproject.dbhelper.DBHelper;

import java.util.ArrayList;

public class IconDao {
	private DBHelper dbHelper;

	public IconDao(Context context) {
		this.dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * 读取资料
	 */
	public IconBean readIcon(Cursor cursor) {
		String name = cursor.getString(cursor
				.getColumnIndex("name"));
		String icon_name = cursor.getString(cursor
				.getColumnIndex("icon_name"));
		return new IconBean(name, icon_name);
	}

	public IconBean findByName(String name) {
		IconBean number = new IconBean();
		String sql = "select * from icon where name = ?";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { name });
		// A name with no row gives null, so callers must check before use.
		if (0 == cursor.getCount()) {
			cursor.close();
			number = null;
			return number;
		}

		// Only the first row is mapped when several share the same name.
		if (cursor.moveToFirst()) {
			number = readIcon(cursor);
			cursor.close();
		}
		return number;
	}

	public ArrayList<IconBean> findAll() {
		ArrayList<IconBean> numbers = new ArrayList<IconBean>();
		String sql = "select * from icon";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] {});
		// No rows gives an empty list rather than null.
		if (0 == cursor.getCount()) {
			cursor.close();
			return numbers;
		}

		if (cursor.moveToFirst()) {
			do {
				numbers.add(readIcon(cursor));
			} while (cursor.moveToNext());
			cursor.close();
		}
		return numbers;
	}
}
