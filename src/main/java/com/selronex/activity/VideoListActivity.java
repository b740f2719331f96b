/*
 * Loads the video list page from ApplicationCache.VIDEO_LIST and lets it call a JavaScript bridge
 * named "DrivingSubjectThree". Through the bridge, the page can open VideoActivity for one video
 * and run several downloads at once. Those downloads are kept in mDownloadTasks, keyed by
 * FileDownloader id, so pause and resume act on the task the page names. Progress and completion
 * calls into the page's DownloadOrfun object carry that id, so the page can tell downloads apart.
 * Files are saved under the default save root by the last URL segment, which is how checkLocal and
 * deleteVedio locate them.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationCache;
import com.selronex.unitl.LoginUnitl;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class VideoListActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "VideoListActivity";
	private LinearLayout backlayout;
	private WebView mWebView;

	private TextView title;
	private StatusBarManager mStatusBarManager = new StatusBarManager();
	private LoginUnitl login;
	private String mVideoTitle;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.examination_main);
		AppApplication.getInstance().addActivity(this);

		mStatusBarManager.dedectBuildVersion(this);

		login = new LoginUnitl(this);

		initView();

		// Bridge methods dereference this map, so it must exist before the page calls
		// downloadVedio, pause or resume.
		mDownloadTasks = new HashMap<Integer, BaseDownloadTask>();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_page_title);
		title.setText("视频列表");
		backlayout = (LinearLayout) findViewById(R.id.layout_back);
		backlayout.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps navigation inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(ApplicationCache.VIDEO_LIST);
		mWebView.addJavascriptInterface(
				new JavaScriptInterface(),
				"DrivingSubjectThree");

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
				return super.onJsAlert(view, url, message, result);
			}
		});

		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back on key down steps back through page history and consumes the event.
				// Otherwise false leaves back to the activity, which finishes it.
				boolean ret = false;

				/**
				 * back event
				 */
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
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
			finish();
		}
	}

	/**
	 * The page's JavaScript calls these methods on the bridge thread, not the main thread.
	 */
	final class JavaScriptInterface {

		// 跳转登录接口
		@JavascriptInterface
		public String getlogin(String ifjump) {
			return login.goLogin(ifjump);
		}

		@JavascriptInterface
		public String getVideoTitle(){
			return mVideoTitle;
		}

		// 跳转到视频播放页面
		@JavascriptInterface
		public void jumpActivity(String jumpTag) {
			String Url = null;
			String Tag = null;
			String Title = null;
			if(jumpTag != null){
				// The string is split on a literal '?'. "u?t?Name" gives Url "u", Tag "t" and
				// Title "Name". "u?t" leaves Title null, and "u" leaves Tag and Title null. Extra
				// parts beyond three are ignored, and a null jumpTag sends all three as null.
				String[] temp=jumpTag.split("[?]");
				if(temp.length <= 2){
					Url = temp[0];
					Tag = temp.length == 2 ? temp[1] : null;
				}else{
					Url = temp[0];
					Tag = temp[1];
					Title = temp[2];
				}

			}
			Intent intent = new Intent(VideoListActivity.this, VideoActivity.class);
			Bundle bundle = new Bundle();
			// VideoActivity reads only "Url" and "Title" from this bundle.
			bundle.putString("Tag", Tag);
			bundle.putString("Url", Url);
			bundle.putString("Title", Title);
			intent.putExtras(bundle);
			startActivity(intent);

		}

		@JavascriptInterface
		public int downloadVedio(String vedioUrl){
			Log.d(TAG, "call doanload vedio:" + vedioUrl);
			Log.d(TAG, "check local:" + checkLocal(vedioUrl));
			BaseDownloadTask task = createDownloadTask(vedioUrl);
			int taskId = task.getDownloadId();
			task.start();
			// The task is stored under its id so later pause(id) and resume(id) calls find it.
			mDownloadTasks.put(taskId, task);
			return taskId;
		}

		@JavascriptInterface
		public String pause(final int id){
			String ret;
			// An unknown id gives "false" rather than an error.
			BaseDownloadTask task = mDownloadTasks.get(id);
			if(task != null){
				ret = task.pause() + "";
			}else{
				ret = "false";
			}
			return ret;
		}

		@JavascriptInterface
		public String resume(final int id){
			String ret = "false";
			BaseDownloadTask task = mDownloadTasks.get(id);
			if(task != null){
				task.reuse();
				task.start();
				ret = "true";
			}
			return ret;
		}

		@JavascriptInterface
		public String checkLocal(String vedioUrl){
			String[] strArr = vedioUrl.split("/");
			String vName = strArr[strArr.length - 1];
			String path = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + vName;
			Log.d(TAG, "check path:" + path);
		    File vFile = new File(path);

			if(vFile.exists()){
				Log.d(TAG, "has path");
			}else{
				path = "-1";
			}

			return path;
		}

		@JavascriptInterface
		public boolean deleteVedio(final String vedioUrl) {
			// The file name is the last URL segment, as in createDownloadTask.
			String[] strArr = vedioUrl.split("/");
			String vName = strArr[strArr.length - 1];
			String path = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + vName;
			Log.d(TAG, "deleteVedio:" + path);
			File vFile = new File(path);

			boolean ret = false;
			if(vFile.exists()){
				Log.d(TAG, "delete ok");
				vFile.delete();
				// 页面回调在界面线程执行（本方法在JS桥线程）
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:DownloadOrfun.delSuccess('" +
								vedioUrl +
								"')");
					}
				});
				// The method returns true whenever the file existed, and the page is told through
				// delSuccess with the original URL. A missing file returns false with no callback.
				ret = true;
			}
			return ret;
		}
	}

	private HashMap<Integer, BaseDownloadTask> mDownloadTasks;
	private BaseDownloadTask createDownloadTask(String vedioUrl) {

		String[] stringArr = vedioUrl.split("/");
		String VName = stringArr[stringArr.length - 1];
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
						// The page's DownloadOrfun.Downloading receives soFar, total and the
						// download id, all as quoted strings.
						mWebView.loadUrl("javascript:DownloadOrfun.Downloading('" +
								soFarBytes + "','" +
								totalBytes + "','" +
								task.getDownloadId() +
								"')");
					}

					@Override
					protected void error(final BaseDownloadTask task, final Throwable e) {
						Log.d(TAG, "error:" + e.toString());
						super.error(task, e);
						// 页面没有失败回调，由界面提示用户
						Toast.makeText(VideoListActivity.this, "视频下载失败，请检查网络连接", Toast.LENGTH_LONG).show();
					}

					@Override
					protected void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
						super.paused(task, soFarBytes, totalBytes);
					}

					@Override
					protected void completed(final BaseDownloadTask task) {
						super.completed(task);
						Log.d(TAG, "completed:");
						// Only the id is sent, not the path. The page can ask checkLocal for the
						// saved path.
						mWebView.loadUrl("javascript:DownloadOrfun.DownSuccess('" +
								task.getDownloadId() + "')");
					}

					@Override
					protected void warn(final BaseDownloadTask task) {
						super.warn(task);
					}
				});
	}
}
