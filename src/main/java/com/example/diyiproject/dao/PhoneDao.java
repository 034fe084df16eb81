/*
 * Stores and queries plain phone-number strings in the phone table via the shared DBHelper. Writes
 * (insert, delete, deleteAll) use the writable database with bound ? parameters. Reads go through
 * readPhone, which takes the phone column from the cursor's current row.
 */
package com.example.diyiproject.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.diyiproject.dbhelper.DBHelper;

import java.util.ArrayList;

public class PhoneDao {
	private DBHelper dbHelper;

	public PhoneDao(Context context) {
		this.dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * 读取资料
	 */
	public String readPhone(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("phone"));
	}

	// 删除全部号码
	public void deleteAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every row but keeps the table; with AUTOINCREMENT, new ids continue past the old
		// highest id.
		db.execSQL("delete from phone");
	}

	/**
	 * phone插入数据
	 */
	public void insert(String phone) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into phone (phone) values (?)";
		// The phone column has no uniqueness rule, so inserting the same number twice stores two
		// rows.
		db.execSQL(sql, new String[] { phone });
	}

	/**
	 * 查询全部号码
	 */
	public ArrayList<String> findAll() {
		ArrayList<String> phones = new ArrayList<String>();
		String sql = "select * from phone";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] {});
		if (0 == cursor.getCount()) {
			cursor.close();
			return phones;
		}

		if (cursor.moveToFirst()) {
			do {
				phones.add(readPhone(cursor));
			} while (cursor.moveToNext());
			cursor.close();
		}
		return phones;
	}

	/**
	 * 删除指定号码
	 */
	public void delete(String phone) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from phone where phone=?";
		// Removes every row whose phone matches exactly, duplicates included.
		db.execSQL(sql, new String[] { phone });
	}

	/**
	 * 查询是否存在相关号码
	 */

	public String findByPhone(String phone) {
		String sql = "select * from phone where phone = ?";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { phone });
		String result = null;
		// Returns the stored string on a match and null otherwise, so a null check tests
		// existence; the cursor is closed on both paths.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			result = readPhone(cursor);
		}
		cursor.close();
		return result;
	}
}
