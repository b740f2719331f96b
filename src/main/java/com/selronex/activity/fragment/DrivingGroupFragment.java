/*
 * Shows a remote page from ApplicationCache.DRIVING_CIRCLE in a custom WebView inside a fragment,
 * with a round progress bar shown while each page loads. onCreateView inflates the layout, stores
 * the root view and then calls initView, which finds its child views inside that root, so the root
 * must be stored first. The back key moves back through the page's own history before the host
 * activity sees it.
 */
package com.selronex.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.selronex.R;
import com.selronex.activity.view.MyCustomWebview;
import com.selronex.common.ApplicationCache;

public class DrivingGroupFragment extends Fragment {
	
	private MyCustomWebview mWebView;
	private ProgressBar mRoundProgressBar;
	/**
	 * Root of the inflated layout; initView finds the progress bar and WebView inside it, so it is
	 * null until onCreateView has run.
	 */
	private View DrivingGroupView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DrivingGroupView =  inflater.inflate(R.layout.fragment_drivinggroup,container,false);
		// Must follow the assignment above, since initView reads DrivingGroupView.
		initView();
		return DrivingGroupView;
	}
	
	@JavascriptInterface
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mRoundProgressBar = (ProgressBar) DrivingGroupView.findViewById(R.id.progressBar1);
		mWebView = (MyCustomWebview)DrivingGroupView.findViewById(R.id.webView_drivinggrop);
		// The progress bar is shown when any page, including one reached by a link or goBack,
		// starts loading, and hidden when it finishes.
		mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
            	mRoundProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
            	mRoundProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        }
		);
		//加载内容
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(ApplicationCache.DRIVING_CIRCLE);
		//开启DOM storage API 功能
		mWebView.getSettings().setDomStorageEnabled(true);
		// 设置缓存大小
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		// getActivity() is used while onCreateView runs, so the fragment is attached to its host
		// here.
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();
		// 设置缓存路径
		mWebView.getSettings().setAppCachePath(appCachePath);
		// 远程页面不访问本地文件数据
		mWebView.getSettings().setAllowFileAccess(false);
		// 开启缓存功能
		mWebView.getSettings().setAppCacheEnabled(true);
		//监听返回键，网页可后退时先后退
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Acting on ACTION_DOWN only means one press steps back once, even though the key
				// also sends an up event.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
					mWebView.goBack();
					flag = true;
				}
				// Returning false when there is no history lets the back key reach the host
				// activity, which can then leave the screen.
				return flag;
			}
		});
	}
}
