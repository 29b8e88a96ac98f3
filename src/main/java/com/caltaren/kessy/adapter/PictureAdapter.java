/*
 * Feeds a ViewPager carousel from the picture list. Each page is a new ImageView that shows that
 * picture's drawable stretched to fill the page. The view is added to the container on instantiate
 * and removed on destroy.
 */
package com.caltaren.kessy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltaren.kessy.db.entity.Picture;

import java.util.List;

/**
 * 资讯页顶部的图片轮播，每张图片一个ImageView
 */
public class PictureAdapter extends PagerAdapter {

	private Context context;
	private List<Picture> picList;

	public PictureAdapter(Context context, List<Picture> picList) {
		this.context = context;
		// The list is kept by reference, so getCount follows later changes to it; the pager still
		// has to be told through notifyDataSetChanged.
		this.picList = picList;
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the ImageView itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(picList.get(position).getDrawableId());
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
