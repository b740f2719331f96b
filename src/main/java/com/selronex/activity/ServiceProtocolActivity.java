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
 * 服务协议：注册和使用本应用的条款
 */
public class ServiceProtocolActivity extends Activity implements View.OnClickListener {

	static final String PAGE_TITLE = "服务协议";
	private LinearLayout layout_back;
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_protocol);
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_page_title)).setText(PAGE_TITLE);
	}

	@Override
	public void onClick(View v) {
		if (v == layout_back) {
			finish();
		}
	}
}
