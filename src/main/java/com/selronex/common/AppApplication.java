/*
 * Runs at process start. It stores itself as a static instance, fills ApplicationCache's context
 * and unbounded thread pool, and sets up FileDownloader. It also keeps the activities registered
 * through addActivity so that exit can finish them together.
 */
package com.selronex.common;

import android.app.Activity;
import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class AppApplication extends Application {
	private static AppApplication instance;
	/** 打开的界面 */
	private List<Activity> activityList = new ArrayList<Activity>();

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ApplicationCache.Context = getApplicationContext();
		ApplicationCache.cacheThreadPool = Executors.newCachedThreadPool();
		FileDownloader.setup(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有界面并退出 */
	public void exit() {
		for (Activity activity : activityList) {
			// Activities that are already finishing are skipped. The list is cleared afterwards,
			// so a second exit finds nothing to close.
			if (!activity.isFinishing()) activity.finish();
		}
		activityList.clear();
	}
}
