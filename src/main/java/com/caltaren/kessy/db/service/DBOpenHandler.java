/*
 * Defines the app's SQLite schema and how it moves between versions. For a new database,
 * SQLiteOpenHelper calls onCreate, which builds the six base tables and then runs onUpgrade from 1
 * to VERSION. A fresh install therefore ends with the same tables as an upgraded one, including
 * table_news.
 */
package com.caltaren.kessy.db.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltaren.kessy.constants.DbConstant;

public class DBOpenHandler extends SQLiteOpenHelper{

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and each new
	 * version needs its own case in onUpgrade.
	 */
	private static final int VERSION = 2;
	public DBOpenHandler(Context context) {
		super(context, DbConstant.DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//mycar
		String sql = "CREATE TABLE table_mycar (" 
			+ "id INTEGER primary key autoincrement, " 
			+ "number text, " 
			+ "terminalNo text, " 
			+ "isDefault text, "
			+ "userId text);";
		db.execSQL(sql);

		//terminaldata
		String sql2 = "CREATE TABLE table_terminaldata (" 
			+ "id INTEGER primary key autoincrement, " 
			+ "terminalNo text, " 
			+ "createTime text, " 
			+ "speed Double);";
		db.execSQL(sql2);

		//log
		String sql3 = "CREATE TABLE table_log (" 
			+ "id INTEGER primary key autoincrement, " 
			+ "terminalNo text, " 
			+ "createTime text, " 
			+ "type INTEGER, "
			+ "description text );";
		db.execSQL(sql3);
		
		//province
		String sql4 = "CREATE TABLE table_province (" 
			+ "id INTEGER primary key autoincrement, " 
			+ "code text, " 
			+ "name text);";
		db.execSQL(sql4);

		
		//city
		String sql5 = "CREATE TABLE table_city (" 
			+ "id INTEGER primary key autoincrement, " 
			+ "code text, " 
			+ "name text, " 
			+ "provId INTEGER, " 
			+ "engine INTEGER, " 
			+ "engineno INTEGER, " 
			+ "classa INTEGER, " 
			+ "classno INTEGER, " 
			+ "abbr text);";
		db.execSQL(sql5);
		
		
		//peccnacy
		String sql6 = "CREATE TABLE table_peccnacy (" 
			+ "id INTEGER primary key autoincrement, " 
			+ "number text, " 
			+ "date text, " 
			+ "act text, " 
			+ "fen INTEGER, "
			+ "money INTEGER, "
			+ "handled INTEGER, "
			+ "area text);";
		db.execSQL(sql6);
		
		// 新建库时依次执行各版本的升级
		onUpgrade(db, 1, VERSION);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs one step for each version crossed. Going from 1 to 2, i takes only the value 1, so
		// upgradeToVersion2 runs once. A step leading to version 3 would go under case 2.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 1:
				upgradeToVersion2(db);
				break;
			}
		}
	}
	
	/**
	 * Creates table_news, which NewsService reads and writes.
	 */
	private void upgradeToVersion2(SQLiteDatabase db) {
		// 新闻表
		String sql = "CREATE TABLE table_news ("
				+ "id INTEGER primary key autoincrement, "
				+ "title VARCHAR(100), "
				+ "issueTime VARCHAR(20), "
				+ "type INTEGER, "
				+ "iconPath VARCHAR(300), "
				+ "htmlPath VARCHAR(300));";
		db.execSQL(sql);
	}
}
