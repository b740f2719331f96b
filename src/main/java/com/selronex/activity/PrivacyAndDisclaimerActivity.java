/*
 * Hands the privacy and disclaimer title and layout to the parent class.
 */
package com.selronex.activity;

import com.selronex.R;

/**
 * 隐私与免责声明
 */
public class PrivacyAndDisclaimerActivity extends TextPageActivity {
	public PrivacyAndDisclaimerActivity() {
		super("隐私与免责声明", R.layout.activity_privacy_and_disclaimer);
	}
}
