package com.selronex.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;

/**
 * 关于我们：应用名称、版本号和简介
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	static final String PAGE_TITLE = "关于我们";
	private LinearLayout layout_back;
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
		initView();
	}

	private void initView() {
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_page_title)).setText(PAGE_TITLE);
		TextView versionTv = (TextView) findViewById(R.id.about_version_code);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTv.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			versionTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == layout_back) {
			finish();
		}
	}
}
