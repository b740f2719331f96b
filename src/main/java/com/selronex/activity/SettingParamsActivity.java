/*
 * Shows the parameter-setting web page from ApplicationCache.PARAMS_SETTING in a WebView and
 * exposes this activity to its scripts as the Settings object. Through it the page can read the
 * locally stored setting items as JSON, and the site id and phone number. It can also hand back a
 * JSON list of items, which is saved through Setting and then uploaded. The native save button
 * only runs the page's SaveSetting function, while cancel and back close the screen without
 * saving.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.entity.Setting;
import com.selronex.entity.Setting.Item;
import com.selronex.unitl.HttpUnitl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingParamsActivity extends Activity implements View.OnClickListener {

	private LinearLayout backlayout;
	private TextView title;
	private WebView mWebView;
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	private final static String TAG = "SettingParamsActivity";
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_setting_params);

		initView();
		
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		title = (TextView) findViewById(R.id.tv_page_title);
		title.setText("参数设置");
		backlayout = (LinearLayout) findViewById(R.id.layout_back);
		backlayout.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isSettingPage(url)) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.d(TAG, "no activity for:" + url);
				}
				return true;
			}
		});
		// JavaScript must be on for the Settings bridge and for the SaveSetting call made by the
		// save button.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(ApplicationCache.PARAMS_SETTING);
		mWebView.addJavascriptInterface(this, "Settings");
		mWebView.getSettings().setDomStorageEnabled(true);
		// The limit is 1024*1024*8 = 8,388,608 bytes, stored under the app's cache directory.
		mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = this.getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				// The alert text is shown as a toast, and then the default alert handling still
				// runs. A null message appears as the text null.
				Toast.makeText(SettingParamsActivity.this, "" + message,
						Toast.LENGTH_LONG).show();
				return super.onJsAlert(view, url, message, result);
			}
		});
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Back steps through the WebView history while there is any. On the first page
				// false is returned, so the activity's own back handling closes the screen.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
					mWebView.goBack();
					result = true;
				}
				return result;
			}
		});

		findViewById(R.id.setting_save_btn).setOnClickListener(this);
		findViewById(R.id.setting_cancel_btn).setOnClickListener(this);
	}


	private boolean isSettingPage(String url) {
		if (url == null || ApplicationCache.PARAMS_SETTING == null) {
			return false;
		}
		Uri base = Uri.parse(ApplicationCache.PARAMS_SETTING);
		Uri target = Uri.parse(url);
		String baseScheme = base.getScheme();
		String targetScheme = target.getScheme();
		if (baseScheme == null || targetScheme == null || !baseScheme.equalsIgnoreCase(targetScheme)) {
			return false;
		}
		String baseHost = base.getHost();
		String targetHost = target.getHost();
		boolean sameHost = baseHost == null ? targetHost == null
				: baseHost.equalsIgnoreCase(targetHost);
		return sameHost && base.getPort() == target.getPort()
				&& TextUtils.equals(base.getScheme().toLowerCase(), target.getScheme().toLowerCase());
	}

	/**
	 * 获取本地的设置项
	 */
	@JavascriptInterface
	public String getSetting(){
		// Returns the stored items as a JSON array, built by the Gson from initGson with the
		// yyyy-MM-dd HH:mm:ss pattern.
		List<Item> mysettings = Setting.initSetting();
		Gson gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
		String data = gson.toJson(mysettings);
		Log.d(TAG, "data:"+data);
		return data;
	}

	/**
	 * 获取考点ID和手机号，以逗号分隔
	 */
	@JavascriptInterface
	public String getSiteIdAndPhone(){
		String SiteId = ApplicationCache.SGUID;
		String phone = getSharedPreferences("userInfo",MODE_PRIVATE).getString("userPhoneNum", "");
		// The result has the form "siteId,phone". With no stored phone it ends in a comma, and a
		// null SGUID appears as the text null.
		return  SiteId+","+phone;
	}
	/**
	 * 保存设置项并上传到服务器
	 * @param setting 
	 */
	@JavascriptInterface
	public void saveSetting(String setting){
		try{
			Gson gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
			// Any exception in parsing, saving or uploading lands in the catch below, which shows
			// the failure toast instead of the success one.
			List<Item> mysettings = gson.fromJson(setting,
					new TypeToken<List<Item>>() {}.getType());
			Setting.saveSetting(mysettings);

			// Runs after Setting.saveSetting, so the upload reads back the items just stored.
			uploadToServer();

			Toast.makeText(ApplicationCache.Context, "参数保存成功", Toast.LENGTH_LONG).show();
		}catch (Exception e) {
			Toast.makeText(ApplicationCache.Context, "参数保存失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.setting_cancel_btn:
			finish();
			break;
		case R.id.setting_save_btn:
			// Only triggers the page's SaveSetting script; native saving happens when the page
			// calls saveSetting on the Settings object.
			mWebView.loadUrl("javascript:SaveSetting()");
			break;
		default:
			break;
		}
	}

	@JavascriptInterface
	public void uploadToServer(){
		String SiteId = ApplicationCache.SGUID;
		// Uploads what Setting holds now, serialized with a plain Gson rather than the initGson
		// instance used by getSetting.
		List<Item> mysettings = Setting.initSetting();
		Gson gson = new Gson();
		String data = gson.toJson(mysettings);
		String phone = getSharedPreferences("userInfo",MODE_PRIVATE).getString("userPhoneNum", "");

		Log.d(TAG, "phone:"+phone);
		Log.d(TAG, "SiteId:"+SiteId);
		Log.d(TAG, "data:"+data);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone",phone);
		params.put("site",SiteId);
		params.put("type","SysSetParam");
		params.put("data",data);
		// The reply is only logged; nothing is retried or shown to the user.
		Handler post = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String json = (String) msg.obj;

				Log.d(TAG, "upload:"+json);
				if (json != null && json.isEmpty()) {
					return;
				} 
			};
		};
		HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/22/upload"), params, post);
	}
}
