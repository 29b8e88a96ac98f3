/*
 * Stores and reads city rows in the SQLite table table_city. Each instance creates its own
 * DBOpenHandler. Every method opens the database from it, runs one statement, and closes any
 * cursor and then the database, so no connection or cursor outlives a call. Reads build a City
 * from each row by looking up columns through DbConstant names. Writes bind City getters as
 * positional arguments in the same order as the column list in the SQL.
 */
package com.caltaren.kessy.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltaren.kessy.constants.DbConstant;
import com.caltaren.kessy.db.entity.City;

import java.util.ArrayList;
import java.util.List;

/**
 * City Service
 */
public class CityService {

	/**
	 * Builds the schema on first use (see DBOpenHandler) and is shared by every method of this
	 * instance.
	 */
	private DBOpenHandler dbOpenHandler;
	public CityService(Context context) {
		dbOpenHandler = new DBOpenHandler(context);
	}
			
	/**
	 * 添加数据
	 * @param city
	 */
	public void save(City city){
		// No id is bound, so the autoincrement primary key assigns one; the City passed in does
		// not receive it.
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		String sql = "insert into table_city (provId,code,name,engine,engineno,classa,classno,abbr) values(?,?,?,?,?,?,?,?)";
		Object[] bindArgs = { city.getProvId(),
     			city.getCode(),
     			city.getName(),
     			city.getEngine(),
     			city.getEngineno(),
     			city.getClassa(),
     			city.getClassno(),
     			city.getAbbr()};
		db.execSQL(sql, bindArgs);
		db.close();
	}
	
	/**
	 * 删除表中所有数据
	 */
	public void deleteAll(){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		// With no WHERE clause every city row is removed. Because the key is AUTOINCREMENT, SQLite
		// keeps its counter, so later ids continue past the highest one ever used.
		String sql = "delete from table_city";
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * 更新数据
	 * @param city
	 */
	public void update(City city){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		// The id is bound last to match the trailing where id=?. If no row has that id, the
		// statement changes nothing and raises no error.
		String sql = "update table_city set provId=?,code=?,name=?,engine=?,engineno=?,classa=?,classno=?,abbr=?  where id=?";
		Object[] bindArgs = {
     			city.getProvId(),
     			city.getCode(),
     			city.getName(),
     			city.getEngine(),
     			city.getEngineno(),
     			city.getClassa(),
     			city.getClassno(),
     			city.getAbbr(),
				city.getId() };
		db.execSQL(sql, bindArgs);
		db.close();
	}
	
	/**
	 * 查找单条数据
	 * @param id
	 * @return
	 */
	 public City find(Integer id) {
		City city = null;
		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		String sql = "select * from table_city where id=?";
		// id must be non-null, since toString is called on it.
		String[] selectionArgs = { id.toString() };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// moveToFirst is false when no row matches, so city stays null and null is returned.
		if(cursor.moveToFirst()){
			city = new City();
			city.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
			city.setProvId(cursor.getInt(cursor.getColumnIndex(DbConstant.CITY_PROVID)));
			city.setCode(cursor.getString(cursor.getColumnIndex(DbConstant.CODE)));
			city.setName(cursor.getString(cursor.getColumnIndex(DbConstant.NAME)));
			city.setEngine(cursor.getInt(cursor.getColumnIndex(DbConstant.CITY_ENGINE)));
			city.setEngineno(cursor.getInt(cursor.getColumnIndex(DbConstant.CITY_ENGINENO)));
			city.setClassa(cursor.getInt(cursor.getColumnIndex(DbConstant.CITY_CLASSA)));
			city.setClassno(cursor.getInt(cursor.getColumnIndex(DbConstant.CITY_CLASSNO)));
			city.setAbbr(cursor.getString(cursor.getColumnIndex(DbConstant.CITY_ABBR)));
			
		}		
		cursor.close();
		db.close();
		return city;
	}
	 
	/**
	 * findAll 分页查找
	 * 
	 * @param offset 起始索引
	 * @param maxLength 取多少
	 * @param provId 省份id
	 * 
	 * @return List<City>
	 */
	public List<City> findAll(Integer offset, Integer maxLength,int provId) {
		List<City> lists = new ArrayList<City>();
		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		
		// SQLite reads limit a,b as offset a and count b. For example, offset 20 and maxLength 10
		// skip 20 matching rows and return at most the next 10. With no order by, the order within
		// a page is whatever SQLite returns.
		String sql = "select * from table_city where provId=?  limit ?,?";
		String[] selectionArgs = { String.valueOf(provId),offset.toString(),maxLength.toString() };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			City city = new City();
			city.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
			city.setProvId(cursor.getInt(cursor.getColumnIndex(DbConstant.CITY_PROVID)));
			city.setCode(cursor.getString(cursor.getColumnIndex(DbConstant.CODE)));
			city.setName(cursor.getString(cursor.getColumnIndex(DbConstant.NAME)));
			city.setEngine(cursor.getInt(cursor.getColumnIndex(DbConstant.CITY_ENGINE)));
			city.setEngineno(cursor.getInt(cursor.getColumnIndex(DbConstant.CITY_ENGINENO)));
			city.setClassa(cursor.getInt(cursor.getColumnIndex(DbConstant.CITY_CLASSA)));
			city.setClassno(cursor.getInt(cursor.getColumnIndex(DbConstant.CITY_CLASSNO)));
			city.setAbbr(cursor.getString(cursor.getColumnIndex(DbConstant.CITY_ABBR)));
			lists.add(city);
		}
		cursor.close();
		db.close();
		return lists;
	}
	
	/**
	 * 获取所有记录数
	 * @return
	 */
	public long getCount() {

		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		
		String sql = "select count(*) from table_city ";
		Cursor cursor = db.rawQuery(sql, null);
		// count(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives
		// 0.
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		
		return count;
	}
}
