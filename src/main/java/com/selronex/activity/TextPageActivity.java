/*
 * Base for static text pages. A subclass passes a title and a layout resource through the
 * constructor. onCreate inflates that layout, registers the activity with the application, tints
 * the status bar, fills the title view and wires the back bar to close the page.
 */
package com.selronex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;

/**
 * 带标题栏和返回的文字页面
 */
public abstract class TextPageActivity extends Activity implements View.OnClickListener {

	private final String pageTitle;
	private final int pageLayout;
	private LinearLayout layout_back;
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	protected TextPageActivity(String pageTitle, int pageLayout) {
		this.pageTitle = pageTitle;
		this.pageLayout = pageLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(pageLayout);
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
		// The layout passed in must contain layout_back and tv_page_title; otherwise these lookups
		// return null and the calls that follow throw.
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_page_title)).setText(pageTitle);
	}

	@Override
	public void onClick(View v) {
		if (v == layout_back) {
			finish();
		}
	}
}
