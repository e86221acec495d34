/*
 * Keeps the application object in a static field, returned by getContext, together with a list of
 * every activity passed to addActivity, so that exit can finish them all at once. onCreate sets up
 * the image loader and the Volley request queue before any activity runs, which is why screens can
 * use both straight away.
 */
package com.fenriro.dailyenglish;

import android.app.Activity;
import android.app.Application;

import com.fenriro.dailyenglish.utils.VolleyRequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序：保存打开的界面，退出时全部关闭
 */
public class MyApp extends Application {
	private static MyApp instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApp getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		VolleyRequestManager.init(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing after the loop leaves the list empty for activities that register later.
		activityList.clear();
	}
}
