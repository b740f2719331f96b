/*
 * Lets a user reset a password by phone: request an SMS code, type it in and submit. onClick runs
 * isMobileNum before either request. getForgotCode starts a one-second Timer whose MyTask counts
 * down through changeTimeHadler, which keeps the code button disabled and shows the remaining
 * seconds until the count reaches 0. It then posts the phone with type "forget", and a failed
 * reply sends 0 at once to restore the button. getPassword posts the code and phone and, on
 * success, opens LoginActivity and finishes; the back button and back key both ask for
 * confirmation first.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.activity.view.CustomDialog;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationData;
import com.selronex.entity.ResultMSG;
import com.selronex.unitl.HttpUnitl;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "FindPasswordActivity";
	private TextView tv_getcode;
	private Timer mTimer;
	private EditText et_phonenum, et_code;// 手机号，验证码
	/**
	 * code is copied from the input just before getPassword; phoneNumber is refreshed by
	 * isMobileNum and getForgotCode.
	 */
	private String code, phoneNumber;// 验证码
	private TextView tv_page_title;// 标题
	private LinearLayout layout_back;
	private Button btn_complete;
	private Gson gson = new Gson();
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	static final String PAGE_TITLE = "找回密码";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_find_password);

		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);// 修改系统状态栏颜色
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(PAGE_TITLE);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		tv_getcode.setOnClickListener(this);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getcode:
			// isMobileNum shows its own toast when the number is rejected, so no other branch is
			// needed.
			if (isMobileNum(et_phonenum.getText().toString())) {
				getForgotCode();
			}
			break;
		case R.id.btn_complete:
			if (isMobileNum(et_phonenum.getText().toString())) {
				if (!TextUtils.isEmpty(et_code.getText().toString())) {
					code = et_code.getText().toString();
					getPassword();
				} else {
					Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.layout_back:
			initBackDialog();
			break;
		default:
			break;
		}
	}

	// 放弃找回密码弹窗
	private void initBackDialog() {
		CustomDialog.Builder builer = new CustomDialog.Builder(
				FindPasswordActivity.this);
		builer.setTitle("温馨提示");
		builer.setMessage("确定放弃找回密码？");
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		CustomDialog dialog = builer.create();
		// Outside touches and the back key cannot close the dialog; only its two buttons can.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

	}

	/*
	 * 客户端调服务端获取密码接口 json 服务端返回参数
	 */
	@SuppressLint("HandlerLeak")
	private void getPassword() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", code);
		params.put("Phone", et_phonenum.getText().toString());
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply is expected as a JSON string in msg.obj.
				String json = (String) msg.obj;
				Log.d(TAG, "data:" + json);
				// Gson returns null for null or empty input, so a missing reply lands in the
				// network-failure branch.
				ResultMSG<String> result = gson.fromJson(json, ResultMSG.class);
				if (result == null) {
					Toast.makeText(
							FindPasswordActivity.this,
							"初始化失败，请检查网络连接是否正常！",
							Toast.LENGTH_LONG).show();
				} else if (result.IsSuccess) {
					try {
						Toast.makeText(FindPasswordActivity.this, "找回密码成功，请重新登录！",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(FindPasswordActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(FindPasswordActivity.this,
							"找回密码失败:" + result.ErrorMsg, Toast.LENGTH_LONG)
							.show();
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(
				ApplicationData.getWebApiUrl("020/02/forget"), params, post);
	}

	/**
	 * 系统手机验证
	 * 
	 * @param mobiles
	 * @return
	 */
	public boolean isMobileNum(String mobiles) {
		boolean isValid = false;
		phoneNumber = et_phonenum.getText().toString();
		// Accepts exactly 11 digits starting with 1 followed by 3, 4, 5, 7 or 8; the empty and
		// length checks come first only to give specific messages.
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3,4,5,7,8,其他位数为任意位数数字
		if (TextUtils.isEmpty(mobiles)) {
			Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
		} else if (mobiles.length() != 11) {
			Toast.makeText(this, "您输入的手机号码位数不正确！", Toast.LENGTH_SHORT).show();
		} else if (mobiles.matches(telRegex)) {
			// Reached only on a match, so isValid becomes true.
			isValid = mobiles.matches(telRegex);
		} else {
			Toast.makeText(this, "您输入的手机号码不正确", Toast.LENGTH_SHORT).show();
			// Reached only on a mismatch, so isValid stays false.
			isValid = mobiles.matches(telRegex);
		}

		return isValid;
	}

	/*
	 * 客户端调服务端验证码接口 json 服务端返回参数
	 */
	@SuppressLint("HandlerLeak")
	private void getForgotCode() {
		phoneNumber = et_phonenum.getText().toString();
		// Cancelling the old timer keeps a repeated request from running two countdowns.
		if (mTimer != null) {
			mTimer.cancel();
		}
		// A TimerTask can be scheduled only once, so each request gets a new one with a fresh
		// count of 60.
		_task = new MyTask();
		mTimer = new Timer();
		// The first tick runs at once, so the button shows 60 immediately.
		mTimer.schedule(_task, 0, 1000);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Phone", et_phonenum.getText().toString());
		params.put("type", "forget");
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String json = (String) msg.obj;
				Log.d(TAG, "json:" + json);
				ResultMSG<String> result = gson.fromJson(json, ResultMSG.class);
				if (result == null) {
					// Stopping the task and sending 0 ends the countdown and re-enables the button
					// so the user can retry.
					if (_task != null) {
						_task.cancel();
					}
					Message mg = new Message();
					mg.obj = 0;
					changeTimeHadler.sendMessage(mg);
				} else if (result.IsSuccess) {
					try {
						Toast.makeText(FindPasswordActivity.this, "验证码已发送,请注意查收",
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(FindPasswordActivity.this,
							"验证码获取失败:" + result.ErrorMsg, Toast.LENGTH_LONG)
							.show();
					if (_task != null) {
						_task.cancel();
					}
					Message mg = new Message();
					mg.obj = 0;
					changeTimeHadler.sendMessage(mg);
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(
				ApplicationData.getWebApiUrl("/020/02/smscode"), params, post);
	}

	private MyTask _task;

	/**
	 * 获取验证码标定使用的
	 */
	@SuppressLint("HandlerLeak")
	private Handler changeTimeHadler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// Each sender boxes an int into msg.obj, so the cast holds.
			int time = (Integer) msg.obj;

			// The count reaches 0 on the 61st tick, about 60 seconds after the request, and both
			// timer and task are then cancelled.
			if (time <= 0) {
				mTimer.cancel();
				_task.cancel();
				tv_getcode.setEnabled(true);
				tv_getcode.setText("获取手机验证码");
			} else {
				tv_getcode.setEnabled(false);
				tv_getcode.setText(time + " 秒后重新发送");
			}
		};

	};

	private class MyTask extends TimerTask {
		int i = 60;

		@Override
		public void run() {
			Message msg = new Message();
			// Post-decrement sends the current value and then lowers it; the handler moves the
			// update from the timer thread to the UI thread.
			msg.obj = i--;
			changeTimeHadler.sendMessage(msg);
		}

	}

	// 后退键控制
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		// Returning true consumes the back key, so leaving the screen goes through the
		// confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initBackDialog();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
