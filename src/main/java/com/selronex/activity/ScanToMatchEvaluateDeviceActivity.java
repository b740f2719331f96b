/*
 * Shows the back camera preview and decodes QR codes from its frames. The camera opens when the
 * surface is created, or in onResume if the surface already exists, and closes on pause or when
 * the surface is destroyed. A HandlerThread lives from onResume to onPause and receives at most
 * one frame at a time. The first decoded text sets mFound, which stops further frames and any
 * reopening, and returnResult runs on the UI thread to pass the text back. When the camera only
 * offers plain auto focus, a main-thread task triggers focusing again every two seconds.
 */
package com.selronex.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;
import com.selronex.dao.EvaluateDeviceDAL;
import com.selronex.entity.EvaluateDevice;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描评分设备上的二维码（设备信息JSON）。
 * 相机预览帧交给后台线程用zxing识别，识别到后返回RESULT_OK：
 * "deviceCode" 为二维码文本，"hasDevice" 为设备列表此后是否有设备。
 */
@SuppressWarnings("deprecation")
public class ScanToMatchEvaluateDeviceActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	static final String PAGE_TITLE = "扫描设备二维码";
	/** 对焦模式为自动对焦时，每隔多久重新对焦（毫秒） */
	private static final long AUTO_FOCUS_INTERVAL = 2000;

	private LinearLayout layout_back;
	private TextView tv_page_title;
	private SurfaceView mSurfaceView;
	/**
	 * Lets onResume reopen the camera when the surface survived a pause.
	 */
	private boolean mHasSurface = false;

	private Camera mCamera;
	/**
	 * The preview size actually applied, read back after setParameters; each frame is decoded with
	 * it.
	 */
	private int mPreviewWidth, mPreviewHeight;
	/**
	 * True only when the camera lacks continuous-picture focus but supports auto focus.
	 */
	private boolean mNeedAutoFocus = false;

	/** 识别线程 */
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	/**
	 * Written both on the main thread, which opened the camera and gets its frames, and on the
	 * decode thread, hence volatile; while true, new frames are dropped.
	 */
	private volatile boolean mDecoding = false;
	/**
	 * Once set, scanning ends for good and openCamera refuses to reopen.
	 */
	private volatile boolean mFound = false;
	private final MultiFormatReader mReader = new MultiFormatReader();

	private Handler mFocusHandler = new Handler();
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_to_match_device);
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);

		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(PAGE_TITLE);
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_scan_preview);
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 只识别二维码
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		// Byte content in the codes is decoded as UTF-8.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		mReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread is started each time, because onPause quits the previous one.
		mDecodeThread = new HandlerThread("QRDecode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
		// If the surface is not ready yet, surfaceCreated opens the camera later.
		if (mHasSurface) {
			openCamera(mSurfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// The camera is closed before the thread quits so no more frames are posted;
		// onPreviewFrame drops frames once mDecodeHandler is null.
		closeCamera();
		if (mDecodeThread != null) {
			mDecodeThread.quit();
			mDecodeThread = null;
		}
		mDecodeHandler = null;
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == layout_back) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		closeCamera();
	}

	/** 打开后置摄像头并开始预览 */
	private void openCamera(SurfaceHolder holder) {
		// Returns if the camera is already open, or if a code was found and the page is finishing.
		if (mCamera != null || mFound) {
			return;
		}
		try {
			int cameraId = findBackCamera();
			if (cameraId < 0) {
				Toast.makeText(this, "没有可用的摄像头", Toast.LENGTH_LONG).show();
				return;
			}
			mCamera = Camera.open(cameraId);
			Camera.Parameters parameters = mCamera.getParameters();
			Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
			}
			List<String> focusModes = parameters.getSupportedFocusModes();
			mNeedAutoFocus = false;
			// Continuous-picture focus refocuses by itself; plain auto focus needs autoFocusTask
			// to call autoFocus repeatedly.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				mNeedAutoFocus = true;
			}
			mCamera.setParameters(parameters);
			Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
			mPreviewWidth = previewSize.width;
			mPreviewHeight = previewSize.height;
			mCamera.setDisplayOrientation(getDisplayOrientation(cameraId));
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
			if (mNeedAutoFocus) {
				mFocusHandler.post(autoFocusTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a partly opened camera so a later attempt can open it again.
			closeCamera();
			Toast.makeText(this, "无法打开摄像头，请检查相机权限", Toast.LENGTH_LONG).show();
		}
	}

	private void closeCamera() {
		mFocusHandler.removeCallbacks(autoFocusTask);
		if (mCamera != null) {
			try {
				// The callback is cleared first so no frame arrives while the preview stops;
				// release and nulling happen even if stopping throws.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCamera.release();
			mCamera = null;
		}
	}

	private int findBackCamera() {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		// 没有后置摄像头时用第一个
		return count > 0 ? 0 : -1;
	}

	/** 预览画面随屏幕方向转正 */
	private int getDisplayOrientation(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera example: orientation 270 at rotation 0 gives 360 - 270 = 90,
			// compensating for the mirrored preview.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		// Back camera example: orientation 90 gives 90 at rotation 0 and 0 at rotation 90.
		return (info.orientation - degrees + 360) % 360;
	}

	/** 选面积最接近1280x720的预览尺寸，够识别又不至于太慢 */
	private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		// The target is 921600 pixels. Given 1920x1080 (off by 1152000) and 960x540 (off by
		// 403200), it picks 960x540. When two sizes are equally far off, the earlier one wins
		// because the test is strict.
		int target = 1280 * 720;
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			if (best == null || Math.abs(size.width * size.height - target) < Math.abs(best.width * best.height - target)) {
				best = size;
			}
		}
		return best;
	}

	private Runnable autoFocusTask = new Runnable() {
		@Override
		public void run() {
			if (mCamera != null) {
				try {
					mCamera.autoFocus(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reposts itself every AUTO_FOCUS_INTERVAL while the camera is open; closeCamera
				// removes it.
				mFocusHandler.postDelayed(this, AUTO_FOCUS_INTERVAL);
			}
		}
	};

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// 上一帧还在识别时丢弃本帧
		final Handler decodeHandler = mDecodeHandler;
		// decodeHandler is a local copy because onPause may null the field meanwhile.
		if (mFound || mDecoding || decodeHandler == null || data == null) {
			return;
		}
		// Set before posting, so following frames are dropped until this decode finishes.
		mDecoding = true;
		// The size is captured now so this frame is decoded with the size it was taken at.
		final int width = mPreviewWidth;
		final int height = mPreviewHeight;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mDecoding = false;
				// mFound is checked and set here before posting, so this thread passes only one
				// result to returnResult.
				if (text != null && !mFound) {
					mFound = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							returnResult(text);
						}
					});
				}
			}
		});
	}

	/**
	 * 识别一帧NV21预览数据（只用其亮度平面），二维码不分方向，无需旋转
	 *
	 * @return 二维码文本，没有识别到时为null
	 */
	String decode(byte[] data, int width, int height) {
		// The luminance plane is the first width*height bytes of an NV21 frame, e.g. 921600 for
		// 1280x720; shorter data is skipped.
		if (width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			// decodeWithState reuses the hints set in onCreate, and reset in finally clears reader
			// state after every attempt, found or not.
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}

	/** 返回扫描结果给评分设备界面 */
	private void returnResult(String deviceCode) {
		// The camera is closed first so no more frames are delivered while finishing.
		closeCamera();
		Intent data = new Intent();
		data.putExtra("deviceCode", deviceCode);
		data.putExtra("hasDevice", hasDevice(deviceCode));
		setResult(RESULT_OK, data);
		finish();
	}

	/** 扫到的是评分设备（有设备名），或本机已存有设备时，设备列表不为空 */
	private boolean hasDevice(String deviceCode) {
		try {
			EvaluateDevice device = new Gson().fromJson(deviceCode, EvaluateDevice.class);
			// Text that parses to an EvaluateDevice with a DN counts; anything else, including
			// non-JSON, falls through to the stored devices.
			if (device != null && device.DN != null) {
				return true;
			}
		} catch (Exception e) {
			// 不是设备信息
		}
		return !EvaluateDeviceDAL.getInstantiation(this).queryAllEvaluateDevice().isEmpty();
	}
}
