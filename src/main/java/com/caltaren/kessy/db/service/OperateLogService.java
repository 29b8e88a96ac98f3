/*
 * Records and reads entries of table_log, each tied to a terminalNo and holding a createTime, an
 * integer type and a description. Every method opens the database from this instance's
 * DBOpenHandler, runs one statement and closes it before returning. findAll pages through one
 * terminal's entries ordered by createTime, largest first. find, update and delete each work on a
 * single id.
 */
package com.caltaren.kessy.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltaren.kessy.constants.DbConstant;
import com.caltaren.kessy.db.entity.OperateLog;

import java.util.ArrayList;
import java.util.List;

public class OperateLogService {

	private DBOpenHandler dbOpenHandler;
	public OperateLogService(Context context) {
		dbOpenHandler = new DBOpenHandler(context);
	}
	
	/**
	 * 添加数据
	 */
	public void save(OperateLog lg){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		// createTime is stored as the text given, so the ordering in findAll depends on its string
		// form.
		String sql = "insert into table_log (terminalNo,createTime,type,description) values(?,?,?,?)";
		Object[] bindArgs = {
     			lg.getTerminalNo(),
     			lg.getCreateTime(),
     			lg.getType(),
     			lg.getDescription()};
		db.execSQL(sql, bindArgs);
		db.close();
	}
	
	/**
	 * 删除表中数据
	 */
	public void delete(Integer id){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		String sql = "delete from table_log where id=?";
		Object[] bindArgs = { id.toString() };
		db.execSQL(sql,bindArgs);
		db.close();
	}
	
	/**
	 * 更新数据
	 */
	public void update(OperateLog lg){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		// Overwrites all four fields of the row with this id; if no row has that id, nothing
		// changes.
		String sql = "update table_log set terminalNo=?,createTime=?,type=?,description=?  where id=?";
		Object[] bindArgs = {
     			lg.getTerminalNo(),
     			lg.getCreateTime(),
     			lg.getType(),
     			lg.getDescription(),
				lg.getId() };
		db.execSQL(sql, bindArgs);
		db.close();
	}
	
	/**
	 * 查找单条数据
	 */
	 public OperateLog find(Integer id) {
		OperateLog lg = null;
		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		String sql = "select * from table_log where id=?";
		String[] selectionArgs = { id.toString() };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// Returns null when no row has this id.
		if(cursor.moveToFirst()){
			lg = new OperateLog();
			lg.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
			lg.setTerminalNo(cursor.getString(cursor.getColumnIndex(DbConstant.TERMINALNO)));
			lg.setCreateTime(cursor.getString(cursor.getColumnIndex(DbConstant.CREATETIME)));
			lg.setType(cursor.getInt(cursor.getColumnIndex(DbConstant.LOG_TYPE)));
			lg.setDescription(cursor.getString(cursor.getColumnIndex(DbConstant.LOG_DESCRIPTION)));
			
		}		
		cursor.close();
		db.close();
		return lg;
	}
	 
	/**
	 * 查找该终端的所有日志
	 * @param offset
	 * @param maxLength
         * @param terminalNo
	 * @return
	 */
	public List<OperateLog> findAll(Integer offset, Integer maxLength,String terminalNo) {
		List<OperateLog> lists = new ArrayList<OperateLog>();
		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		
		// createTime is text, so desc sorts by string value. For example, offset 0 and maxLength
		// 15 give the 15 entries of that terminal with the largest createTime.
		String sql = "select * from table_log where terminalNo=? ORDER BY  createTime desc limit ?,?";
		String[] selectionArgs = {terminalNo, offset.toString(),maxLength.toString() };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			OperateLog lg = new OperateLog();
			lg.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
			lg.setTerminalNo(cursor.getString(cursor.getColumnIndex(DbConstant.TERMINALNO)));
			lg.setCreateTime(cursor.getString(cursor.getColumnIndex(DbConstant.CREATETIME)));
			lg.setType(cursor.getInt(cursor.getColumnIndex(DbConstant.LOG_TYPE)));
			lg.setDescription(cursor.getString(cursor.getColumnIndex(DbConstant.LOG_DESCRIPTION)));
			lists.add(lg);
		}
		cursor.close();
		db.close();
		return lists;
	}
	
	/**
	 * 获取所有日志数量
	 * @return long
	 */
	public long getCount() {

		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		
		String sql = "select count(*) from table_log ";
		Cursor cursor = db.rawQuery(sql, null);
		// Counts entries of every terminal. count(*) always yields one row, giving 0 for an empty
		// table.
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		
		return count;
	}
}
