/*
 * Colors the status bar with the app's title-bar color. The version check matters because
 * setStatusBarColor only exists from API 21.
 */
package com.selronex.activity.unitl;

import android.app.Activity;
import android.os.Build;

import com.selronex.R;

/**
 * 修改系统状态栏颜色
 */
public class StatusBarManager {
	/** 5.0及以上系统把状态栏设为标题栏的颜色 */
	public void dedectBuildVersion(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.bluebacground2));
		}
	}
}
