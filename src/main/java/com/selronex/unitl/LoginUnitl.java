/*
 * Answers login-state queries from web pages. It reads the user details saved at login from the
 * userInfo preferences, returns them as JSON, and can open the login screen when no one is logged
 * in.
 */
package com.selronex.unitl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selronex.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页（H5）查询登录状态用：读取登录时保存的用户信息（userInfo），未登录时可打开登录界面
 */
public class LoginUnitl {

	private Activity mActivity;

	public LoginUnitl(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * 返回登录信息给网页
	 *
	 * @param ifjump 为"1"或"true"时，未登录就打开登录界面
	 * @return JSON：{"IsLogin":是否登录,"UGUID","Phone","NickName","Type"}，未登录时只有IsLogin
	 */
	public String goLogin(String ifjump) {
		// Keys that were never saved read as empty strings, which the test below treats as absent.
		SharedPreferences sp = mActivity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String uguid = sp.getString("UGUID", "");
		String phone = sp.getString("userPhoneNum", "");
		// 与"我的"界面相同：保存过用户ID、密码或手机号即为已登录
		boolean isLogin = !"".equals(uguid) || !"".equals(sp.getString("Password", ""))
				|| !"".equals(phone);
		JSONObject json = new JSONObject();
		try {
			json.put("IsLogin", isLogin);
			// Only the logged-in case adds user fields, so a logged-out reply is just
			// {"IsLogin":false}.
			if (isLogin) {
				json.put("UGUID", uguid);
				json.put("Phone", phone);
				json.put("NickName", sp.getString("userName", ""));
				json.put("Type", sp.getString("TYPE", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The login screen opens only when no one is logged in and ifjump asks for it. The
		// jumpPage extra carries the calling activity's simple class name, and the JSON is
		// returned either way.
		if (!isLogin && ("1".equals(ifjump) || "true".equalsIgnoreCase(ifjump))) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("jumpPage", mActivity.getClass().getSimpleName());
			mActivity.startActivity(intent);
		}
		return json.toString();
	}
}
