/*
 * Downloads version data files over HTTP into directories under the application root path and
 * records their version details through VersionDAL. There are two entry points: a device update
 * that fetches one archive, unpacks it and inserts its VersionInfo, and a data update that fetches
 * a setting file and then a rule file. Each download shows a progress dialog and runs on an
 * MdownFileThread, which reports to mHandler. mHandler decides what comes next from the shared
 * downloadURL and downloadstrUrl fields, so the rule download starts only after the setting
 * download's DOWN_OVER.
 */
package com.selronex.activity.unitl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.common.ApplicationResources;
import com.selronex.dao.VersionDAL;
import com.selronex.entity.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class UpdateManager {
	
	private Context mContext;

	private String VersionPatch;
	private String VersionDevice;
	private String VersionSettingPatch;
	private String VersionRulePatch;

	private Gson gson = new Gson();
	@SuppressLint("SdCardPath")
	private static final String settingParamPath = "/sdcard/Version/setting/";
	private static final String DeviceVersionFilename = "/sdcard/Version/setting/EvaluateDevice.rar";

	private String downloadURL;

	private String DeviceURL;
	private String DeviceFileName;

	private Dialog downloadDialog;
	private VersionInfo mDeviceVersionInfo;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;
	/**
	 * When true, the read loop in MdownFileThread exits without sending DOWN_OVER.
	 */
	private boolean interceptFlag = false;
	private boolean isConstraint = false;

	private ProgressBar mProgress;
	private int progress;
	private MdownFileThread downLoadThread;
	private String[] downloadstrUrl;
	private String settingFileName;
	private String ruleFileName;

	/**
	 * The four paths must exist before any download opens a file in them, so they are created
	 * here.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
		VersionPatch = ApplicationResources.getRootPath().getPath()+"/version/";
		VersionSettingPatch = ApplicationResources.getRootPath().getPath()+"/version/setting/";
		VersionRulePatch = ApplicationResources.getRootPath().getPath()+"/version/rule/";
		VersionDevice = ApplicationResources.getRootPath().getPath()+"/version/EvaluateDevice/";

		// The order matters because mkdir creates only the last path level: the version directory
		// has to exist before its three subdirectories.
		chickeFileExists(VersionPatch);
		chickeFileExists(VersionSettingPatch);
		chickeFileExists(VersionRulePatch);
		chickeFileExists(VersionDevice);
	}

	// 检测目录是否存在，没有则新建
	private void chickeFileExists(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			// If a parent directory is missing, mkdir returns false and nothing is created.
			file.mkdir();
		}
	}

	/** 设备文件升级 */
	public void updateDataFile(String DeviceURL, VersionInfo versionInfo) {
		// An empty URL skips the update: no dialog is shown and no thread is started.
		if (!"".equals(DeviceURL)) {
			mDeviceVersionInfo = versionInfo;
			downloadURL = DeviceURL;
			this.DeviceURL = DeviceURL;
			// For example, Version "2.1" gives ".../version/EvaluateDevice//2.1.rar", because
			// VersionDevice already ends with a slash.
			DeviceFileName = VersionDevice + "/" + versionInfo.Version + ".rar";
			showDownloadDialog(downloadURL, DeviceFileName);
		}
	}

	/** 版本信息 */
	private List<VersionInfo> versionList = new ArrayList<VersionInfo>();
	/**
	 * 数据升级
	 * 
	 * @param strUrl
	 *            设置文件和规则文件的url地址
	 * 
	 */
	public void updateDataFile(String[] strUrl, List<VersionInfo> list) {
		// strUrl[0] must be the setting file URL and strUrl[1] the rule file URL; the handler
		// relies on this order to chain the two downloads.
		downloadstrUrl = strUrl;
		this.downloadURL = strUrl[0];
		this.versionList = list;

		for (VersionInfo information : versionList) {
			String mUrl = information.PathInfo.Host + information.PathInfo.Path;
			if (mUrl.equals(strUrl[0])) {
				settingFileName = VersionSettingPatch + information.Version;
			} else if (mUrl.equals(strUrl[1])) {
				ruleFileName = VersionRulePatch + information.Version;
			}
		}
		// Only the setting file download starts here; mHandler starts the rule file download after
		// this one finishes.
		this.showDownloadDialog(this.downloadURL, this.settingFileName);
	}

	/**
	 * 显示版本更新对话框
	 */
	@SuppressLint("InflateParams")
	public void showDownloadDialog(final String strUrl, final String filename) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("数据更新");
        // The dialog can't be dismissed with back or an outside touch. The empty button listener
        // still closes it, since AlertDialog buttons dismiss by default, but the download thread
        // keeps running.
        builder.setCancelable(false);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.pb_update);

		builder.setView(v);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// getButton returns the button only after show(), so this line must follow show().
		Button negativeButton = ((AlertDialog) downloadDialog)
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		// The close button is enabled while isConstraint is false.
		negativeButton.setEnabled(isConstraint != true);
		// The download starts after mProgress is bound, so DOWN_UPDATE messages move this dialog's
		// bar.
		downloadFile(strUrl, filename);
	}

	/**
	 * The no-argument Handler runs messages on the thread that built this manager, so
	 * worker-thread results reach the UI from there. The worker writes progress before it posts
	 * DOWN_UPDATE.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				Toast.makeText(mContext, "下载完成", Toast.LENGTH_LONG).show();
				// A non-null downloadstrUrl means a data update (setting then rule); null means a
				// device update.
				if (null != downloadstrUrl) {
					// 设置文件下载完成，继续下载规则文件
					if (downloadURL.equals(downloadstrUrl[0])) {
						// The setting dialog is dismissed and downloadURL is switched to the rule
						// URL before the next download starts, so that download's DOWN_OVER takes
						// the else-if branch below.
						downloadDialog.dismiss();
						downloadURL = downloadstrUrl[1];
						showDownloadDialog(downloadURL, ruleFileName);
						// 将设置文件版本信息写入数据库
						writeVersionIntroduce(downloadstrUrl[0]);
					}
					// 规则文件下载完成
					else if (downloadURL.equals(downloadstrUrl[1])) {
						// The rule dialog is left open; its button closes it.
						writeVersionIntroduce(downloadstrUrl[1]);
					}
				} else {
					// Exceptions from unpacking or the insert are only printed, so the "download
					// complete" toast has already shown even if installation fails.
					if (downloadURL.equals(DeviceURL)) {
						try {
							// 升级文件解压安装
							File DeviceFile = new File(DeviceFileName);
							ZipUtil.unrar(DeviceFile, VersionDevice + "/");
							VersionDAL.getInstantiation(mContext)
									.doInsertVersion(mDeviceVersionInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case DOWN_ERROR:
				// On failure only a toast is shown: the dialog stays open and no version is
				// written.
				Toast.makeText(mContext, "下载失败，请检查网络连接", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 下载文件线程
	 */
	private void downloadFile(String _url, String _filename) {
		// Each call starts a new thread, and the field keeps only the latest one.
		downLoadThread = new MdownFileThread(_url, _filename);
		downLoadThread.start();
	}

	/**
	 * 
	 * 文件下载类，继承Thread线程类
	 * 
	 */
	private class MdownFileThread extends Thread {

		private String strUrl = null;
		private String strFileName = null;

		public MdownFileThread(String _url, String _filename) {
			strUrl = _url;
			strFileName = _filename;
		}

		@Override
		public void run() {
			FileOutputStream hFos = null;
			InputStream hInStream = null;
			URL hUrl = null;
			HttpURLConnection hConn = null;

			int length;

			try {
				// The output file is opened before connecting, so it is created or truncated even
				// if the URL or connection later fails.
				hFos = new FileOutputStream(this.strFileName);
				hUrl = new URL(this.strUrl);
				hConn = (HttpURLConnection) hUrl.openConnection();
				// Requesting identity encoding stops Android from transparently gzipping the body,
				// so getContentLength matches the bytes read, which the progress percentage
				// depends on.
				hConn.setRequestProperty("Accept-Encoding", "identity");
				hConn.connect();
				// getContentLength returns -1 when the server sends no length.
				length = hConn.getContentLength();
				hInStream = hConn.getInputStream();

				int cnt = 0;
				int len = 0;
				byte[] buffer = new byte[4 * 1024];
				while (interceptFlag != true) {
					len = hInStream.read(buffer);
					// read returns -1 at end of stream, and any length of 0 or less is treated as
					// completion.
					if (len <= 0) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}

					hFos.write(buffer, 0, len);
					cnt += len;

					// Float division avoids integer truncation. For example, cnt 2048 of length
					// 8192 gives 25.
					progress = (int) (((float) cnt / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
				}
				// The streams are closed only on the normal path; the catch blocks only log and
				// post DOWN_ERROR.
				hFos.close();
				hInStream.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}

		}
	}

	/** 将版本信息写入数据库 */
	private void writeVersionIntroduce(String downloadURL) {
		// The four copied fields come from the matching entry, and a later match overwrites an
		// earlier one. If nothing matches, an empty VersionInfo is still inserted.
		VersionInfo versionInfo = new VersionInfo();
		for (VersionInfo information : versionList) {
			String mUrl = information.PathInfo.Host + information.PathInfo.Path;
			if (mUrl.equals(downloadURL)) {
				versionInfo.Type = information.Type;
				versionInfo.Version = information.Version;
				versionInfo.Content = information.Content;
				versionInfo.Date = information.Date;
			}
		}
		try {
			VersionDAL.getInstantiation(mContext).doInsertVersion(versionInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
