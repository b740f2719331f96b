/*
 * Stand-in for Umeng's WeChat callback activity (not served): the screen WeChat returns to after
 * a share. With no WeChat SDK behind it, it only closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
