/*
 * Hosts a local HTML page in a WebView and registers itself with it as the "SingleOperation"
 * JavaScript bridge. Through this bridge the page starts single practices, fetches data, downloads
 * videos and switches screen orientation. A practice is handed to the Interaction singleton, and
 * practiceReportEvent turns its progress reports back into page JavaScript calls via runJs.
 * IsStart and HasAddTestEvent track whether a practice runs and whether the report listener is
 * registered; back navigation, page loads, FragmentShow(false) and onDestroy each stop the
 * practice or detach the listener. Only the latest download task is kept in mTask, and its
 * progress and completion are pushed back into the page.
 */
package com.selronex.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.LightVideoActivity;
import com.selronex.activity.unitl.Tools;
import com.selronex.common.ApplicationCache;
import com.selronex.common.HttpDataCache;
import com.selronex.controller.Interaction;
import com.selronex.dao.HttpDataDAL;
import com.selronex.entity.Point;
import com.selronex.enums.OPERATION_STATUS;
import com.selronex.eventargs.ProgressReportEventArgs;
import com.selronex.listener.IProgressReportListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.IOException;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class SingleOperationFragment extends Fragment
{
	private static final String TAG = "SingleOperationFragment";
	private WebView mWebView;
	private ProgressBar mRoundProgressBar;
	// Page address from the "Url" argument; it must contain "file", since only the part from its
	// first occurrence is loaded.
	private String Url;
	private Activity mContxt;
	// True from a successful StartSingle until the practice is stopped here or an end report
	// arrives, so stopSinglePractice is only called while a practice runs.
	private boolean IsStart = false;
	// Keeps practiceReportEvent registered at most once; every path that removes the listener also
	// clears this flag.
	private boolean HasAddTestEvent = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The fragment requires an arguments bundle carrying "Url"; the same read is repeated in
		// onCreateView.
		Bundle mBundle = getArguments();
		Url = mBundle.getString("Url");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle mBundle = getArguments();
		Url = mBundle.getString("Url");
		mContxt = getActivity();
		View view = inflater.inflate(R.layout.light_operation_fragment, container, false);
		initView(view);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d("SingleOperationFragment", "onPause");
		// Lets the page pause its playback whenever the fragment leaves the foreground.
		mWebView.loadUrl("javascript:PlayPause()");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// After destroy, the WebView must not be used again, including by download or report
		// callbacks, so the practice and its reports stop and the page's download is paused.
		FragmentShow(false);
		if (mTask != null)
		{
			mTask.pause();
		}
		mWebView.destroy();
	}

	private void initView(final View view)
	{
		mWebView = (WebView) view.findViewById(R.id.webView_light);
		mRoundProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				mRoundProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url)
			{
				mRoundProgressBar.setVisibility(View.GONE);
				// 测试监听，在新开一页的情况下，需要移除测试监听
				Interaction.getInstantiation().removeTestResaultEvent(practiceReportEvent);
				// Clearing the flag makes the next StartSingle on the new page register the
				// listener again.
				HasAddTestEvent = false;
				super.onPageFinished(view, url);
			};
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.loadUrl(Url.substring(Url.indexOf("file")));
		// 网页定义h5调用android 名称为SingleOperation
		mWebView.addJavascriptInterface(this, "SingleOperation");

		mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)
			{
				// Concatenating with "" shows a null message as the text "null"; the super call
				// keeps the WebView's default alert handling.
				Toast.makeText(mContxt, "" + message, Toast.LENGTH_SHORT).show();
				return super.onJsAlert(view, url, message, result);
			}

		});
		mWebView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Back with history steps the page back, stops a running practice and detaches the
				// report listener. Returning true consumes the key. Without history, false lets
				// the host handle back. Only the press (down) acts, not its release.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					// Sent on every back press, even when there is no history and the key is
					// passed on to the host.
					mWebView.loadUrl("javascript:StopPlayer()");
					if (mWebView.canGoBack())
					{
						mWebView.goBack(); // 后退
						if (IsStart)
						{
							Interaction.getInstantiation().stopSinglePractice();
							IsStart = false;
						}
						Interaction.getInstantiation().removeTestResaultEvent(practiceReportEvent);
						HasAddTestEvent = false;
						return true;
					}
				}
				return false;
			}
		});
	}

	@JavascriptInterface
	public void StartSingle(String item)
	{
		try
		{
			// Repeated starts reuse the one registration so each report reaches the page only
			// once.
			if (!HasAddTestEvent)
			{
				HasAddTestEvent = true;
				Interaction.getInstantiation().addTestResaultEvent(practiceReportEvent);
			}
			// The item key selects a cached template whose Content is Point JSON; an unknown key
			// yields null here, and the resulting exception ends in the toast below.
			String templateContent = HttpDataCache.GetInstance().GetTemplateMap().get(item).Content;
			Point point = new Gson().fromJson(templateContent, Point.class);
			Interaction.getInstantiation().StartSingle(point);
			// Set only after the start call returns without throwing.
			IsStart = true;
		} catch (Exception ex)
		{
			// Any failure, including unparsable JSON, lands here; the listener registered above
			// stays in place.
			Toast.makeText(ApplicationCache.Context, "未能找到模板，启动失败", Toast.LENGTH_LONG).show();
		}
	}

	/* 获取数据给H5页面 */
	@JavascriptInterface
	public String GetData()
	{
		// Page data is the single-operation string stored for the current ApplicationCache.SGUID.
		return HttpDataDAL.getSingleton().GetStringSingle(ApplicationCache.SGUID);
	}

	@JavascriptInterface
	public void FragmentShow(boolean state)
	{
		Log.d("SingleOperationFragment", "FragmentShow:" + state + " " + mWebView + " " + SingleOperationFragment.this);
		// Only a hide acts; a call with true just logs. onDestroy also calls this with false.
		if (!state)
		{
			if (IsStart)
			{
				Interaction.getInstantiation().stopSinglePractice();
				IsStart = false;
			}
			Interaction.getInstantiation().removeTestResaultEvent(practiceReportEvent);
			HasAddTestEvent = false;
			if (mWebView != null)
			{
				Log.d("SingleOperationFragment", "call stop video");
				// Both page functions are queued through runJs, so they run on the WebView's
				// thread whatever thread the bridge call came from.
				runJs("javascript:pauseVideo()");
			}
			if (mWebView != null)
			{
				Log.d("SingleOperationFragment", "call stop video");
				runJs("javascript:PlayPause()");
			}
		}

	}

	@JavascriptInterface
	public void jumpToLightVideo(String mesge)
	{
		// The practice stops before the video screen opens, and the page's message travels as the
		// "H5MESG" extra; the report listener stays registered.
		if (IsStart)
		{
			Interaction.getInstantiation().stopSinglePractice();
			IsStart = false;
		}
		Intent intent = new Intent(mContxt, LightVideoActivity.class);
		intent.putExtra("H5MESG", mesge);
		startActivity(intent);
	}

	// h5调用，开始下载视频
	BaseDownloadTask mTask = null;

	@JavascriptInterface
	public int downloadVedio(String url)
	{
		Log.d("SingleOperationFragment", "call doanload vedio:" + url);
		// The local check is only logged; a download starts even if the file already exists.
		String check = checkLocal(url);
		Log.d("SingleOperationFragment", "check local:" + check);

		BaseDownloadTask task = createDownloadTask(url);
		if (task == null)
		{
			// -1 tells the page the file name was rejected by savePathFor.
			return -1;
		}
		mTask = task;
		// The id is read before start so the page gets it at once to track this download.
		int id = mTask.getDownloadId();
		mTask.start();

		return id;
	}

	@JavascriptInterface
	public String pause(int id)
	{
		if (mTask != null)
		{
			// The boolean from pause is returned to the page as "true" or "false" text.
			return "" + mTask.pause();
		}
		return "false";
	}

	@JavascriptInterface
	public String resume(int id)
	{
		if (mTask != null)
		{
			// Resuming starts the same task object again.
			mTask.start();
			return "true";
		}
		return "false";
	}

	@JavascriptInterface
	public String checkLocal(String url)
	{
		// Returns the save path when that file exists, and "-1" both when it does not and when the
		// name is rejected.
		String path = savePathFor(url);
		if (path == null)
		{
			return "-1";
		}
		File f = new File(path);
		if (f.exists())
		{
			return path;
		}
		return "-1";
	}

	@JavascriptInterface
	public void hideTitle()
	{
		// hideTitle forces landscape and showTitle portrait; each only requests a change when the
		// current request differs.
		if (mContxt.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			mContxt.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@JavascriptInterface
	public void showTitle()
	{
		if (mContxt.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			mContxt.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private static String savePathFor(String url)
	{
		String[] us = url.split("/");
		String name = us[us.length - 1];
		String root = FileDownloadUtils.getDefaultSaveRootPath();
		try
		{
			File rootDir = new File(root).getCanonicalFile();
			File parent = new File(root, name).getCanonicalFile().getParentFile();
			// Canonicalizing and comparing the parent keeps the file directly inside the root; a
			// name such as ".." resolves outside it and yields null.
			if (parent == null || !parent.equals(rootDir))
			{
				return null;
			}
		} catch (IOException e)
		{
			return null;
		}
		// The returned path is built from the raw root and name, not from the canonical form.
		return root + File.separator + name;
	}

	private BaseDownloadTask createDownloadTask(String url)
	{
		final String path = savePathFor(url);
		if (path == null)
		{
			return null;
		}
		Log.d("SingleOperationFragment", "path:" + path);
		// The download is written to the path checked above, with the library's progress callback
		// count and speed update interval fixed at 300 and 400.
		return FileDownloader.getImpl().create(url).setPath(path).setCallbackProgressTimes(300)
				.setMinIntervalUpdateSpeed(400).setTag(null).setListener(new FileDownloadSampleListener()
				{
					@Override
					protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
					{
						super.progress(task, soFarBytes, totalBytes);
						Log.d("SingleOperationFragment",
								"progress:" + task.getSpeed() + " " + soFarBytes + " " + totalBytes);
						// Byte counts go to the page as quoted strings, e.g.
						// DownloadCurrent('1024','4096').
						mWebView.loadUrl("javascript:DownloadCurrent('" + soFarBytes + "','" + totalBytes + "')");
					}

					@Override
					protected void error(BaseDownloadTask task, Throwable e)
					{
						Log.d("SingleOperationFragment", "error:" + e.toString());
						super.error(task, e);
					}

					@Override
					protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes)
					{
						super.paused(task, soFarBytes, totalBytes);
					}

					@Override
					protected void completed(BaseDownloadTask task)
					{
						super.completed(task);
						Log.d("SingleOperationFragment", "completed:");
						mWebView.loadUrl("javascript:DownloadSuccess('" + "file://" + path + "')");
					}

					@Override
					protected void warn(BaseDownloadTask task)
					{
						super.warn(task);
					}
				});
	}

	// Registered with Interaction between StartSingle and the next detach; one report can update
	// the page twice, once for an end status and once for deductions.
	IProgressReportListener practiceReportEvent = new IProgressReportListener()
	{
		@Override
		public void ProgressReport(ProgressReportEventArgs args)
		{
			if (args.getOperationStatus() == OPERATION_STATUS.SINGLE_OPERATION_END)
			{
				// An end report lets the page reset its colour for that operation type and clears
				// IsStart so later stop paths skip stopSinglePractice.
				runJs("javascript:ResetEndCorlor('" + args.getOperationType() + "')");
				IsStart = false;
			}
			if (args.getMarkingProjects() != null)
			{
				// Deductions are shown under the project's name from Tools, with the marking
				// projects serialized to JSON and passed inside single quotes.
				String type = new Tools().GetNameByProject(args.getOperationType());
				String deductJson = new Gson().toJson(args.getMarkingProjects());
				runJs("javascript:AddDeductItem('" + type + "'," + "'" + deductJson + "'" + ")");
			}
		}
	};

	// 报告来自采集、计时或JS桥的线程，WebView只能在主线程调用
	private void runJs(final String js)
	{
		// post queues the call on the WebView's thread instead of calling loadUrl directly from
		// the reporting thread.
		mWebView.post(new Runnable()
		{
			@Override
			public void run()
			{
				mWebView.loadUrl(js);
			}
		});
	}

}
