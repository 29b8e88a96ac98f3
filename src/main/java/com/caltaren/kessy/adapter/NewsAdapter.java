/*
 * List adapter for news items. Each row shows the title and issue time and loads the icon from its
 * URL on a background AsyncTask. Each row's ImageView is tagged with its URL, so a late download
 * fills only the row that still wants it. A row tap hands the News item to an optional
 * onShowNewsListener.
 */
package com.caltaren.kessy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.db.entity.News;
import com.caltaren.kessy.utils.GetBitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {

	private static LayoutInflater inflater = null;
	private List<News> newsList;
	/**
	 * onPostExecute stores each fetched bitmap here under its URL, wrapped in a SoftReference.
	 */
	private Map<String, SoftReference<Bitmap>> map =new HashMap<String, SoftReference<Bitmap>>();
	private onShowNewsListener showNewsListener;
	
	public NewsAdapter(Activity context, List<News> newsList) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if(newsList!=null){
			this.newsList = newsList;
		}else{
			this.newsList = new ArrayList<News>();
		}
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return position < newsList.size() ? newsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.news_info_list, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.news_info_list_title);
			holder.tv_issueTime = (TextView) convertView.findViewById(R.id.news_info_list_issuetime);
			holder.imgv_icon = (ImageView) convertView.findViewById(R.id.news_info_list_icon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final News bean = newsList.get(position);
		holder.tv_title.setText(bean.getTitle());
		holder.tv_issueTime.setText(bean.getIssueTime());
		
		// The placeholder and a cleared image are set before the fetch, so a recycled row does not
		// show the previous item's icon while loading.
		holder.imgv_icon.setBackgroundResource(R.drawable.news_list_defalt);
		holder.imgv_icon.setImageDrawable(null);
		// The tag records which URL this view wants now. onPostExecute compares against it.
		holder.imgv_icon.setTag(bean.getIconPath());
		MyAsyncTaskGetBitmap task = new MyAsyncTaskGetBitmap();
		task.targetUrl = bean.getIconPath();
		task.imageView = holder.imgv_icon;
		// Starts a new download on every bind. The argument is ignored because the URL travels in
		// targetUrl.
		task.execute("");
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(showNewsListener!=null){
					showNewsListener.showNews(bean);
				}
			}
		});
		
		return convertView;
	}
	

	public class MyAsyncTaskGetBitmap extends AsyncTask<String, String, Bitmap> {
		
		String targetUrl;
		ImageView imageView;
		@Override
	    protected Bitmap doInBackground(String... params) {  
			// Runs off the main thread. The result goes to onPostExecute on the main thread.
			return GetBitmapUtil.getBitmapByUrl(targetUrl);
		}
		
		@Override    
		protected void onPostExecute(Bitmap bitmap) {    
			map.put(targetUrl, new SoftReference<Bitmap>(bitmap));
			// If the row was rebound to another item during the download, its tag differs and the
			// bitmap is only cached, not shown.
			if(imageView.getTag().equals(targetUrl)){
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	public interface onShowNewsListener{
		void showNews(News bean);
	}
	
	public void setShowNewsListener(onShowNewsListener showNewsListener){
		this.showNewsListener = showNewsListener;
	}
	
	static final class ViewHolder {
		TextView tv_title;
		TextView tv_issueTime;
		ImageView imgv_icon;
		
	}
}
