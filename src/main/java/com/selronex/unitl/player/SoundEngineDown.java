/*
 * Checks on a background thread whether a speech engine package is installed and, if it is
 * missing, offers to download and install it. CheckDown starts CheckThread, which posts to
 * cHandler only when the package is absent; cHandler then shows the notice dialog. That dialog's
 * download button opens the progress dialog and starts MdownApkThread. The thread streams a zip to
 * external storage and posts progress and end-of-stream messages to mHandler, which extracts the
 * archive, launches the installer and deletes the zip. The fields progress and interceptFlag are
 * shared between the download thread and the UI callbacks.
 */
package com.selronex.unitl.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.activity.view.CustomDialog;
import com.selronex.common.ApplicationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class SoundEngineDown {
	/**
	 * Message codes for mHandler: DOWN_UPDATE refreshes the bar and percent text, and DOWN_OVER
	 * extracts the archive and installs.
	 */
	private static final int DOWN_UPDATE = 1;// 下载中
	private static final int DOWN_OVER = 2;// 下载结束

	@SuppressLint("SdCardPath")
	private final String path = android.os.Environment.getExternalStorageDirectory() + "/";
	/**
	 * If this APK already exists, the download is skipped and installation starts at once.
	 */
	private final String filename = path + "SoundEngine.apk";
	private final String zipfilename = path + "SoundEngine.zip";
	/**
	 * Set by the cancel button and polled before each chunk read; breaking out this way sends no
	 * DOWN_OVER, so nothing is extracted or installed.
	 */
	private boolean interceptFlag = false;
	private ProgressBar mProgress;
	/**
	 * Percentage written by the download thread and read by mHandler.
	 */
	private int progress;
	private TextView tvUpdateProgress;
	Context mContext;
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	private CheckThread _CheckThread;
	private MdownApkThread downLoadThread;
	private CustomDialog dialogUpDown;
	@SuppressLint("HandlerLeak")
	private Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			_CheckThread.interrupted();
			if ((boolean) msg.obj) {
				showNoticeDialog();
			}

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// For example, a progress value of 42 shows the text "42%".
			case DOWN_UPDATE:
				String d = progress + "%";
				mProgress.setProgress(progress);
				tvUpdateProgress.setText(d);
				break;
			case DOWN_OVER:

				try {
					ZipFile zipFile = new ZipFile(zipfilename);
					@SuppressWarnings("unchecked")
					List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
					// The archive is extracted only when it holds exactly one entry. installApk
					// finds the result only if that entry's name resolves to filename.
					if (fileHeaderList.size() == 1) {
						FileHeader fileHeader = fileHeaderList.get(0);
						zipFile.extractFile(fileHeader, path);
					}
				} catch (ZipException e) {
					e.printStackTrace();
				}
				// Runs even after a ZipException, because installApk itself returns when the APK
				// is absent.
				installApk();
				// The zip is removed once installation has been attempted, whether or not it
				// succeeded.
				File zipfile = new File(zipfilename);
				if (zipfile.exists()) {
					zipfile.delete();
				}
				
				break;
			default:
				break;
			}
		}
	};

	public SoundEngineDown(Context context) {
		mContext = context;
	}

	public void CheckDown() {
		_CheckThread = new CheckThread();
		_CheckThread.start();
	}

	public boolean isAppInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		// The flags value 0 requests basic package info. The loop that follows scans every
		// installed package linearly for an exact name match.
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (packagename.equals(pn))
					return true;
			}

		}
		return false;
	}

	private class CheckThread extends Thread {
		@Override
		public void run() {
			// When the package is present, no message is sent and no dialog appears.
			if (!isAppInstalled(mContext, "com.iflytek.speechcloud")) {
				Message msg = new Message();
				msg.obj = true;
				cHandler.sendMessage(msg);
			}
		}
	}

	private void showNoticeDialog() {
		CustomDialog dialog = new CustomDialog(mContext);
		CustomDialog.Builder builer = new CustomDialog.Builder(mContext);
		builer.setTitle("温馨提示");
		builer.setMessage("系统检测到您未安装语音合成引擎,可能影响部分功能使用！");
		builer.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builer.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDownloadDialog(ApplicationData.getWebApiUrl("downloadcenter/apk/SoundEngine.zip"));
				dialog.dismiss();
			}
		});
		dialog = builer.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The progress views must be assigned before downloadApk starts, since DOWN_UPDATE messages
	 * write to them.
	 */
	@SuppressLint("InflateParams")
	private void showDownloadDialog(String strUrl) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_proges, null);
		tvUpdateProgress = (TextView) v.findViewById(R.id.tv_update_progress);
		mProgress = (ProgressBar) v.findViewById(R.id.mypb_update);
		dialogUpDown = new CustomDialog(mContext);
		CustomDialog.Builder builer = new CustomDialog.Builder(mContext);
		builer.setTitle("下载语音引擎");
		builer.setContentView(v);
		builer.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		dialogUpDown = builer.create();
		dialogUpDown.setCanceledOnTouchOutside(false);
		dialogUpDown.setCancelable(false);
		dialogUpDown.show();
		downloadApk(strUrl);
	}

	private void downloadApk(String url) {
		downLoadThread = new MdownApkThread(url);
		downLoadThread.start();
	}

	private class MdownApkThread extends Thread {
		private String strUrl = null;

		public MdownApkThread(String _url) {
			this.strUrl = _url;
		}

		public void run() {
			try {
				File dir = new File(filename);
				if (!dir.exists()) {
					File zipfile = new File(zipfilename);
					// Any stale zip is removed before a fresh copy is written.
					if(zipfile.exists()){
						zipfile.delete();
					}
					FileOutputStream fos = new FileOutputStream(zipfilename);
					URL url = new URL(strUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// The reported length is the divisor for the percentage.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					int count = 0;
					byte[] buf = new byte[1024];
					do {
						if (interceptFlag == true) {
							break;
						}
						int numread = is.read(buf);
						count += numread;
						// read returns -1 at end of stream, and that is the only path that posts
						// DOWN_OVER.
						if ((numread <= 0)) {
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
						// The float division avoids integer truncation to 0; for example, 512000
						// of 1024000 bytes gives 50.
						progress = (int) (((float) count / length) * 100);

						mHandler.sendEmptyMessage(DOWN_UPDATE);
					} while (true);
					fos.close();
					is.close();
					return;
				} else {
					// This branch calls installApk from the background thread instead of going
					// through mHandler.
					installApk();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void installApk() {
		try {
			if (noticeDialog != null) {
				noticeDialog.dismiss();
			}
			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}
			File apkfile = new File(filename);
			if (!apkfile.exists()) {
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			// A file URI with the package-archive MIME type opens the system installer.
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			mContext.startActivity(i);
			// The progress dialog is dismissed only after the installer activity has been started.
			dialogUpDown.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
