/*
 * Defines the local SQLite database file and creates its four tables (missions, installed apps,
 * delivery addresses, shopping cart) when the file is first opened.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "pointcenter.db";
	/**
	 * onUpgrade is empty, so raising this number alone changes no table; existing installs keep
	 * the old schema.
	 */
	public static final int DATABASE_VERSION = 1;

	// 任務列表 FINISH 0:未安裝 1:已安裝待領點 2:已完成
	private static final String CREATE_MISSION_LIST = "CREATE TABLE IF NOT EXISTS mission_list ("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, GID TEXT, TASKID INTEGER, TASKTYPE INTEGER, "
			+ "ENDDATE TEXT, OPENGAMETIME INTEGER, PACKAGENAME TEXT, FINISH INTEGER DEFAULT 0)";
	// 已安裝APP
	private static final String CREATE_APPS_LIST = "CREATE TABLE IF NOT EXISTS apps_list ("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, APPNAME TEXT, PACKAGENAME TEXT, VERSIONNAME TEXT, VERSIONCODE INTEGER)";
	// 寄送地址
	private static final String CREATE_USER_SUBMIT = "CREATE TABLE IF NOT EXISTS user_submit ("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, REGIONID INTEGER, AREA INTEGER, CITY INTEGER, ADDRESS TEXT)";
	// 購物車
	private static final String CREATE_SHOP_CAR = "CREATE TABLE IF NOT EXISTS shop_car ("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, BONUS INTEGER, PICTURE TEXT, PRODUCTNAME TEXT, PRODUCTID INTEGER, "
			+ "PRODUCTTYPE INTEGER, SELLAMOUNT INTEGER, MAXSELL INTEGER, CREATEDATE TEXT, REGIONID INTEGER, CANSELL INTEGER DEFAULT 1)";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; IF NOT EXISTS keeps a repeated call
		// harmless. New mission rows default FINISH to 0 and new cart rows default CANSELL to 1.
		db.execSQL(CREATE_MISSION_LIST);
		db.execSQL(CREATE_APPS_LIST);
		db.execSQL(CREATE_USER_SUBMIT);
		db.execSQL(CREATE_SHOP_CAR);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
