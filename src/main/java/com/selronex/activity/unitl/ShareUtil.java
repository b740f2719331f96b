/*
 * Sends a fixed recommendation text as a plain-text ACTION_SEND intent aimed at one messaging app
 * per method. If the target app is missing, the user sees a toast asking them to install it
 * instead of an error.
 */
package com.selronex.activity.unitl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

/**
 * 推荐给好友：把推荐文字交给手机上的微信、朋友圈、QQ、QQ空间。
 */
public class ShareUtil {
	private static final String RECOMMEND = "推荐一个驾考训练软件：考场路线、科目三模拟考试、灯光练习，一起来练车吧！";
	private final Activity activity;
	private String text;

	public ShareUtil(Activity activity) {
		this.activity = activity;
	}

	/** 准备分享的内容 */
	public void initplatform() {
		// share() calls this lazily when no text is set yet, so callers do not have to call it
		// first.
		text = RECOMMEND;
	}

	public void shareWX() {
		share("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信");
	}

	public void shareWXCircle() {
		share("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信");
	}

	public void shareQQ() {
		share("com.tencent.mobileqq", null, "QQ");
	}

	public void shareQzone() {
		share("com.qzone", null, "QQ空间");
	}

	private void share(String packageName, String className, String appName) {
		if (text == null) initplatform();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The first two targets name an explicit activity; the others only restrict the package
		// and let the system pick that app's matching share activity.
		if (className != null) intent.setComponent(new ComponentName(packageName, className));
		else intent.setPackage(packageName);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "请先安装" + appName, Toast.LENGTH_SHORT).show();
		}
	}
}
