/*
 * Plays a fixed local mp4 file in a CustomerVideoView with a MediaController attached. setupViews
 * must run before initDatas, because initDatas uses the view it finds. Once the player is
 * prepared, a buffering listener turns position and buffer level into percentages. Helpers also
 * stream a URL into a cache file named by the MD5 hex of that URL, stored in the external or
 * internal cache directory.
 */
package com.selronex.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.selronex.R;
import com.selronex.activity.view.CustomerVideoView;
import com.selronex.common.AppApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener {

	public static final String KEY_FILE_PATH_URI = "filePathUri";
	private CustomerVideoView mCustomerVideoView;
	private MediaController mediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.video_player);
		setupViews();
		initDatas();
		AppApplication.getInstance().addActivity(this);
	}

	/**
	 * 加载本地固定路径的视频文件
	 */
	private void initDatas() {
		// Concatenating these fixed segments gives root + "/JKZPT//TeachMV/10044.mp4", with a
		// doubled slash.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/JKZPT/"
				+ "/TeachMV/"
				+ "10044"
				+ ".mp4";
		Uri filePathUri = Uri.parse(path);
		mCustomerVideoView.setVideoURI(filePathUri);
		mCustomerVideoView.requestFocus();
		// The prepared listener is set after setVideoURI, and onPrepared then installs the
		// buffering listener.
		mCustomerVideoView.setOnPreparedListener(this);
	}

	/**
	 * 初始化视图和控制器
	 */
	private void setupViews() {
		mediaController = new MediaController(this);
		mCustomerVideoView = (CustomerVideoView) findViewById(R.id.videoView);
		mCustomerVideoView.setMediaController(mediaController);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			int currentPosition, duration;

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				currentPosition = mCustomerVideoView.getCurrentPosition();
				duration = mCustomerVideoView.getDuration();
				// Position is converted to a percentage of duration, so 30000 ms of 120000 ms
				// gives 25. A duration of 0 throws ArithmeticException.
				int time = currentPosition * 100 / duration;
				SeekBar seekBar = new SeekBar(VideoPlayerActivity.this);
				seekBar.setProgress(time);
				seekBar.setSecondaryProgress(percent);
			}
		});
	}

	private void prepareVideo(String path) throws IOException{
		URL url = new URL(path);
		HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setConnectTimeout(3000);
		// A range starting at byte 0 with no end requests the whole resource.
		httpConnection.setRequestProperty("RANGE", "bytes=" + 0 + "-");
		InputStream is = httpConnection.getInputStream();
		int videoTotalSize = httpConnection.getContentLength();
		// getContentLength returns -1 when the length is unknown, and in that case nothing is
		// cached.
		if(videoTotalSize != -1){
			String cacheName = hashKeyForDisk(path);
			File cacheFile = new File(getDiskCacheDir(cacheName));
			if(!cacheFile.exists()){
				cacheFile.getParentFile().mkdirs();
				cacheFile.createNewFile();
			}

			if(cacheFile.getTotalSpace() != videoTotalSize){
				RandomAccessFile raf = new RandomAccessFile(cacheFile, "rws");
				// The file is sized to the full length first, then written from offset 0 in
				// 2048-byte chunks.
				raf.setLength(videoTotalSize);
				raf.seek(0);
				byte[] buf = new byte[2048];
				int videoCacheSize = 0;
				int size = -1;
				while((size = is.read(buf))!=-1){
					// A failed chunk write is only logged, and reading continues with the next
					// chunk.
					try {
						raf.write(buf, 0, size);
						videoCacheSize += size;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				is.close();
				raf.close();
			}
		}
	}

	private String getDiskCacheDir(String cacheName) {
		String cachePath;
		// The external cache is used when storage is mounted or not removable, and internal cache
		// otherwise.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()){
			cachePath = getExternalCacheDir().getPath();
		}else {
			cachePath = getCacheDir().getPath();

		}
		return cachePath + File.separator + cacheName;
	}

	private String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			// The MD5 digest becomes 32 hex characters. If MD5 is unavailable, the decimal
			// String.hashCode is used instead.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		}catch (NoSuchAlgorithmException e){
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<bytes.length; i++){
			// Masking with 0xFF maps a signed byte to 0..255, so -1 becomes "ff". A single digit
			// is zero-padded, so 10 becomes "0a".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if(hex.length() == 1){
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
