/*
 * Stores and reads province rows (code and name) in the table_province SQLite table. Each method
 * opens a database through DBOpenHandler, runs one statement or query, and closes the cursor and
 * database before it returns, so no connection or cursor outlives a call. Reads map the id, code
 * and name columns onto Province objects by the column names in DbConstant.
 */
package com.caltaren.kessy.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltaren.kessy.constants.DbConstant;
import com.caltaren.kessy.db.entity.Province;

import java.util.ArrayList;
import java.util.List;

public class ProvinceService {
    /**
     * Created once per service, and every method asks it for a fresh readable or writable
     * database.
     */
    private DBOpenHandler dbOpenHandler;
    
    public ProvinceService(Context context){
        this.dbOpenHandler = new DBOpenHandler(context);
    }
    
    /**
     * Gets the new row's id by querying by code after the insert, and returns 0 if that lookup
     * finds nothing. When several rows share the code, it returns the id of the first row the
     * cursor yields.
     */
    public int save(Province province){
    	int id=0;
        SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
        db.execSQL("insert into table_province (code,name) values(?,?)",
            new Object[]{province.getCode(), province.getName()});
        Cursor cursor = db.rawQuery("select * from table_province where code=?", new String[]{province.getCode()});
        if(cursor.moveToFirst()){
        	id=cursor.getInt(cursor.getColumnIndex(DbConstant.ID));
        }
        cursor.close();
        db.close();
        return id;
    }
    
    public void deleteAll(){
    	SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
    	db.execSQL("delete from table_province");
    	db.close();
    }
    
    /**
     * The row is matched by province.getId(), so a Province whose id matches no row changes
     * nothing.
     */
    public void update(Province province){
        SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
        db.execSQL("update table_province set code=?,name=?  where id=?",
            new Object[]{province.getCode(), province.getName(), province.getId()});
        db.close();
    }
    
    /**
     * Returns null when no row has the given id.
     */
    public Province find(Integer id){
        Province province = null;
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from table_province where id=?", new String[]{id.toString()});
        if(cursor.moveToFirst()){
        	province = new Province();
            province.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
            province.setCode(cursor.getString(cursor.getColumnIndex(DbConstant.CODE)));
            province.setName(cursor.getString(cursor.getColumnIndex(DbConstant.NAME)));
        }
        cursor.close();
        db.close();
        return province;
    }

    /**
     * Uses SQLite's "limit offset,count" form. With offset 20 and maxLength 10 it returns at most
     * rows 21 to 30, and it returns an empty list when offset is past the last row.
     */
    public List<Province> findAll(Integer offset, Integer maxLength){
    	List<Province> lists = new ArrayList<Province>();
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from table_province  limit ?,?", new String[]{offset.toString(),maxLength.toString()});
        while(cursor.moveToNext()){
        	Province province = new Province();
        	province.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
            province.setCode(cursor.getString(cursor.getColumnIndex(DbConstant.CODE)));
            province.setName(cursor.getString(cursor.getColumnIndex(DbConstant.NAME)));
            lists.add(province);
        }
        cursor.close();
        db.close();
        return lists;
    }

    public long getCount(){
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from table_province ", null);
        // count(*) always yields exactly one row, so moveToFirst needs no check here.
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        db.close();
        return count;
    }
}
