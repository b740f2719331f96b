/*
 * Stand-in for Umeng's share SDK (not served): the app only forwards activity results to it, and
 * nothing is shared through it (ShareUtil hands a share to the apps on the phone), so there is
 * nothing to forward to.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Activity activity) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
