/*
 * Shows the about page, passing its title and layout to the parent constructor, and fills the
 * version label with the installed package's versionName.
 */
package com.selronex.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selronex.R;

/**
 * 关于我们：应用名称、版本号和简介
 */
public class AboutUsActivity extends TextPageActivity {

	public AboutUsActivity() {
		super("关于我们", R.layout.activity_about_us);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView versionTv = (TextView) findViewById(R.id.about_version_code);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTv.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be found, the label is hidden rather than left
			// blank.
			versionTv.setVisibility(View.GONE);
		}
	}
}
