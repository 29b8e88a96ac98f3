/*
 * Keeps timestamped speed readings per terminal number in the table_terminaldata SQLite table.
 * Each method opens its own database through DBOpenHandler and closes the cursor and database
 * before it returns. Reads rebuild TerminalData objects by the DbConstant column names, taking
 * speed as a double and createTime as a string. findAll pages backwards from the newest readings
 * of one terminal.
 */
package com.caltaren.kessy.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltaren.kessy.constants.DbConstant;
import com.caltaren.kessy.db.entity.TerminalData;

import java.util.ArrayList;
import java.util.List;

public class TerminalDataService {
    private DBOpenHandler dbOpenHandler;
    
    public TerminalDataService(Context context){
        this.dbOpenHandler = new DBOpenHandler(context);
    }
    
    /**
     * Only terminalNo, createTime and speed are written. Unlike ProvinceService.save, this method
     * returns nothing, so a caller cannot learn the new row's id from it.
     */
    public void save(TerminalData td){
        SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
        db.execSQL("insert into table_terminaldata (terminalNo,createTime,speed) values(?,?,?)",
            new Object[]{td.getTerminalNo(), td.getCreateTime(), td.getSpeed()});
       
        db.close();
    }
    
    /**
     * If no row has this id, the table is left unchanged.
     */
    public void delete(Integer id){
        SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
        db.execSQL("delete from table_terminaldata where id=?", new Object[]{id.toString()});
        db.close();
    }
    
    /**
     * The row is chosen by td.getId(), and every other column is overwritten with td's current
     * values.
     */
    public void update(TerminalData td){
        SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
        db.execSQL("update table_terminaldata set terminalNo=?,createTime=?,speed=?  where id=?",
            new Object[]{td.getTerminalNo(), td.getCreateTime(),td.getSpeed(), td.getId()});
        db.close();
    }
    
    /**
     * Returns null when no row has the given id.
     */
    public TerminalData find(Integer id){
        TerminalData td = null;
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from table_terminaldata where id=?", new String[]{id.toString()});
        if(cursor.moveToFirst()){
        	td = new TerminalData();
            td.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
            td.setTerminalNo(cursor.getString(cursor.getColumnIndex(DbConstant.TERMINALNO)));
            td.setCreateTime(cursor.getString(cursor.getColumnIndex(DbConstant.CREATETIME)));
            td.setSpeed(cursor.getDouble(cursor.getColumnIndex(DbConstant.TERMDATA_SPEED)));            
        }
        cursor.close();
        db.close();
        return td;
    }

    /**
     * Worked example: a terminal has readings at times A<B<C<D, with offset 0 and maxLength 3. The
     * inner query picks D, C, B, and the outer query returns B, C, D. Offset 3 would then return
     * only A. Rows of other terminals are never included.
     */
    public List<TerminalData> findAll(Integer offset, Integer maxLength,String terminalNo){
    	List<TerminalData> lists = new ArrayList<TerminalData>();
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        // Takes the newest page for the terminal, then returns it in ascending time order
        Cursor cursor = db.rawQuery("select t.* from(select * from table_terminaldata where terminalNo=? ORDER BY  createTime desc limit ?,?)t ORDER BY t.createTime asc",
        		new String[]{terminalNo,offset.toString(),maxLength.toString()});
        while(cursor.moveToNext()){
            TerminalData td = new TerminalData();
            td.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
            td.setTerminalNo(cursor.getString(cursor.getColumnIndex(DbConstant.TERMINALNO)));
            td.setCreateTime(cursor.getString(cursor.getColumnIndex(DbConstant.CREATETIME)));
            td.setSpeed(cursor.getDouble(cursor.getColumnIndex(DbConstant.TERMDATA_SPEED)));                              
            lists.add(td);
        }
        cursor.close();
        db.close();
        return lists;
    }
    /**
     * Counts the rows of every terminal, unlike findAll, which filters by terminalNo. So this
     * count cannot be used to page one terminal's data.
     */
    public long getCount(){
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from table_terminaldata", null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        db.close();
        return count;
    }
}
