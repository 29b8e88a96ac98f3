/*
 * Stores and pages through rows of table_peccnacy keyed by a number, each with area, date and act
 * text and integer fen, money and handled fields. Each call opens the database from this
 * instance's DBOpenHandler and closes it before returning. Rows are added one at a time with save
 * and removed only all at once by deleteAll.
 */
package com.caltaren.kessy.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltaren.kessy.constants.DbConstant;
import com.caltaren.kessy.db.entity.Peccnacy;

import java.util.ArrayList;
import java.util.List;

public class PeccnacyService {

	private DBOpenHandler dbOpenHandler;
	public PeccnacyService(Context context) {
		dbOpenHandler = new DBOpenHandler(context);
	}
			
	/**
	 * 添加数据
	 * @param peccnacy
	 */
	public void save(Peccnacy peccnacy){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		// The column list does not follow the table's column order, so bindArgs must follow this
		// list: number, area, date, act, fen, money, handled.
		String sql = "insert into table_peccnacy (number,area,date,act,fen,money,handled) values(?,?,?,?,?,?,?)";
		Object[] bindArgs = { 
				peccnacy.getNumber(), 
				peccnacy.getArea(),
				peccnacy.getDate(),
				peccnacy.getAct(),
				peccnacy.getFen(),
				peccnacy.getMoney(),
				peccnacy.getHandled()
				 };
		db.execSQL(sql, bindArgs);
		db.close();
	}
	
	/**
	 * 删除表中所有数据
	 */
	public void deleteAll(){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		String sql = "delete from table_peccnacy";
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * findAll 分页查找
	 * 
	 * @param offset
	 * @param maxLength
	 * @param number
	 * @return
	 */
	public List<Peccnacy> findAll(Integer offset, Integer maxLength,String number) {
		List<Peccnacy> lists = new ArrayList<Peccnacy>();
		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		
		// With limit offset,count, offset 5 and maxLength 5 return at most the 6th to 10th rows
		// for this number, in no specified order. An unknown number gives an empty list.
		String sql = "select * from table_peccnacy where number =?  limit ?,?";
		String[] selectionArgs = {number, offset.toString(),maxLength.toString() };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			Peccnacy peccnacy = new Peccnacy();
			peccnacy.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
			peccnacy.setNumber(cursor.getString(cursor.getColumnIndex(DbConstant.PECCNACY_NUMBER)));
			peccnacy.setArea(cursor.getString(cursor.getColumnIndex(DbConstant.PECCNACY_AREA)));
			peccnacy.setDate(cursor.getString(cursor.getColumnIndex(DbConstant.PECCNACY_DATE)));
			peccnacy.setAct(cursor.getString(cursor.getColumnIndex(DbConstant.PECCNACY_ACT)));
			peccnacy.setFen(cursor.getInt(cursor.getColumnIndex(DbConstant.PECCNACY_FEN)));
			peccnacy.setMoney(cursor.getInt(cursor.getColumnIndex(DbConstant.PECCNACY_MONEY)));
			peccnacy.setHandled(cursor.getInt(cursor.getColumnIndex(DbConstant.PECCNACY_HANDLED)));
			lists.add(peccnacy);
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
		
		String sql = "select count(*) from table_peccnacy ";
		Cursor cursor = db.rawQuery(sql, null);
		// Counts every row regardless of number; count(*) always yields one row.
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		
		return count;
	}
}
