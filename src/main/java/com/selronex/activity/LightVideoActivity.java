/*
 * Turns the H5MESG extra into a title, a description and a video reference, resolves the reference
 * through videoUri, and plays it in a VideoView with a media controller. The progress bar stays
 * until the player is prepared or fails, and failure or completion replaces the description with a
 * status message. Playback pauses with the page, and the player is stopped when the page is
 * destroyed.
 */
package com.selronex.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationData;

import org.json.JSONObject;

import java.io.File;

/**
 * 教学视频：播放H5页面用extra "H5MESG"指定的视频。
 * H5MESG是JSON {"Title":标题, "Video":视频, "Content":说明}，也可以只是视频本身。
 * 视频可以是完整地址(http://、file://)、本地文件路径、服务器上的相对路径(如 videos/VEHICLE_START.mp4)，
 * 或只是项目名(如 VEHICLE_START，即服务器上的 videos/VEHICLE_START.mp4)。
 */
public class LightVideoActivity extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	private VideoView mVideoView;
	private ProgressBar mProgressBar;
	private TextView tv_page_title, light_title_tv, tv_message;
	private LinearLayout layout_back;
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.light_video);
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);

		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		light_title_tv = (TextView) findViewById(R.id.light_title_tv);
		tv_message = (TextView) findViewById(R.id.tv_message);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);

		String title = "教学视频";
		String video = null;
		String content = "";
		String mesge = getIntent().getStringExtra("H5MESG");
		if (mesge != null) {
			mesge = mesge.trim();
			// Only text starting with { is read as JSON; unparsable JSON keeps the default title
			// and no video, which ends in the not-found message.
			if (mesge.startsWith("{")) {
				try {
					JSONObject json = new JSONObject(mesge);
					title = json.optString("Title", title);
					video = json.optString("Video", null);
					content = json.optString("Content", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Anything else is taken as the video reference itself.
				video = mesge;
			}
		}
		tv_page_title.setText(title);
		light_title_tv.setText(title);
		tv_message.setText(content);

		Uri uri = videoUri(video);
		if (uri == null) {
			// Without a video the player is never started, so the progress bar has to be hidden
			// here.
			mProgressBar.setVisibility(View.GONE);
			tv_message.setText("没有找到要播放的视频");
			return;
		}
		mVideoView.setVideoURI(uri);
		mVideoView.requestFocus();
		mVideoView.start();
	}

	/**
	 * 把页面给的视频换成可播放的地址，空的返回null
	 */
	public static Uri videoUri(String video) {
		if (video == null || video.trim().length() == 0) {
			return null;
		}
		video = video.trim();
		// Any scheme followed by ://, such as http, https or file, is used unchanged.
		if (video.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
			return Uri.parse(video);
		}
		if (video.startsWith("/")) {
			// Absolute paths become file Uris.
			return Uri.fromFile(new File(video));
		}
		// 只有项目名时，取服务器上同名的教学视频
		if (video.indexOf('/') < 0 && video.indexOf('.') < 0) {
			// VEHICLE_START becomes videos/VEHICLE_START.mp4; a reference containing a slash or
			// dot is kept as given.
			video = "videos/" + video + ".mp4";
		}
		// Relative references go through the same getWebApiUrl helper that EditUserInfoActivity
		// uses for its API calls.
		return Uri.parse(ApplicationData.getWebApiUrl(video));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mProgressBar.setVisibility(View.GONE);
		tv_message.setText("视频无法播放，请检查网络后重试");
		// 已处理，不再弹出系统的错误框
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		tv_message.setText("播放完毕，点击画面可从控制条重新播放");
	}

	@Override
	public void onClick(View v) {
		if (v == layout_back) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing here resumes playback afterwards; the user restarts it from the controller.
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		// Stops the player and releases it before the activity goes away.
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
