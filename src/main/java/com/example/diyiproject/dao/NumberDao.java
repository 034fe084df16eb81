/*
 * Holds the shared DBHelper instance obtained from the given context and defines no queries.
 */
package com.example.diyiproject.dao;

import android.content.Context;

import com.example.diyiproject.dbhelper.DBHelper;

public class NumberDao {
	private DBHelper dbHelper;

	public NumberDao(Context context) {
		this.dbHelper = DBHelper.getInstance(context);
	}
}
