/*
 * Lets a signed-in user change their password. The current user comes from the "userInfo" intent
 * extra, and the old password is checked by comparing the MD5 of the typed text with
 * user.Password. The new and confirm fields must match before the user, carrying the new hash, is
 * posted to the update endpoint. On success the new hash is saved to the "userInfo" preferences
 * and the login screen is opened. newPassWordStr is shared state: it is written by checkTwONewPWD
 * and the focus listener, and read by changePassWord and the response handler.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationData;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.User;
import com.selronex.unitl.HttpUnitl;
import com.selronex.unitl.MD5Security;

import java.util.HashMap;

/**
 * 修改密码的逻辑类
 */
public class ChangePassWordActivity extends Activity implements
		View.OnClickListener {
	/**
	 * 成员变量 用户数据、页面控件
	 */
	private User user;
	private TextView titleTv, findPasswordTv;
	private LinearLayout layout_back;
	private EditText oldPassWord, newPassWord, sureNewPassWord;
	private Button savaBtn;
	private ProgressBar progressBar;
	/**
	 * Holds the confirmed new password in plain text. It stays empty until the new and confirm
	 * fields have matched at least once.
	 */
	private String newPassWordStr = "";
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	/**
	 * onCreate 生命周期
	 * 通过获取的数据 填充View
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.change_password);
		// initData runs before initView so that user is already set when the focus listeners
		// registered in initView compare against user.Password.
		initData();
		initView();
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
	}

	/**
	 * 填充用户信息
	 */
	private void initData() {
		// Null if the extra is absent; changePassWord checks for that and shows a failure toast.
		user = (User) getIntent().getSerializableExtra("userInfo");
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		findPasswordTv = (TextView) findViewById(R.id.find_password_tv);
		findPasswordTv.setOnClickListener(this);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		titleTv = (TextView) findViewById(R.id.tv_page_title);
		titleTv.setText("修改密码");
		oldPassWord = (EditText) findViewById(R.id.old_password_ed);
		newPassWord = (EditText) findViewById(R.id.new_password_ed);
		sureNewPassWord = (EditText) findViewById(R.id.sure_password_ed);

		oldPassWord.setOnFocusChangeListener(mOnFocusChangeListener);
		newPassWord.setOnFocusChangeListener(mOnFocusChangeListener);
		sureNewPassWord.setOnFocusChangeListener(mOnFocusChangeListener);
		savaBtn = (Button) findViewById(R.id.btn_save_user);
		savaBtn.setOnClickListener(this);

	}

	/**
	 * 传入界面的点击事件处理
	 * 保存则校验原密码和新密码，通过后提交服务器修改
	 * 返回则关闭该界面跳转至上一个界面
	 * 找回密码则转到找回密码界面
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		if (v == savaBtn) {
			// The bar is shown before validation. It is hidden at once if a check fails; otherwise
			// it stays until the server response handler or the same-password branch hides it.
			progressBar.setVisibility(View.VISIBLE);

			// Because of the short-circuit, a wrong old password skips the new-password check, so
			// newPassWordStr is not updated on that click.
			if (checkTwOldPWD() && checkTwONewPWD()) {
				changePassWord();

			} else {
				progressBar.setVisibility(View.GONE);
			}

		} else if (v == layout_back) {
			this.finish();
		} else if (v == findPasswordTv) {
			Intent i = new Intent(ChangePassWordActivity.this,
					FindPasswordActivity.class);
			startActivity(i);
		}
	}

	/**
	 * 修改密码，新密码与原密码相同则不提交
	 */
	private void changePassWord() {
		if (user != null) {
			if (!"".equals(newPassWordStr)) {
				String str = MD5Security.toMD5(newPassWordStr);
				// Both sides are hashes, so entering the current password as the new one is caught
				// here and no request is sent.
				if (user.Password.equals(str)) {
					Toast.makeText(this, "密码一样无需修改！", Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
				} else {
					String oldPassWordMD5 = user.Password;
					user.Password = str;
					// The user is serialized to JSON inside upDataUserInfo before the request is
					// posted, so restoring Password on the next line does not change the sent
					// body.
					upDataUserInfo(user);
					// 提交的是新密码，本地仍按原密码校验，提交失败后可再次修改
					user.Password = oldPassWordMD5;

				}
			} else {
				Toast.makeText(this, "修改密码失败！", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "修改密码失败！", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * 提交用户信息并处理回调
	 * 修改SharedPreferences中的用户密码
	 * 成功跳转传入LoginActivity
	 */
	@SuppressLint("HandlerLeak")
	private void upDataUserInfo(User mUserInfo) {
		HashMap<String, Object> field = new HashMap<String, Object>();
		// The date pattern controls how any Date fields of User are written in the "data" JSON.
		field.put("data", ApplicationData.initGson("yyyy-MM-dd HH:mm:ss")
				.toJson(mUserInfo));
		// The Handler binds to the thread that creates it, here the UI thread from onClick. So
		// handleMessage can update views, and msg.obj is read as the response JSON string.
		Handler post = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String json = (String) msg.obj;
				Gson gson = new Gson();
				ResultMSG<String> result = null;
				// gson returns null for a null or empty body, which leads to the network-error
				// toast below.
				result = gson.fromJson(json, ResultMSG.class);
				progressBar.setVisibility(View.GONE);
				if (result == null) {
					Toast.makeText(ChangePassWordActivity.this,
							"初始化失败，请检查网络连接是否正常！", Toast.LENGTH_LONG).show();
				} else {
					if (result.IsSuccess) {
						try {
							SharedPreferences mySharedPreferences = getSharedPreferences(
									"userInfo", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = mySharedPreferences
									.edit();
							// Saves the hash, not the plain text, under "Password", matching the
							// format that user.Password is compared against.
							if (!"".equals(newPassWordStr)) {
								editor.putString("Password", MD5Security
										.toMD5(newPassWordStr));
								editor.commit();
							}
							Toast.makeText(ChangePassWordActivity.this,
									"修改密码成功,请重新登录~", Toast.LENGTH_LONG).show();
							Intent intent = new Intent(
									ChangePassWordActivity.this,
									LoginActivity.class);

							// Finishing first means the login screen replaces this one rather than
							// stacking on top of it.
							ChangePassWordActivity.this.finish();
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						progressBar.setVisibility(View.GONE);
					} else {
						// Shows the server's ErrorMsg and Tag. Because user.Password was restored,
						// the old password still validates and the user can try again.
						Toast.makeText(
								ChangePassWordActivity.this,
								"result.ErrorMsg" + result.ErrorMsg + "\nTag"
										+ result.Tag, Toast.LENGTH_LONG).show();
					}
				}

			}
		};
		HttpUnitl.getInstantiation().doPost(
				ApplicationData.getWebApiUrl("/020/02/update"), field, post);
	}

	/**
	 * 判断输入原始密码是否正确
	 */
	private boolean checkTwOldPWD() {
		boolean isTure = false;
		String oldPassWordString = oldPassWord.getText().toString();
		if (!"".equals(oldPassWordString)) {
			// For example, typing "abc" compares toMD5("abc") with the stored hash; on a mismatch
			// the text turns yellow until the field regains focus.
			if (!MD5Security.toMD5(oldPassWordString).equals(user.Password)) {
				Toast.makeText(this, "原始密码错误！", Toast.LENGTH_SHORT).show();
				oldPassWord
						.setTextColor(getResources().getColor(R.color.yello_color));
			} else {
				isTure = true;
			}
		} else {
			Toast.makeText(this, "请输入原始密码确认！", Toast.LENGTH_SHORT).show();
		}
		return isTure;
	}

	/**
	 * 对输入的密码进行确认
	 */
	private boolean checkTwONewPWD() {
		boolean isTure = false;
		String newPWString = newPassWord.getText().toString();
		String surePWString = sureNewPassWord.getText().toString();
		// Fails if either field is empty or they differ. For example, "abc123" with "abc124" fails
		// and both fields turn yellow.
		if ("".equals(newPWString) || "".equals(surePWString)
				|| !newPWString.equals(surePWString)) {
			Toast.makeText(this, "前后密码不一致！", Toast.LENGTH_SHORT).show();
			sureNewPassWord.setTextColor(getResources().getColor(R.color.yello_color));
			newPassWord.setTextColor(getResources().getColor(R.color.yello_color));
		} else {
			isTure = true;
			newPassWordStr = surePWString;
		}
		return isTure;

	}

	/**
	 * 输入框的焦点改变监听 对新旧密码输入框的输入事件进行监听 密码错误相应提示
	 */
	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus gain the old-password field's colour is reset to black. On focus loss it
			// runs the same check as checkTwOldPWD, but only for feedback; no value is returned.
			if (v == oldPassWord) {

				if (hasFocus) {
					oldPassWord.setTextColor(getResources().getColor(R.color.black));
				} else {
					String oldPassWordString = oldPassWord.getText().toString();
					if (!"".equals(oldPassWordString)) {
						if (!MD5Security.toMD5(oldPassWordString).equals(
								user.Password)) {
							Toast.makeText(ChangePassWordActivity.this,
									"原始密码错误！", Toast.LENGTH_SHORT).show();
							oldPassWord
									.setTextColor(getResources().getColor(R.color.yello_color));
						}
					} else {
						Toast.makeText(ChangePassWordActivity.this,
								"请输入原始密码确认！", Toast.LENGTH_SHORT).show();
					}

				}
			} else if (v == newPassWord) {

				// Moving into a new-password field re-checks the old password, so an error shows
				// before the user types the new one.
				if (hasFocus) {
					newPassWord.setTextColor(getResources().getColor(R.color.black));
					String oldPassWordString = oldPassWord.getText().toString();
					if (!"".equals(oldPassWordString)) {
						if (!MD5Security.toMD5(oldPassWordString).equals(
								user.Password)) {
							Toast.makeText(ChangePassWordActivity.this,
									"原始密码错误！", Toast.LENGTH_SHORT).show();
							oldPassWord
									.setTextColor(getResources().getColor(R.color.yello_color));
						}
					} else {
						Toast.makeText(ChangePassWordActivity.this,
								"请输入原始密码确认！", Toast.LENGTH_SHORT).show();
					}

				}
			} else if (v == sureNewPassWord) {

				if (hasFocus) {
					sureNewPassWord
							.setTextColor(getResources().getColor(R.color.black));
					String oldPassWordString = oldPassWord.getText().toString();
					if (!"".equals(oldPassWordString)) {
						if (!MD5Security.toMD5(oldPassWordString).equals(
								user.Password)) {
							Toast.makeText(ChangePassWordActivity.this,
									"原始密码错误！", Toast.LENGTH_SHORT).show();
							oldPassWord
									.setTextColor(getResources().getColor(R.color.yello_color));
						}
					} else {
						Toast.makeText(ChangePassWordActivity.this,
								"请输入原始密码确认！", Toast.LENGTH_SHORT).show();
					}

				} else {
					String newPWString = newPassWord.getText().toString();
					String surePWString = sureNewPassWord.getText().toString();
					if ("".equals(newPWString) || "".equals(surePWString)
							|| !newPWString.equals(surePWString)) {
						// Stays silent when both fields are empty, so tabbing past untouched
						// fields raises no warning.
						if (!"".equals(newPWString) || !"".equals(surePWString)) {
							Toast.makeText(ChangePassWordActivity.this,
									"前后密码不一致！", Toast.LENGTH_SHORT).show();
							sureNewPassWord
									.setTextColor(getResources().getColor(R.color.yello_color));
							newPassWord
									.setTextColor(getResources().getColor(R.color.yello_color));
						}
					} else {
						// Records the match early, but onClick runs checkTwONewPWD again and
						// overwrites this value before changePassWord reads it.
						newPassWordStr = surePWString;
					}

				}
			}

		}
	};

}
