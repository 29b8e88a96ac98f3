/*
 * Lists news items of type 2 and opens the tapped item's HTML page in NewsDetailActivity.
 * onCreateView inflates the layout and stores the host Activity. onActivityCreated then fills a
 * NewsAdapter with up to 20 rows from NewsService and registers this fragment as the adapter's
 * listener, so a tap on a row reaches showNews.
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
public class FragmentNewsPreferential extends Fragment implements NewsAdapter.onShowNewsListener

{
	private ListView newsPreferListView;
	private NewsAdapter newsPreferAdapter;
    private Activity mActivity;
	
    
   
    @Override  
    public View onCreateView(LayoutInflater inflater,  
            ViewGroup container, Bundle savedInstanceState)  
    {  
        super.onCreateView(inflater, container, savedInstanceState); 
        
        View view = inflater.inflate(R.layout.fragment_news_preferential, container,false);
         
        // Stored for onActivityCreated and showNews, which both work through the host Activity.
        mActivity = this.getActivity();  
        
        return view;  
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Resolved through the Activity, which works because the fragment's view is attached by
        // the time onActivityCreated runs.
        newsPreferListView = (ListView) mActivity.findViewById(R.id.news_prefer_listview);
        
        List<News> newsList = new ArrayList<News>();

        NewsService newsService = new NewsService(mActivity);

        // Offset 0, at most 20 rows, and type value 2, where the information and maintenance
        // fragments pass 0 and 1.
        newsList = newsService.findAll(0, 20,2);
        newsPreferAdapter = new NewsAdapter(mActivity, newsList);

        newsPreferAdapter.setShowNewsListener(this);
        newsPreferListView.setAdapter(newsPreferAdapter);
        
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void showNews(News bean) {
        Intent intent = new Intent(mActivity,NewsDetailActivity.class);
        Bundle bundle = new Bundle();
        // The preferential title string and the item's htmlPath are the two extras the detail
        // screen reads.
        bundle.putString("title", this.getString(R.string.news_btn_preferential));
        bundle.putString("htmlPath",bean.getHtmlPath());
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }
}
