/*
 * Shows the settings menu, where each row opens its own screen. The exit row is visible only when
 * login data is stored in the userInfo preferences. It asks for confirmation, then clears those
 * preferences and returns to MainActivity.
 */
package com.selronex.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.activity.view.CustomDialog;
import com.selronex.common.AppApplication;

public class SettingActivity extends Activity implements View.OnClickListener {

	private LinearLayout backlayout;
	private TextView title;
	private RelativeLayout rl_exit, rl_function_details, rl_suggestion_feedback, rl_privacy_and_disclaimer,rl_param_setting;
	/**
	 * Holds the activity so the dialog listeners can use it as context and finish it.
	 */
	private Activity mContext;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_setting);
		mContext = this;
		initView();
		// initData must follow initView because it sets the visibility of rl_exit.
		initData();
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_page_title);
		title.setText("设置");
		backlayout = (LinearLayout) findViewById(R.id.layout_back);
		backlayout.setOnClickListener(this);
		rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
		rl_exit.setOnClickListener(this);
		rl_param_setting = (RelativeLayout) findViewById(R.id.rl_param_setting);
		rl_param_setting.setOnClickListener(this);
		rl_function_details = (RelativeLayout) findViewById(R.id.rl_function_introduction);
		rl_function_details.setOnClickListener(this);
		rl_suggestion_feedback = (RelativeLayout) findViewById(R.id.rl_suggestion_feedback);
		rl_suggestion_feedback.setOnClickListener(this);
		rl_privacy_and_disclaimer = (RelativeLayout) findViewById(R.id.rl_privacy_and_disclaimer);
		rl_privacy_and_disclaimer.setOnClickListener(this);
	}

	private void initData() {
		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		rl_exit.setVisibility(isLogin() ? View.VISIBLE:View.GONE);
	}

	private boolean isLogin(){
		// Counts as logged in when any one of UGUID, Password or userPhoneNum is non-empty; false
		// comes only when all three are empty. For example, a stored phone number alone is enough
		// to show the exit row.
		return "".equals(sharedPreferences.getString("UGUID", ""))
				&& "".equals(sharedPreferences.getString("Password", ""))
				&& "".equals(sharedPreferences.getString("userPhoneNum", ""))
				? false:true;
	}

	private void showExitDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		customBuilder.setTitle("退出当前账号")
		.setMessage("您确认要退出当前账号吗？")
		.setNegativeButton("取消", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确认退出", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {	
				// clear removes every key in userInfo, not just the login fields, and commit
				// writes this synchronously before MainActivity starts.
				editor.clear();
				editor.commit();
				dialog.dismiss(); 
				Toast.makeText(mContext, "退出账号成功", Toast.LENGTH_LONG).show();
			
				Intent intent = new Intent(mContext,MainActivity.class);
				startActivity(intent);
				// Finishing after starting MainActivity removes the settings screen from the back
				// stack.
				mContext.finish();
			}
		});
		CustomDialog dialog = customBuilder.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if(v == backlayout){
			this.finish();
		} else if(v == rl_exit){
			showExitDialog();
		} else if(v == rl_param_setting){
			startActivity(new Intent(mContext, SettingParamsActivity.class));
		}else if(v == rl_function_details){
			startActivity(new Intent(mContext, VersionDescriptionActivity.class));
		} else if(v == rl_suggestion_feedback){
			startActivity(new Intent(mContext, SuggestionFeedbackActivity.class));
		} else if(v == rl_privacy_and_disclaimer){
			startActivity(new Intent(mContext,PrivacyAndDisclaimerActivity.class));
		}
	}

}
