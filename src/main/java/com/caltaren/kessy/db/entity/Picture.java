/*
 * Fixed once built: pairs a drawable resource id with a name for one carousel image.
 */
package com.caltaren.kessy.db.entity;

/**
 * 新闻页轮播图片
 */
public class Picture {

	private int drawableId;
	private String name;

	public Picture(int drawableId, String name) {
		this.drawableId = drawableId;
		this.name = name;
	}

	public int getDrawableId() {
		return drawableId;
	}
}
