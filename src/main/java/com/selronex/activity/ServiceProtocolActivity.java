/*
 * Service agreement page: passes its title and layout resource to TextPageActivity, which does all
 * the setup.
 */
package com.selronex.activity;

import com.selronex.R;

/**
 * 服务协议
 */
public class ServiceProtocolActivity extends TextPageActivity {
	public ServiceProtocolActivity() {
		super("服务协议", R.layout.activity_service_protocol);
	}
}
