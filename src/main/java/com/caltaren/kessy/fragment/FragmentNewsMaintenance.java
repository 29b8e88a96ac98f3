/*
 * Lists news items of type 1 and opens the tapped item's HTML page in NewsDetailActivity.
 * onCreateView inflates the layout and keeps the host Activity. onActivityCreated loads up to 20
 * rows through NewsService into a NewsAdapter that calls back showNews.
 */
package com.caltaren.kessy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.activity.NewsDetailActivity;
import com.caltaren.kessy.adapter.NewsAdapter;
import com.caltaren.kessy.db.entity.News;
import com.caltaren.kessy.db.service.NewsService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FragmentNewsMaintenance extends Fragment implements
		NewsAdapter.onShowNewsListener {
	private ListView newsMaintListView;
	private NewsAdapter newsMaintAdapter;
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_news_maintenance,
				container, false);

		// Kept so that onActivityCreated and showNews can reach the host Activity.
		mActivity = this.getActivity();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Found through the Activity, which requires the fragment's view to be attached already,
		// as it is in onActivityCreated.
		newsMaintListView = (ListView) mActivity
				.findViewById(R.id.news_maint_listview);
		List<News> newsList = new ArrayList<News>();

		NewsService newsService = new NewsService(mActivity);

		// Offset 0, at most 20 rows, and type value 1, where the other news fragments pass 0 and
		// 2.
		newsList = newsService.findAll(0, 20, 1);
		newsMaintAdapter = new NewsAdapter(mActivity, newsList);

		newsMaintAdapter.setShowNewsListener(this);
		newsMaintListView.setAdapter(newsMaintAdapter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void showNews(News bean) {
		Intent intent = new Intent(mActivity, NewsDetailActivity.class);
		Bundle bundle = new Bundle();
		// The title comes from the maintenance string resource, and htmlPath tells the detail
		// screen which page to show.
		bundle.putString("title", this.getString(R.string.news_btn_maintenance));
		bundle.putString("htmlPath", bean.getHtmlPath());
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}
}
