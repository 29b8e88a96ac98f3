/*
 * Plain holder for one table_news row: a title, an issue time kept as text, a category code, and
 * paths to an icon and an HTML page.
 */
package com.caltaren.kessy.db.entity;

/**
 * 新闻（table_news）
 */
public class News {

	private int id;
	private String title;
	private String issueTime;
	// 0 资讯，1 保养，2 优惠
	private int type;
	/**
	 * iconPath and htmlPath are plain strings; nothing here checks whether they point to a URL or
	 * a local file.
	 */
	private String iconPath;
	private String htmlPath;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(String issueTime) {
		this.issueTime = issueTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}
}
