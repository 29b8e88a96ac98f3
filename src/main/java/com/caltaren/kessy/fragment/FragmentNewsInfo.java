/*
 * Lists news items and opens the tapped item's HTML page in NewsDetailActivity. onCreateView
 * inflates the layout and keeps the host Activity. onActivityCreated then loads up to 20 rows of
 * news type 0 through NewsService into a NewsAdapter and registers this fragment as its listener.
 * The adapter calls showNews with the chosen item, and showNews starts the detail screen.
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
public class FragmentNewsInfo extends Fragment implements NewsAdapter.onShowNewsListener

{
	private ListView listView;
    private NewsAdapter newsAdapter;
	private Activity mActivity;
	
    
   
    @Override  
    public View onCreateView(LayoutInflater inflater,  
            ViewGroup container, Bundle savedInstanceState)  
    {  
        super.onCreateView(inflater, container, savedInstanceState); 
        
        View view = inflater.inflate(R.layout.fragment_news_information, container,false);
         
        // Kept so that later callbacks can reach the host Activity to find views, open the
        // database and start activities.
        mActivity = this.getActivity();  
        
        return view;  
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Looked up through the Activity rather than the inflated view. This works only once the
        // fragment's view is attached, as it is by this callback.
        listView = (ListView) mActivity.findViewById(R.id.news_info_listview);
        
        List<News> newsList = new ArrayList<News>();

        NewsService newsService = new NewsService(mActivity);

        // The arguments are offset 0, at most 20 rows, and the value 0, which separates this list
        // from the maintenance (1) and preferential (2) fragments.
        newsList = newsService.findAll(0, 20, 0);
        newsAdapter = new NewsAdapter(mActivity, newsList);

        newsAdapter.setShowNewsListener(this);
        listView.setAdapter(newsAdapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void showNews(News bean) {
        Intent intent = new Intent(mActivity,NewsDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen receives the section title and the item's page path as extras.
        bundle.putString("title", this.getString(R.string.news_btn_information));
        bundle.putString("htmlPath",bean.getHtmlPath());
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }
}
