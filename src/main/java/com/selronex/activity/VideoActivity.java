/*
 * Shows the page given by the "Url" extra in a WebView and lets that page call a JavaScript bridge
 * named "Videoactivity". Through the bridge, the page can start a login, read the title, download,
 * pause and resume one video file, check for a local copy, open LightVideoActivity, and hide or
 * show the title bar. Downloads run through FileDownloader into its default save root, and
 * progress and completion are reported back to the page by loading javascript: URLs. Only one task
 * is kept, in mTask, so each new download replaces the previous reference. Title bar changes go
 * from the bridge through a short-lived thread to mHandler, which changes the view.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;
import com.selronex.unitl.LoginUnitl;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class VideoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "VideoActivity";
	private LinearLayout backlayout;
	private WebView mWebView;

	private TextView title;
	private String url;
	private StatusBarManager mStatusBarManager = new StatusBarManager();
	private LoginUnitl login;
	private RelativeLayout top_title_layout;
	/**
	 * These are message codes carried in Message.what. updateTitleState holds the last one
	 * requested and is read only when updateTitleThread runs, so the thread sends whatever value
	 * is current at that moment.
	 */
	private final static int HIDE_TITLE = 0;
	private final static int SHOW_TITLE = 1;
	private int updateTitleState;
	private String mVideoTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.examination_main);

		AppApplication.getInstance().addActivity(this);

		mStatusBarManager.dedectBuildVersion(this);

		login = new LoginUnitl(this);

		// The starting intent must carry extras. VideoListActivity supplies "Url" and "Title", and
		// Title is null when its jump string had fewer than three parts.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("Url");
		Log.d(TAG, "vedio url:" + url);
		mVideoTitle = bundle.getString("Title");

		initView();
	}

	private void initView() {
		top_title_layout = (RelativeLayout) findViewById(R.id.rl_head_title);

		title = (TextView) findViewById(R.id.tv_page_title);
		title.setText("视频");
		backlayout = (LinearLayout) findViewById(R.id.layout_back);
		backlayout.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		mWebView.addJavascriptInterface(
				new JavaScriptInterface(),
				"Videoactivity");

		mWebView.getSettings().setDomStorageEnabled(true);

			//开启H5(APPCache)缓存功能
			mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多可以有8M
			String appCachePath = getCacheDir().getAbsolutePath();
			mWebView.getSettings().setAppCachePath(appCachePath);
			mWebView.getSettings().setAllowFileAccess(true); // 可以读取文件缓存(manifest生效)
			mWebView.getSettings().setAppCacheEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
									 String message, JsResult result) {
				// Page alerts are also shown as a long toast, and then default alert handling
				// continues.
				Toast.makeText(VideoActivity.this, "" + message,
						Toast.LENGTH_LONG).show();
				return super.onJsAlert(view, url, message, result);
			}
		});

		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every key except volume up and down pauses playback in the page, including back,
				// before the back handling below.
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
						keyCode == KeyEvent.KEYCODE_VOLUME_UP){
				}else{
					mWebView.loadUrl("javascript:pauseVideo()");
				}
				boolean ret = false;

				/**
				 * back event
				 */
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
					// Back on key down steps back through WebView history and consumes the event.
					// With no history, false lets the activity handle back.
					mWebView.goBack();
					ret = true;
				}
				return ret;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backlayout) {
			// Playback is paused in the page before the activity closes.
			mWebView.loadUrl("javascript:pauseVideo()");
			finish();
		}
	}

	/**
	 * The page's JavaScript calls these methods on the WebView's bridge thread, not the main
	 * thread.
	 */
	final class JavaScriptInterface {

		// 跳转登录接口
		@JavascriptInterface
		public String getlogin(String ifjump) {
			return login.goLogin(ifjump);
		}

		//获取视频标题
		@JavascriptInterface
		public String getVideoTitle(){
			return mVideoTitle;
		}

		//下载辅导视频
		@JavascriptInterface
		public int downloadVedio(String vedioUrl){
			// checkLocal is called here only to log its result, so the download starts whether or
			// not the file already exists.
			Log.d(TAG, "call doanload vedio:" + vedioUrl);
			Log.d(TAG, "check local:" + checkLocal(vedioUrl));
			mTask = createDownloadTask(vedioUrl);
			// The id is read before start and returned so the page can pass it to pause and
			// resume.
			int taskId = mTask.getDownloadId();
			mTask.start();
			return taskId;
		}

		//暂停下载
		@JavascriptInterface
		public String pause(final int id){
			String ret;
			// The id argument is not consulted, so this acts on the latest task. The result is
			// pause()'s boolean as text, or "false" if no download has started yet.
			if(mTask != null){
				ret = mTask.pause() + "";
			}else{
				ret = "false";
			}
			return ret;
		}

		//继续下载一个任务
		@JavascriptInterface
		public String resume(final int id){
			String ret = "false";
			if(mTask != null){
				// reuse() lets the same task object be started again after it was paused.
				mTask.reuse();
				mTask.start();
				ret = "true";
			}
			return ret;
		}

		@JavascriptInterface
		public String checkLocal(String vedioUrl){
			String[] strArr = vedioUrl.split("/");
			String vName = strArr[strArr.length - 1];
			String path = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + vName;
		    File vFile = new File(path);

			if(!vFile.exists()){
				path = "-1";
			}

			return path;
		}

		//跳转到轻课堂视频播放页面
		@JavascriptInterface
		public void jumpToLightVideo(String mesge){
			Intent intent = new Intent(VideoActivity.this, LightVideoActivity.class);
			intent.putExtra("H5MESG", mesge);
			startActivity(intent);
		}

		//隐藏标题栏
		@JavascriptInterface
		public void hideTitle(){
			// Hiding the title also forces landscape, and the orientation is requested only when
			// it differs.
			if(VideoActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			updateTitleState = HIDE_TITLE;
			// The visibility change reaches the view through mHandler rather than being made on
			// this bridge thread.
			new updateTitleThread().start();
		}

		//显示标题栏
		@JavascriptInterface
		public void showTitle(){
			if(VideoActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			updateTitleState = SHOW_TITLE;
			new updateTitleThread().start();
		}
	}

	private class updateTitleThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = updateTitleState;
			mHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == HIDE_TITLE){
				top_title_layout.setVisibility(RelativeLayout.GONE);
			}else if(SHOW_TITLE == msg.what){
				top_title_layout.setVisibility(RelativeLayout.VISIBLE);
			}
		};
	};

	/**
	 * mTask is shared by downloadVedio, pause and resume, and stays null until the first download.
	 */
	BaseDownloadTask mTask = null;
	private BaseDownloadTask createDownloadTask(String vedioUrl) {

		String[] stringArr = vedioUrl.split("/");
		String VName = stringArr[stringArr.length - 1];
		// The name is derived the same way as in checkLocal, so checkLocal finds the file a
		// download writes.
		final String path = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + VName;
		Log.d(TAG, "path:" + path);
		return FileDownloader.getImpl().create(vedioUrl)
				.setPath(path)
				.setCallbackProgressTimes(300)
				.setMinIntervalUpdateSpeed(400)
				.setTag(null)
				.setListener(new FileDownloadSampleListener() {
					@Override
					protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
						super.progress(task, soFarBytes, totalBytes);
						Log.d(TAG, "progress:" + task.getSpeed() + " " + soFarBytes + " " + totalBytes);
						// Byte counts are sent as quoted strings to the page's
						// DownloadCurrent(soFar, total).
						mWebView.loadUrl("javascript:DownloadCurrent('" +
										soFarBytes + "','" +
										totalBytes +
										"')");
					}

					@Override
					protected void error(final BaseDownloadTask task, final Throwable e) {
						// Failure is reported only by a toast, and the page gets no call.
						Log.d(TAG, "error:" + e.toString());
						super.error(task, e);
						// 页面没有失败回调，由界面提示用户
						Toast.makeText(VideoActivity.this, "视频下载失败，请检查网络连接", Toast.LENGTH_LONG).show();
					}

					@Override
					protected void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
						super.paused(task, soFarBytes, totalBytes);
					}

					@Override
					protected void completed(final BaseDownloadTask task) {
						super.completed(task);
						Log.d(TAG, "completed:");
						mWebView.loadUrl("javascript:DownloadSuccess('" +
								"file://" + path + "')");
					}

					@Override
					protected void warn(final BaseDownloadTask task) {
						super.warn(task);
					}
				});
	}
}
