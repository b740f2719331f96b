/*
 * Checks a server for a newer app version and, if the user agrees, downloads and installs it.
 * checkUpdateInfo posts a request whose reply handler parses the JSON, compares versions with
 * isNewer and shows the notice dialog. Accepting opens a progress dialog and starts download on
 * the shared thread pool. The worker reports progress, completion or failure to mHandler, which
 * updates the bar, closes the dialog, and either launches the installer or shows a failure toast.
 * The volatile cancelled flag lets the cancel button stop the worker.
 */
package com.selronex.activity.unitl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.activity.view.CustomDialog;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.VersionInfo;
import com.selronex.unitl.HttpUnitl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 软件版本更新：向服务器查询最新版本，比当前版本新时提示；确认后下载安装包并打开系统安装界面。
 */
public class SoftwareVersionUpdate {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private final Activity mContext;
	private CustomDialog downloadDialog;
	private ProgressBar mProgress;
	private File apkFile;
	/**
	 * Written by the cancel button on the UI thread and read by the download thread, which is why
	 * it is volatile.
	 */
	private volatile boolean cancelled;

	public SoftwareVersionUpdate(Activity context) {
		mContext = context;
	}

	/** 检查服务器上的版本 */
	@SuppressLint("HandlerLeak")
	public void checkUpdateInfo() {
		// Built with the no-argument constructor, so it binds to the calling thread's looper;
		// checkUpdateInfo must run on a thread that has one, such as the main thread.
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String json = (String) msg.obj;
				// A missing or empty reply means no dialog appears at all.
				if (json == null || json.isEmpty()) return;
				Gson gson = new Gson();
				ResultMSG<?> result = gson.fromJson(json, ResultMSG.class);
				if (!result.IsSuccess || result.Tag == null) return;
				// Tag is written back to JSON and parsed again as VersionInfo, which converts
				// whatever generic form Gson first gave it.
				VersionInfo info = gson.fromJson(gson.toJson(result.Tag), VersionInfo.class);
				if (isNewer(info.Version, currentVersion())) {
					// The download URL is Host and Path joined with no separator between them.
					showNoticeDialog(info.PathInfo.Host + info.PathInfo.Path, "版 本   号 ：" + info.Version
							+ "\n发布时间：" + info.Date + "\n文件大小：" + info.Size + "M\n更新内容：\n"
							+ info.Content.replace("rn", "\n") + "\n");
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/15/software"),
				new HashMap<String, Object>(), post);
	}

	private String currentVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// On failure the current version is empty. An empty string splits into one segment
			// that parses as 0, so any server version above 0 counts as newer.
			return "";
		}
	}

	/** 按点分的数字逐段比较 */
	static boolean isNewer(String version, String current) {
		// Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, and returns true. "1.2"
		// against "1.2.0" pads the missing segment with 0, finds every segment equal, and returns
		// false.
		String[] a = version.split("\\.");
		String[] b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) return x > y;
		}
		return false;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 提示有新版本 */
	public void showNoticeDialog(final String apkUrl, String description) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("发现新版本").setMessage(description);
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining only closes the dialog; nothing is remembered, so the next check
				// prompts again.
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// CustomDialog buttons do not close themselves, so both handlers dismiss the
				// dialog explicitly.
				dialog.dismiss();
				showDownloadDialog(apkUrl);
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog(String apkUrl) {
		// Reset for each download, so an earlier cancel does not stop the new one.
		cancelled = false;
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("正在下载新版本").setContentView(mProgress);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelled = true;
				dialog.dismiss();
			}
		});
		downloadDialog = builder.create();
		// Not cancelable, so the back key cannot hide the dialog while the worker keeps running;
		// only the cancel button stops it.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// Always the same file in the external cache directory; each download truncates and
		// overwrites it.
		apkFile = new File(mContext.getExternalCacheDir(), "update.apk");
		download(apkUrl);
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				install();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private void download(final String apkUrl) {
		ApplicationCache.cacheThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[8192];
					int count = 0;
					int len;
					// The cancel flag is checked before each read, so cancelling stops after the
					// current block and skips DOWN_OVER; the partial file stays on disk.
					while (!cancelled && (len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
						count += len;
						// Percent of the reported length: for example, 4,194,304 of 8,388,608
						// bytes gives 50. When the server reports no length (-1), no progress
						// messages are sent.
						if (length > 0) mHandler.obtainMessage(DOWN_UPDATE, count * 100 / length, 0).sendToTarget();
					}
					out.close();
					in.close();
					conn.disconnect();
					if (!cancelled) mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, such as an unreachable URL or a failed write, closes the
					// dialog and shows the network toast.
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		});
	}

	/** 打开系统安装界面 */
	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
