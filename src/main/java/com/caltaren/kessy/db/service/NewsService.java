/*
 * Caches news items in table_news and refreshes them from a remote service. getNewsList posts a
 * JSON request that carries the last update time kept in CommonShare, saves each returned item
 * through save, and then stores the server's new update time, so the next call sends that time
 * instead. find, findAll and getCount then read the cached rows. As in the other services, every
 * database method opens and closes its own connection.
 */
package com.caltaren.kessy.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltaren.kessy.constants.DbConstant;
import com.caltaren.kessy.db.entity.News;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.HttpUtil;
import com.caltaren.kessy.utils.StringsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsService {

	private DBOpenHandler dbOpenHandler;
	public NewsService(Context context) {
		dbOpenHandler = new DBOpenHandler(context);
	}
	/**
	 * 添加数据
	 * @param news
	 */
	public void save(News news){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		// table_news exists only from schema version 2; DBOpenHandler creates it on both fresh
		// install and upgrade.
		String sql = "insert into table_news (title,issueTime,type,iconPath,htmlPath) values(?,?,?,?,?)";
		Object[] bindArgs = { news.getTitle(),
     			news.getIssueTime(),
     			news.getType(),
     			news.getIconPath(),
     			news.getHtmlPath()};
		db.execSQL(sql, bindArgs);
		db.close();
	}
	/**
	 * （单条）删除表中数据
	 */
	public void delete(Integer id){
		SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
		String sql = "delete from table_news where id=?";
		Object[] bindArgs = { id.toString() };
		db.execSQL(sql,bindArgs);
		db.close();
	}
	/**
	 * 查找单条数据
	 * @param id
	 * @return
	 */
	 public News find(Integer id) {
		News news = null;
		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		String sql = "select * from table_news where id=?";
		String[] selectionArgs = { id.toString() };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// Returns null when no row has this id; id must be non-null.
		if(cursor.moveToFirst()){
			news = new News();
			news.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
			news.setTitle(cursor.getString(cursor.getColumnIndex(DbConstant.TITLE)));
			news.setType(cursor.getInt(cursor.getColumnIndex(DbConstant.NEWSTYPE)));
			news.setIssueTime(cursor.getString(cursor.getColumnIndex(DbConstant.ISSUETIME)));
			news.setIconPath(cursor.getString(cursor.getColumnIndex(DbConstant.ICONPATH)));
			news.setHtmlPath(cursor.getString(cursor.getColumnIndex(DbConstant.HTMLPATH)));
		}		
		cursor.close();
		db.close();
		return news;
	}
	 
	/**
	 * 查找数据
	 * @param offset 起始索引
	 * @param maxLength 取多少
	 * @param type 新闻类别
	 * @return
	 */
	public List<News> findAll(Integer offset, Integer maxLength,Integer type) {
		List<News> lists = new ArrayList<News>();
		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		
		// issueTime is a text column, so the descending sort is by string value. With limit
		// offset,count, offset 10 and maxLength 10 return the 11th to 20th items of the given
		// type.
		String sql = "select * from table_news  where type=?  order by issueTime  desc limit ?,?";
		String[] selectionArgs = {type.toString(), offset.toString(),maxLength.toString()};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			News news = new News();
			news.setId(cursor.getInt(cursor.getColumnIndex(DbConstant.ID)));
			news.setTitle(cursor.getString(cursor.getColumnIndex(DbConstant.TITLE)));
			news.setType(cursor.getInt(cursor.getColumnIndex(DbConstant.NEWSTYPE)));
			news.setIssueTime(cursor.getString(cursor.getColumnIndex(DbConstant.ISSUETIME)));
			news.setIconPath(cursor.getString(cursor.getColumnIndex(DbConstant.ICONPATH)));
			news.setHtmlPath(cursor.getString(cursor.getColumnIndex(DbConstant.HTMLPATH)));
			lists.add(news);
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
		
		String sql = "select count(*) from table_news ";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		
		return count;
	}
	
	/**
	 * Throws JSONException when the response is not valid JSON or lacks status. It also throws
	 * when a status "3" response lacks dataArry, an item field or updateDatetime. IOException
	 * comes from the HTTP call.
	 */
	public List<News> getNewsList(Context mContext) throws JSONException,
	IOException {
		List<News> list = new ArrayList<News>();
	    JSONObject jObj = new JSONObject();
	    // The request body has the form
	    // {"method":"getNewsList","parameters":{"lastUpdateTime":...}}.
	    jObj.put("method", "getNewsList");
	    
	    JSONObject params = new JSONObject();
	   
	    // 上次获取新闻的更新时间，作为此处传参数
	    params.put("lastUpdateTime", CommonShare.getNewsUpdateTime(mContext));
	    jObj.put("parameters", params);

	    String paramsStr = jObj.toString();
	    String result = HttpUtil.postRequest(paramsStr);
	    // A response that fails StringsUtil.isNotEmpty is skipped, leaving the table and the
	    // stored update time untouched.
	    if (StringsUtil.isNotEmpty(result)) {
	        JSONObject jsonObj = new JSONObject(result);
	        String status = jsonObj.getString("status");
	        
	        // Any status other than "3" saves nothing and keeps the old update time.
	        if (status.equals("3")) {// 更新本地数据库
                    JSONArray dataArry = jsonObj.getJSONArray("dataArry");
                    if(dataArry!=null&&dataArry.length()!=0){
                        for (int i = 0; i < dataArry.length(); i++) {
                            JSONObject json = dataArry.getJSONObject(i);
                            if (json != null) {
                                // Each item becomes one insert through save, which opens and
                                // closes the database per row. No check is made for items already
                                // stored.
                                News bean = new News();
                                // 将json数据转化为bean
                                bean.setTitle(json.getString("title"));
                                bean.setIssueTime(json.getString("issueTime"));
                                bean.setType(json.getInt("type"));
                                bean.setIconPath(json.getString("iconPath"));
                                bean.setHtmlPath(json.getString("htmlPath"));
                                // 保存在本地数据库
                                save(bean);
                            }
                        }
                    }
	            
	            // 保存本次的更新时间
	            String updateDatetime = jsonObj.getString("updateDatetime");
	            // The time is stored only after all items are saved. If parsing or saving throws
	            // midway, the old time stays and the next call sends it again.
	            CommonShare.setNewsUpdateTime(mContext, updateDatetime);
	        }
	    }
	    return list;
	}
}
