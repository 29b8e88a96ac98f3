/*
 * Keeps the user's cars in table_mycar, with number, terminalNo, isDefault and userId all stored
 * as text. Each method opens its own database from the DBOpenHandler this instance creates, runs
 * one statement, and closes the cursor and database before returning. The single-row lookups by
 * id, by isDefault and by terminalNo share one column-to-MyCar mapping and return null when
 * nothing matches. The count methods answer the same kinds of filters as numbers.
 */
package com.caltaren.kessy.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltaren.kessy.constants.DbConstant;
import com.caltaren.kessy.db.entity.MyCar;

import java.util.ArrayList;
import java.util.List;

public class MyCarService {

	/**
	 * Each service instance gets its own helper, but all of them open the same database file named
	 * by DbConstant.DATABASE_NAME.
	 */
	private DBOpenHandler dbOpenHandler;
	public MyCarService(Context context) {
		dbOpenHandler = new DBOpenHandler(context);
	}
	/**
	 * 添加数据
	 * @param mycar
	 */
	public void save(MyCar mycar){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		// id is left to the autoincrement key. No uniqueness is enforced, so duplicate terminalNo
		// or isDefault values are stored as given.
		String sql = "insert into table_mycar (number,terminalNo,isDefault,userId) values(?,?,?,?)";
		Object[] bindArgs = { mycar.getNumber(),
     			mycar.getTerminalNo(),
     			mycar.getIsDefault(),
     			mycar.getUserId()};
		db.execSQL(sql, bindArgs);
		db.close();
	}
	/**
	 * （单条）删除表中数据
	 */
	public void delete(Integer id){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		String sql = "delete from table_mycar where id=?";
		// id is bound as text. SQLite applies the integer column's affinity when comparing, so
		// delete(5) removes row 5. A missing id deletes nothing, and a null id throws before any
		// SQL runs.
		Object[] bindArgs = { id.toString() };
		db.execSQL(sql,bindArgs);
		db.close();
	}
	/**
	 * 更新数据
	 * @param mycar
	 */
	public void update(MyCar mycar){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		// Every column is overwritten, so fields left null on mycar become NULL in the row.
		String sql = "update table_mycar set number=?,terminalNo=?,isDefault=?,userId=?  where id=?";
		Object[] bindArgs = {
     			mycar.getNumber(),
     			mycar.getTerminalNo(),
     			mycar.getIsDefault(),
     			mycar.getUserId(),
				mycar.getId() };
		db.execSQL(sql, bindArgs);
		db.close();
	}
	/**
	 * 查找单条数据
	 * @param id
	 * @return
	 */
	 public MyCar find(Integer id) {
		MyCar mycar = null;
		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		String sql = "select * from table_mycar where id=?";
		String[] selectionArgs = { id.toString() };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// Only the first matching row is read; the result is null when there is none.
		if(cursor.moveToFirst()){
			mycar = new MyCar();
			mycar.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
			mycar.setNumber(cursor.getString(cursor.getColumnIndex(DbConstant.MyCar_NUMBER)));
			mycar.setTerminalNo(cursor.getString(cursor.getColumnIndex(DbConstant.TERMINALNO)));
			mycar.setIsDefault(cursor.getString(cursor.getColumnIndex(DbConstant.MyCar_ISDEFAULT)));
			mycar.setUserId(cursor.getString(cursor.getColumnIndex(DbConstant.USERID)));
		}		
		cursor.close();
		db.close();
		return mycar;
	}
	 
	 /**
     * 查找默认车辆
     * 
     * @param isDefault
     * @return
     */
	 public MyCar findByDefault(String isDefault) {
        MyCar mycar = null;
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        // isDefault is compared as text, so the argument must match the stored string exactly. If
        // several rows share it, the first row SQLite returns is used, with no defined order.
        String sql = "select * from table_mycar where isDefault=?";
        String[] selectionArgs = { isDefault };
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor.moveToFirst()) {
            mycar = new MyCar();
            mycar.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
            mycar.setNumber(cursor.getString(cursor.getColumnIndex(DbConstant.MyCar_NUMBER)));
            mycar.setTerminalNo(cursor.getString(cursor.getColumnIndex(DbConstant.TERMINALNO)));
            mycar.setIsDefault(cursor.getString(cursor.getColumnIndex(DbConstant.MyCar_ISDEFAULT)));
            mycar.setUserId(cursor.getString(cursor.getColumnIndex(DbConstant.USERID)));
        }
        cursor.close();
        db.close();
        return mycar;
    }
	 
	 /**
	     * 根据终端号查找车辆
	     * 
	     * @param terminalNo
	     * @return
	     */
		 public MyCar findByTerm(String terminalNo) {
	        MyCar mycar = null;
	        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
	        // userId is not filtered, so this returns the first car bound to terminalNo across all
	        // users.
	        String sql = "select * from table_mycar where terminalNo=?";
	        String[] selectionArgs = { terminalNo };
	        Cursor cursor = db.rawQuery(sql, selectionArgs);
	        if (cursor.moveToFirst()) {
	            mycar = new MyCar();
	            mycar.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
	            mycar.setNumber(cursor.getString(cursor.getColumnIndex(DbConstant.MyCar_NUMBER)));
	            mycar.setTerminalNo(cursor.getString(cursor.getColumnIndex(DbConstant.TERMINALNO)));
	            mycar.setIsDefault(cursor.getString(cursor.getColumnIndex(DbConstant.MyCar_ISDEFAULT)));
	            mycar.setUserId(cursor.getString(cursor.getColumnIndex(DbConstant.USERID)));
	        }
	        cursor.close();
	        db.close();
	        return mycar;
	    }
	/**
	 * 查找数据
	 * 
	 * @param offset 起始索引
	 * @param maxLength 每页最大记录数
	 * @param userId 用户id
	 * @return 车辆列表
	 */
	public List<MyCar> findAll(Integer offset, Integer maxLength,String userId) {
		List<MyCar> lists = new ArrayList<MyCar>();
		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		
		// offset 0 and maxLength 20 return this user's first 20 cars. A userId with no rows gives
		// an empty list, never null.
		String sql = "select * from table_mycar  where userId=?  limit ?,?";
		String[] selectionArgs = {userId, offset.toString(),maxLength.toString() };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			MyCar mycar = new MyCar();
			mycar.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
			mycar.setNumber(cursor.getString(cursor.getColumnIndex(DbConstant.MyCar_NUMBER)));
			mycar.setTerminalNo(cursor.getString(cursor.getColumnIndex(DbConstant.TERMINALNO)));
			mycar.setIsDefault(cursor.getString(cursor.getColumnIndex(DbConstant.MyCar_ISDEFAULT)));
			mycar.setUserId(cursor.getString(cursor.getColumnIndex(DbConstant.USERID)));
			lists.add(mycar);
		}
		cursor.close();
		db.close();
		return lists;
	}
	 /**
     * 获取默认车辆的数量
     * @return long
     */
    public long getCountByIsDefault(String isDefault) {

        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        
        String sql = "select count(*) from table_mycar where isDefault=?";
        String[] selectionArgs ={isDefault};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // count(*) always returns one row, so the result is 0 rather than an error when nothing
        // matches.
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        db.close();
        
        return count;
    }
	/**
	 * 获取所有车辆的数量
	 * @return
	 */
	public long getCount() {

		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		
		String sql = "select count(*) from table_mycar ";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		
		return count;
	}
	
	/**
	 * 获取指定（未）绑定车辆的数量
	 * @return
	 */
	public long getCountByTerminalNo(String terminalNo,String userId) {

		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		
		// Counts only rows where both terminalNo and userId match; a car with that terminal under
		// another user is not counted.
		String sql = "select count(*) from table_mycar where terminalNo=? and userId=?";
		String[] selectionArgs ={terminalNo,userId};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		
		return count;
	}
}
