/*
 * Creates and versions the app's SQLite file DiYiProject.db with four tables: phone, number, icon
 * and companyinfo. DAOs share one instance through getInstance, and onUpgrade rebuilds the schema
 * from scratch through onCreate.
 */
package com.example.diyiproject.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private final String phoneTableSql = "CREATE TABLE [phone] ("
			+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "[phone] VARCHAR(30) NOT NULL);";

	private final String numberTableSql = "CREATE TABLE [number] ("
			+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "[number] VARCHAR(30) NOT NULL);";

	private final String iconTableSql = "CREATE TABLE [icon] ("
			+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "[name] VARCHAR(20),"
			+ "[icon_name] VARCHAR(30) NOT NULL);";

	private final String companyTableSql = "CREATE TABLE [companyinfo] ("
			+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "[name] VARCHAR(15),"

			+ "[iron_name] VARCHAR(20),"

			+ "[phone] VARCHAR(15) NOT NULL);";

	public DBHelper(Context context) {
		// Raising this version number from 10 makes the platform call onUpgrade on installs that
		// already have the database.
		super(context, "DiYiProject.db", null, 10);
	};

	private static DBHelper instance;

	public static DBHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is stored so the cached helper does not keep an activity
			// alive.
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(phoneTableSql);
		db.execSQL(numberTableSql);
		db.execSQL(iconTableSql);
		db.execSQL(companyTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// An upgrade discards all stored rows, whatever the old and new versions: every table is
		// dropped, then recreated empty by onCreate.
		db.execSQL("DROP TABLE IF EXISTS phone");
		db.execSQL("DROP TABLE IF EXISTS number");
		db.execSQL("DROP TABLE IF EXISTS icon");
		db.execSQL("DROP TABLE IF EXISTS companyinfo");

		onCreate(db);

	}

}
