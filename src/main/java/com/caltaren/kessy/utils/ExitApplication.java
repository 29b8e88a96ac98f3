/*
 * Process-wide list of open activities: each one adds itself on create and removes itself on
 * destroy, and exit finishes every one still listed.
 */
package com.caltaren.kessy.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，退出时全部关闭
 */
public class ExitApplication {

	private static ExitApplication instance;

	/**
	 * The list holds strong references, so an activity that never calls finishActivity stays
	 * listed after it is destroyed.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * 添加Activity（onCreate中调用）
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 移除Activity（onDestroy中调用）
	 */
	public void finishActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void exit(Context context) {
		// 复制一份再遍历，各Activity的onDestroy会从列表中移除自己
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			// finish only schedules the destruction; the later onDestroy removals find the list
			// already cleared and remove nothing.
			activity.finish();
		}
		activityList.clear();
	}
}
