/*
 * Hosts a WebView that loads the URL given in the "url" extra, with JavaScript and DOM storage
 * turned on. The WebViewClient shows the progress bar from page start until page finish. The
 * WebChromeClient copies each non-empty page title into the title bar. The hardware back key steps
 * back through page history before falling through to the default handling that closes the
 * activity.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;

/**
 * 网页：打开extra "url"指定的页面，标题栏显示页面标题，返回时先退网页历史。
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TextView tv_page_title;
	private LinearLayout layout_back;
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);

		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mWebView = (WebView) findViewById(R.id.webview);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown again on every navigation, including links followed inside the page, and
				// hidden only when onPageFinished fires.
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 标题栏显示页面自己的标题
				if (title != null && title.length() > 0) {
					// A null or empty title leaves the previous title-bar text in place.
					tv_page_title.setText(title);
				}
				super.onReceivedTitle(view, title);
			}
		});

		String url = getIntent().getStringExtra("url");
		// Without the extra nothing is loaded, and the title bar keeps whatever text the layout
		// gives it.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		// The title-bar button closes the page at once, unlike the hardware back key, which first
		// walks back through the web history.
		if (v == layout_back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先退网页历史，没有历史再关闭
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity's own teardown runs.
		mWebView.destroy();
		super.onDestroy();
	}
}
