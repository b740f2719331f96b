/*
 * Collects a feedback text and posts it to the web API. onCreate registers the activity with
 * AppApplication, applies the status bar setup and calls initView, which routes the back and
 * submit views to the shared onClick. Submit first runs checkEditext, which shows a toast and
 * blocks empty input. comitSuggestionService then builds a SuggestionInfo from the text, the
 * stored UGUID and the current time, and posts it through HttpUnitl. The reply reaches a Handler
 * that parses a ResultMSG, shows a toast with the outcome and closes the screen on success.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationData;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.SuggestionInfo;
import com.selronex.unitl.HttpUnitl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SuggestionFeedbackActivity extends Activity implements
		OnClickListener {

	private EditText edit_suggestion;// 意见反馈
	private Button btn_commit;// 提交
	private LinearLayout layout_back;
	private TextView tv_page_title;// 页面标题
	/**
	 * A single Gson instance is reused to parse every submit response.
	 */
	private Gson gson = new Gson();//Json解析
	static final String PAGE_TITLE = "意见反馈";
	private StatusBarManager mStatusBarManager = new StatusBarManager();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggestion_feedback);
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
		initView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);

		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(PAGE_TITLE);

		edit_suggestion = (EditText) findViewById(R.id.edit_suggestiondiscription);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; submit sends only after validation passes.
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_commit:
			//当输入框中有数据时，进行数据提交
			if (checkEditext() == true) {
				comitSuggestionService();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 判断文本框中是否有数据的功能
	 * @return 判断文本框中是否有数据的功能
	 */
	private Boolean checkEditext() {
		// Only an exactly empty string is rejected, so text made only of spaces counts as filled
		// in and is submitted.
		Boolean check = false;
		if (edit_suggestion.getText().toString() == null
				|| edit_suggestion.getText().toString().equals("")) {

			Toast.makeText(SuggestionFeedbackActivity.this,
					"请在输入框中填入您的宝贵意见！", Toast.LENGTH_LONG).show();

		} else {
			check = true;
		}
		return check;
	}

	/**
	 * 提交意见反馈数据网络访问功能
	 */
	@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
	private void comitSuggestionService() {
		SharedPreferences mySharedPreferences = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		
		Map<String, Object> params = new HashMap<String, Object>();
		// Formats with a 24-hour clock in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SuggestionInfo suggestionInfo=new SuggestionInfo();
		suggestionInfo.Content=edit_suggestion.getText().toString();
		suggestionInfo.UGUID=mySharedPreferences.getString("UGUID","");
		suggestionInfo.Date=sdf.format(new Date()).toString();
		// The whole SuggestionInfo is serialized by toJSON into a single "data" parameter.
		params.put("data",suggestionInfo.toJSON());
		// The Handler is created on the thread that runs onClick, the UI thread, so handleMessage
		// may show toasts and call finish. msg.obj is cast to String and parsed as JSON.
		Handler post = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String json = (String) msg.obj;
						ResultMSG<String> result = gson.fromJson(json,
								ResultMSG.class);

						// A null result, such as Gson gives for empty or null input, is reported
						// as a connection problem.
						if (result == null) {
							Toast.makeText(SuggestionFeedbackActivity.this,
									"初始化失败，请检查网络连接是否正常！", Toast.LENGTH_LONG)
									.show();
							return;
						}

						if (result.IsSuccess) {
							Toast.makeText(SuggestionFeedbackActivity.this,
									"感谢您为我们提供宝贵的意见，谢谢您的使用和支持！",
									Toast.LENGTH_LONG).show();
							// The screen closes only on success; after a failure the text stays in
							// place for another try.
							finish();
							return;
						} else {
							Toast.makeText(SuggestionFeedbackActivity.this,
									"意见提交失败:" + result.ErrorMsg,
									Toast.LENGTH_LONG).show();
							return;
						}

					}
				};
		HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/19/submit"), params, post);
		
	}
}
