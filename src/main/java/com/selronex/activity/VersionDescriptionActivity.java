/*
 * Shows the version description stored under "VersionDescription" in the Parameter singleton.
 * initView puts that text into the TextView. It shows mLayout only when the text is empty and
 * hides it otherwise. The back view closes the activity.
 */
package com.selronex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.common.Parameter;

public class VersionDescriptionActivity extends Activity implements
		OnClickListener {

	LinearLayout layout_backBtn;
	TextView VersionDeTV;
	RelativeLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_description);
		initView();
	}

	public void initView() {
		mLayout = (RelativeLayout) findViewById(R.id.layout);
		layout_backBtn = (LinearLayout) findViewById(R.id.layout_back);
		layout_backBtn.setOnClickListener(this);
		VersionDeTV = (TextView) findViewById(R.id.VersionDer_tv);
		String vesionDescriStr = Parameter.GetInstance().getValue(
				"VersionDescription", "");
		VersionDeTV.setText(vesionDescriStr);
		// An empty description makes mLayout visible; any non-empty text sets it to GONE.
		if ("".equals(vesionDescriStr)) {
			mLayout.setVisibility(View.VISIBLE);
		} else {
			mLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The check is by reference, since layout_backBtn is the only view given this listener.
		if (v == layout_backBtn) {
			finish();
		}
	}
}
