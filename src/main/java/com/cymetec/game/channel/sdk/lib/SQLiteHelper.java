/*
 * Creates and upgrades the local SQLite database holding a game table and an apps_list table.
 * onCreate builds both tables when the database is first opened. When DATABASE_VERSION rises above
 * the stored version, onUpgrade drops both tables and recreates them empty, so stored rows are
 * lost.
 */
package com.cymetec.game.channel.sdk.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "newgamesdk.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which wipes both tables.
	 */
	public static final int DATABASE_VERSION = 2;
	public static final String TABLE_GAME_NAME = "game";
	private static final String CREATE_GAME =
			"CREATE TABLE IF NOT EXISTS " + TABLE_GAME_NAME + " ( " +
					"_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
					"VERSION TEXT, " +
					"PACKAGENAME TEXT )";
	public static final String TABLE_APPS_NAME = "apps_list";
	/**
	 * Every column besides _ID is TEXT, including VERSIONCODE.
	 */
	private static final String CREATE_APPS_LIST =
			"CREATE TABLE IF NOT EXISTS " + TABLE_APPS_NAME + " (" +
					"_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
					"PACKAGENAME TEXT " +
					",VERSIONNAME TEXT,VERSIONCODE TEXT,APPNAME TEXT)";
	private static final String DELETE_GAME = "DROP TABLE IF EXISTS " + TABLE_GAME_NAME;
	private static final String DELETE_APPS_LIST = "DROP TABLE IF EXISTS " + TABLE_APPS_NAME;


	public SQLiteHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_GAME);
		db.execSQL(CREATE_APPS_LIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DELETE_GAME);
		db.execSQL(DELETE_APPS_LIST);
		onCreate(db);
	}

}
