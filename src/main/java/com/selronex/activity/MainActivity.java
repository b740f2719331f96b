/*
 * Runs the app's main screen: a bottom tab bar that swaps four fragments into one container, and a
 * left sliding layer that holds the profile fragment. onCreate lays out the views, registers a
 * broadcast receiver, reacts to push extras or a token in the launch intent, starts data and
 * version update checks, and starts data collection on either a saved Bluetooth device or a GPS
 * device. The profile picture is decoded from Base64 stored in the "userInfo" preferences, both at
 * creation and on every resume. State is shared with other classes through static ApplicationCache
 * fields (ConDevice, TOKEN, SGUID) and the static isForeground flag.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selronex.R;
import com.selronex.activity.fragment.CoachFragment;
import com.selronex.activity.fragment.DiscoveryFragment;
import com.selronex.activity.fragment.DrivingExamFragment;
import com.selronex.activity.fragment.DrivingGroupFragment;
import com.selronex.activity.fragment.MineInfoFragment;
import com.selronex.activity.unitl.Notifycation;
import com.selronex.activity.unitl.SoftwareVersionUpdate;
import com.selronex.activity.view.CircleImageView;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ExamUpload;
import com.selronex.common.Parameter;
import com.selronex.controller.Interaction;
import com.selronex.dao.EvaluateDeviceDAL;
import com.selronex.entity.EvaluateDevice;
import com.selronex.unitl.Base64Unitl;
import com.selronex.unitl.UpdateUnitl;
import com.selronex.unitl.jpush.JPushUtil;
import com.umeng.socialize.UMShareAPI;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MineInfoListener so the profile fragment can pass in its Handler through Callback.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		 MineInfoFragment.MineInfoListener {

	/**
	 * Static so other classes can read it without an instance; it is true only between onResume
	 * and onPause.
	 */
	public static boolean isForeground = false;
	private LinearLayout lin_more_menu;
	private SharedPreferences sp;
	private TextView tv_coach;
	private TextView tv_driving_exam_group;
	private TextView tv_discovery;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	private RelativeLayout topTitleLayout;
	private TextView titleTV;
	private CircleImageView imageview_homepage_profile;
	private SlidingLayer mSlidingLayer; 
	private TextView Tv_Test;
	
	private View img_background;
	private TextView tv_driving_exam;
	private SoftwareVersionUpdate update;
	
	/**
	 * Set only by Callback; onClick sends through it, so Callback must have run before the
	 * more-menu is tapped.
	 */
	private Handler mHandler;

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		/** JPush */
		JPushInterface.init(getApplicationContext());
		// Registered before any other setup and unregistered in onDestroy.
		registerMessageReceiver();
		
		/** 初始化界面 */
		initView();
		// Must run after initView, because initBottomTextview reads the tab TextViews that
		// initView assigns.
		initMainButtom();
		// 加入Activity列表
		AppApplication.getInstance().addActivity(this);
		// Reads the launch intent; a DataUpdate push here calls UpdateData(true), while the call
		// just below always passes false.
		receieveMessage();
		// 更新数据
		UpdateUnitl.GetInstance().UpdateData(false);
		// 版本更新
		update=new SoftwareVersionUpdate(this);
		update.checkUpdateInfo();
		
		// 初始化通知
		Notifycation.GetInstance();
		
		//初始化采集器
		String baddrss = Parameter.GetInstance().getValue("BluetoothAddress", "");
		// An empty default means no saved address, which leads to the GPS branch. If an address is
		// saved but no device row matches it, ConDevice stays null and no collection starts.
		if (!"".equals(baddrss))
		{
			ApplicationCache.ConDevice =  EvaluateDeviceDAL.getInstantiation(this).queryEvaluateDeviceByAddress(baddrss);
			if (ApplicationCache.ConDevice != null)
			{
				Interaction.getInstantiation().StartCollect(ApplicationCache.ConDevice);
			}
		}
		else
		{
			// A fresh device marked with DT "GPS" stands for collection without a paired Bluetooth
			// device.
			ApplicationCache.ConDevice = new EvaluateDevice();
			ApplicationCache.ConDevice.DT="GPS";
			Interaction.getInstantiation().StartCollect(ApplicationCache.ConDevice);
		}
		
		// Needs mSlidingLayer, which initView assigns.
		initState();
		
		// 上传考试数据
		ExamUpload.getInstantiation().checkAndUpload();
		
	}
	
	/**
	 * Checks the branches in order: a SoftwareUpdate tag, then a DataUpdate tag, and only if
	 * neither matches, a Token extra.
	 */
	private void receieveMessage()
	{
		Intent intent = getIntent();
		if (intent.getStringExtra("JPushTag")!=null&&"SoftwareUpdate".equals(intent.getStringExtra("JPushTag")))
		{
			Bundle bundle = getIntent().getExtras();
			update=new SoftwareVersionUpdate(this);
			try {
				// The push extra must be a JSON object with version, reldate, fsize, upinfo and
				// url fields.
				JSONObject versionJson = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				String softwareversion = versionJson.getString("version");
				// The size is divided by 1024 and cut to two decimals. For example, fsize 5300
				// gives 5.1757…, then ×100 = 517.57, cast to 517, then /100.0 = 5.17, shown as
				// "5.17M". The literal "rn" in upinfo becomes a real newline.
				String discription = "版 本   号 ：" + softwareversion + "\n发布时间："
						+ versionJson.getString("reldate") + "\n文件大小："
						+ (int) ((versionJson.getInt("fsize") / 1024.0) * 100) / 100.0 + "M\n" + "更新内容：\n"
						+ versionJson.getString("upinfo").replace("rn", "\n") + "\n";
				update.showNoticeDialog(versionJson.getString("url"), discription);
			} catch (JSONException e) {
				// If any field is missing or malformed, no dialog is shown.
				e.printStackTrace();
			}
		}
		else if(intent.getStringExtra("JPushTag")!=null&&"DataUpdate".equals(intent.getStringExtra("JPushTag")))
			UpdateUnitl.GetInstance().UpdateData(true);
		else if(intent.getStringExtra("Token")!=null){
			ApplicationCache.TOKEN=intent.getStringExtra("Token");
		}
	}
	
 
	
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 places this receiver early among ordered-broadcast receivers for the
		// action.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on MESSAGE_RECEIVED_ACTION; extras are appended only when
			// JPushUtil.isEmpty reports them non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!JPushUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
			}
		}
	}
	/**
	 * 初始化主界面控件
	 * */
	private void initView() {
		/**
		 * 左侧弹出菜单
		 */
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
		mSlidingLayer.setOnInteractListener(mOnInteractListener);
		mSlidingLayer.setOnScrollListener(mOnScrollListener);
	 
		// 界面布局
		titleTV = (TextView) findViewById(R.id.Title_TextView);
		Tv_Test = (TextView)findViewById(R.id.Tv_Test);
		Tv_Test.setOnClickListener(this);
		tv_driving_exam = (TextView) findViewById(R.id.tv_driving_exam);
		tv_driving_exam.setOnClickListener(this);
		tv_coach = (TextView) findViewById(R.id.tv_coach);
		tv_coach.setOnClickListener(this);
		tv_driving_exam_group = (TextView) findViewById(R.id.tv_driving_exam_group);
		tv_driving_exam_group.setOnClickListener(this);
		tv_discovery = (TextView) findViewById(R.id.tv_discovery);
		tv_discovery.setOnClickListener(this);
		imageview_homepage_profile = (CircleImageView) findViewById(R.id.imageview_homepage_profile);
		topTitleLayout = (RelativeLayout) findViewById(R.id.top_title_layout);
		lin_more_menu = (LinearLayout) findViewById(R.id.lin_more_menu);
		lin_more_menu.setOnClickListener(this);
		img_background = findViewById(R.id.img_background);
		img_background.setOnClickListener(this);
		// 关闭菜单时 背景图片不可见
		img_background.setVisibility(View.GONE);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// With no stored SiteId, it falls back to a fixed site id.
		ApplicationCache.SGUID = sp.getString("SiteId", "5acac3ea-bd6f-4018-b91d-cfc47df9909f");
		/**
		 * 侧面人物头像
		 */
		String userId = sp.getString("UGUID", "");
		String userPSW = sp.getString("Password", "");
		String userPhone = sp.getString("userPhoneNum", "");
		// The picture is loaded only when all three credentials are stored; otherwise the view
		// keeps its layout image.
		if (!userId.equals("") && !userPSW.equals("") && !userPhone.equals("")) {
			String headImageByteString = sp.getString("headImageByte", "");
			if (!"".equals(headImageByteString)&&headImageByteString!=null) {
				try {
					// Turns PLUS_MARK back into "+" before Base64 decoding; if the bytes are not a
					// valid image, the default profile icon is shown.
					byte[] headImageByte = Base64Unitl.decode(headImageByteString.replace(EditUserInfoActivity.PLUS_MARK, "+"));
					Bitmap bitmap = BitmapFactory.decodeByteArray(headImageByte,
							0, headImageByte.length);
					if(bitmap!=null)
						imageview_homepage_profile.setImageBitmap(bitmap);
					else
						imageview_homepage_profile.setImageResource(R.drawable.icon_profile);
				} catch (UnsupportedEncodingException e1) {
					// On an encoding failure the view is left unchanged.
					e1.printStackTrace();
				}	
			}
			else
				imageview_homepage_profile.setImageResource(R.drawable.icon_profile);
		}
		
		try {
			FragmentManager fm = getSupportFragmentManager();
			// 开启Fragment事务
			FragmentTransaction mft = fm.beginTransaction();
			MineInfoFragment newFragment = new MineInfoFragment();
			// The profile fragment goes into map_container, a different container from
			// main_fragment, which the tabs use.
			mft.replace(R.id.map_container, newFragment);
			// 提交修改
			mft.commit();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化底部
	 * */
	private void initMainButtom() {
		changeFragment(new DrivingExamFragment());
		initBottomTextview(tv_driving_exam);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	     
		// Forwards every activity result to UMShareAPI after the base handling.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClick(View v) {
		// Opens the layer and sends the string "OpenMinePage" as the message object to the handler
		// from Callback.
		if (v == lin_more_menu) {
			/** 打开左侧头像页面 */
			mSlidingLayer.openLayer(true);
			Message msg=new Message();
			msg.obj="OpenMinePage";
			mHandler.sendMessage(msg);
		} else if (v == tv_driving_exam) {
			// Each tap creates a new fragment instance, so the previous tab's fragment is
			// replaced, not reused; the title bar is shown and its text set for that tab.
			changeFragment(new DrivingExamFragment());
			topTitleLayout.setVisibility(View.VISIBLE);
			initBottomTextview(tv_driving_exam);
			titleTV.setText("驾培通");
		} else if (v == tv_coach) {
			changeFragment(new CoachFragment());
			topTitleLayout.setVisibility(View.VISIBLE);
			titleTV.setText("教练");
			initBottomTextview(tv_coach);
		} else if (v == tv_driving_exam_group) {
			changeFragment(new DrivingGroupFragment());
			topTitleLayout.setVisibility(View.VISIBLE);
			titleTV.setText("驾考圈");
			initBottomTextview(tv_driving_exam_group);
		} else if (v == tv_discovery) {
			changeFragment(new DiscoveryFragment());
			topTitleLayout.setVisibility(View.VISIBLE);
			titleTV.setText("发现");
			initBottomTextview(tv_discovery);
		} else if (v == img_background) {
			// Tapping the dimmed background closes the layer.
			mSlidingLayer.closeLayer(true);
		}
	}

	/**
	 * Uses replace with the tag "fragment", so the container holds only the latest tab fragment;
	 * the transaction is not added to the back stack.
	 */
	private void changeFragment(Fragment targetFragment)  {   
	    getSupportFragmentManager()   
	            .beginTransaction()   
	            .replace(R.id.main_fragment, targetFragment, "fragment")   
	            .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)   
	            .commit();  
	} 

	/**
	 * Clears all four tabs before selecting one, so exactly one tab shows as selected.
	 */
	private void initBottomTextview(TextView tv_checked) {
		tv_driving_exam.setSelected(false);
		tv_coach.setSelected(false);
		tv_driving_exam_group.setSelected(false);
		tv_discovery.setSelected(false);
		tv_checked.setSelected(true);
	}

	/**
	 * 初始化侧滑菜单状态
	 */
	private void initState() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
		Drawable d = getResources().getDrawable(R.drawable.container_rocket_left);

		mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_LEFT);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		mSlidingLayer.setLayoutParams(rlp);

		// All three layer options come from the default preferences and are off unless set to
		// true.
		setupShadow(prefs.getBoolean("layer_has_shadow", false));

		setupLayerOffset(prefs.getBoolean("layer_has_offset", false));

		setupPreviewMode(prefs.getBoolean("preview_mode_enabled", false));
	}
	/***
	 * 菜单、真实背景切换效果。菜单滑动时的透明度效果。
	 */
	private SlidingLayer.OnScrollListener mOnScrollListener = new SlidingLayer.OnScrollListener() {
		@Override
		public void onScroll(int absoluteScroll) {
			// Integer division: a scroll of 600 gives 600/10 + 50 = 110, and a scroll of 0 gives
			// 50.
			img_background.getBackground().setAlpha(absoluteScroll / 10 + 50);
		}
	};

	private SlidingLayer.OnInteractListener mOnInteractListener = new SlidingLayer.OnInteractListener() {
		@Override
		public void onOpen() {
			// The background is visible only while the layer is open, matching the GONE set in
			// initView.
			img_background.setVisibility(View.VISIBLE);
		}

		@Override
		public void onShowPreview() {}

		@Override
		public void onClose() {
			img_background.setVisibility(View.GONE);
		}

		@Override
		public void onOpened() {
		}

		@Override
		public void onPreviewShowed() {
		}

		@Override
		public void onClosed() {
		}
	};
	private void setupShadow(boolean hasShadow) {
		if (hasShadow == true) {
			mSlidingLayer.setShadowSizeRes(R.dimen.shadow_size);
			mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);
		} else {
			// Turning the shadow off needs both a zero size and a null drawable.
			mSlidingLayer.setShadowSize(0);
			mSlidingLayer.setShadowDrawable(null);
		}
	}

	private void setupLayerOffset(boolean hasOffset) {

		// An offset of 0 is used when the option is off.
		int offsetDistance = 0;
		if (hasOffset == true) {
			offsetDistance = getResources().getDimensionPixelOffset(R.dimen.offset_distance);
		}

		mSlidingLayer.setOffsetDistance(offsetDistance);
	}

	private void setupPreviewMode(boolean enabled) {
		// When preview is off, -1 is passed instead of a dimension.
		int previewOffset = -1;
		if (enabled == true) {
			previewOffset = getResources().getDimensionPixelOffset(R.dimen.preview_offset_distance);
		}
		mSlidingLayer.setPreviewOffsetDistance(previewOffset);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	       // Any menu item closes the activity.
	       finish();
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open layer; otherwise two presses within 2000 ms exit the app.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (mSlidingLayer.isOpened()==true) {
				mSlidingLayer.closeLayer(true);
			}
			else {
				
				// A press 2500 ms after the last hint shows the hint again and resets the timer; a
				// press 1500 ms after it exits.
				if ((System.currentTimeMillis() - mExitTime) > 2000){
					Toast toast = Toast.makeText(MainActivity.this,
							"再按一次退出程序", Toast.LENGTH_SHORT);
					toast.show();
					mExitTime = System.currentTimeMillis();
				} else {
					// Closes the activities AppApplication tracks, then does the normal back
					// handling.
					AppApplication.getInstance().exit();
					super.onBackPressed();
				}
				
			}
			// The back key is always consumed here, whichever branch ran.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns false only when all three values are empty, so any one non-empty value counts as
	 * logged in.
	 */
	private boolean isLogin() {
		if ("".equals(sp.getString("UGUID", ""))
				&& "".equals(sp.getString("Password", ""))
				&& "".equals(sp.getString("userPhoneNum", ""))) {
			return false;
		} else {
			return true;
		}
	}
 
	
	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		// Re-reads the preferences on every resume, so a profile picture changed elsewhere shows
		// on return.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		if (isLogin()) {
			String headImageByteString = sp.getString("headImageByte", "");
 
			// Uses the same PLUS_MARK restore and decode as initView, but gated by isLogin instead
			// of requiring all three credentials.
			if (!"".equals(headImageByteString)&&headImageByteString!=null) {
				try {
					byte[] headImageByte = Base64Unitl.decode(headImageByteString.replace(EditUserInfoActivity.PLUS_MARK, "+"));
					Bitmap bitmap = BitmapFactory.decodeByteArray(headImageByte,
							0, headImageByte.length);
					if(bitmap!=null)
						imageview_homepage_profile.setImageBitmap(bitmap);
					else
						imageview_homepage_profile.setImageResource(R.drawable.icon_profile);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} else {
				imageview_homepage_profile
						.setImageResource(R.drawable.icon_profile);
			}
 
		}

		
		// Pairs with JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the receiver registration in onCreate; collection is stopped before the base
		// teardown.
		unregisterReceiver(mMessageReceiver); 
		Interaction.getInstantiation().StopCollect();
		super.onDestroy();
	}
	
	@Override
	public void Callback(Handler handler) {
		// Stores the profile fragment's handler for the more-menu message in onClick.
		mHandler=handler;
		
	}


}
