/*
 * Shows a live vehicle dashboard: lamp, door, belt, horn and brake icons, a gear digit, a
 * three-digit speed, an engine-speed gauge and a GPS heading. While the screen is resumed it is
 * registered with the shared Interaction signal source, and each RTSignalEvent is wrapped in a
 * Message so that handleMessage redraws every view on the Handler's thread. Each icon's visibility
 * is its signal XORed with a per-signal reversal flag that the IPCSignalDAL helper created in
 * onCreate reads. Tapping the root layout closes the screen.
 */
package com.selronex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.activity.view.DashboardView;
import com.selronex.controller.Interaction;
import com.selronex.dao.IPCSignalDAL;
import com.selronex.entity.signal.StatusReversal;
import com.selronex.enums.SINGAL_TYPE;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.ISignalEventListener;

import java.math.BigDecimal;

/** 实时仪表盘 */
public class RealTimeStatusActivity extends Activity implements
		OnClickListener, ISignalEventListener {
	/**
	 * Root layout; tapping it closes the activity in onClick.
	 */
	private LinearLayout RealTimeStatus_LL;

	/**
	 * Source of the per-signal reversal flags read on every redraw; assigned in onCreate, so a
	 * failure there leaves it unset.
	 */
	private IPCSignalDAL _Helper;

	/** 左转向灯 */
	private ImageView pbLeftLight;
	/** 近光灯 */
	private ImageView pbHeadLight;
	/** 远光灯 */
	private ImageView pbFarHeadLight;
	/** 雾灯 */
	private ImageView pbFogLight;
	/** 小灯 */
	private ImageView pbWidthLight;
	/** 右转向灯 */
	private ImageView pbRightLight;
	/** 车门 */
	private ImageView pbDoorOpen;
	/** 安全带 */
	private ImageView pbSafeBeltOpen;
	/** 喇叭 */
	private ImageView pbSpeaker;
	/** 手刹 */
	private ImageView pbHandBrake;
	/** 脚刹 */
	private ImageView pbFootBrake;

	/** 档位 */
	private ImageView lbGear;
	/** 速度1 */
	private ImageView lbSpeed_1;
	/** 速度2 */
	private ImageView lbSpeed_2;
	/** 速度3 */
	private ImageView lbSpeed_3;
	/** 转数 */
	private DashboardView lbEngineSpeed;
	/** 方向 */
	private TextView GpsDirection;

	/**
	 * Must run after setContentView, because every findViewById here looks in the inflated
	 * real_time_tatus_activity layout.
	 */
	public void setupView() {
		RealTimeStatus_LL = (LinearLayout) findViewById(R.id.RealTimeStatus_LL);
		RealTimeStatus_LL.setOnClickListener(this);
		pbLeftLight = (ImageView) findViewById(R.id.pbLeftLight);
		pbHeadLight = (ImageView) findViewById(R.id.pbHeadLight);
		pbFarHeadLight = (ImageView) findViewById(R.id.pbFarHeadLight);
		pbFogLight = (ImageView) findViewById(R.id.pbFogLight);
		pbWidthLight = (ImageView) findViewById(R.id.pbWidthLight);
		pbRightLight = (ImageView) findViewById(R.id.pbRightLight);
		pbDoorOpen = (ImageView) findViewById(R.id.pbDoorOpen);
		pbSafeBeltOpen = (ImageView) findViewById(R.id.pbSafeBeltOpen);
		pbSpeaker = (ImageView) findViewById(R.id.pbSpeaker);
		pbHandBrake = (ImageView) findViewById(R.id.pbHandBrake);
		pbFootBrake = (ImageView) findViewById(R.id.pbFootBrake);
		lbEngineSpeed = (DashboardView) findViewById(R.id.dashboardView);
		lbGear = (ImageView) findViewById(R.id.lbGear);
		lbSpeed_1 = (ImageView) findViewById(R.id.lbSpeed_1);
		lbSpeed_2 = (ImageView) findViewById(R.id.lbSpeed_2);
		lbSpeed_3 = (ImageView) findViewById(R.id.lbSpeed_3);
		GpsDirection = (TextView) findViewById(R.id.GpsDirection);
	}

	@Override
	protected void onResume() {
		// Registers only while resumed, so signal events stop arriving once onPause unregisters.
		Interaction.getInstantiation().addSignalEvent(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Interaction.getInstantiation().removeSignalEvent(this);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is caught and logged under the tag "USB" with one line per
		// stack frame, and the activity stays open.
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, which is why this comes
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.real_time_tatus_activity);
			setupView();
			// 创建一个IPCSignal帮助类
			_Helper = IPCSignalDAL.getSingleton(this);
		} catch (Exception ex) {
			Log.d("USB", ex.getMessage());
			for (StackTraceElement item : ex.getStackTrace()) {
				Log.d("USB", "at " + item);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == RealTimeStatus_LL) {
			finish();
		}

	}

	/**
	 * 设置档位显示
	 * 
	 * @param value
	 *            值
	 */
	private void setLbGearValue(int value) {
		// Values 0 to 9 pick a digit image; anything else falls through to num_r.
		lbGear.setImageResource(getDrawableID(value));
	}

	private int getDrawableID(int num) {
		// num_r is the fallback for every value outside 0 to 9, including the 82 that
		// handleMessage passes when the gear is -1.
		int id = R.drawable.num_r;
		switch (num) {
		case 0:
			id = R.drawable.num_0;
			break;
		case 1:
			id = R.drawable.num_1;
			break;
		case 2:
			id = R.drawable.num_2;
			break;
		case 3:
			id = R.drawable.num_3;
			break;
		case 4:
			id = R.drawable.num_4;
			break;
		case 5:
			id = R.drawable.num_5;
			break;
		case 6:
			id = R.drawable.num_6;
			break;
		case 7:
			id = R.drawable.num_7;
			break;
		case 8:
			id = R.drawable.num_8;
			break;
		case 9:
			id = R.drawable.num_9;
			break;
		default:
			break;
		}
		return id;
	}

	/**
	 * 设置速度显示
	 * 
	 * @param value
	 *            值
	 */
	private void setLbSpeed(int value) {
		// Only 0 to 999 fits the three digit images; anything else shows num_e, num_r, num_r
		// instead.
		if (999 >= value && value >= 0) {
			// Splits the value into digits, e.g. 128 gives units 8, tens (128/10)%10 = 2 and
			// hundreds 128/100 = 1; values under 100 show a leading num_0.
			int unit = value % 10;
			lbSpeed_3.setImageResource(getDrawableID(unit));
			int tens = (value / 10) % 10;
			lbSpeed_2.setImageResource(getDrawableID(tens));
			int hundreds = value / 100;
			lbSpeed_1.setImageResource(getDrawableID(hundreds));
		} else {
			lbSpeed_1.setImageResource(R.drawable.num_e);
			lbSpeed_2.setImageResource(R.drawable.num_r);
			lbSpeed_3.setImageResource(R.drawable.num_r);
		}
	}

	// 对应的信号接收委托
	private Handler RTSingalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 is the only code RTSignalEvent posts, and obj then always holds a
			// SignalEventArgs.
			if (msg.what == 1) {
				SignalEventArgs e = (SignalEventArgs) msg.obj;

				// One StatusReversal is handed to every GetIPCSignal call below, and each
				// visibility reads its IsTrue right after the call. With TurnLeft true and IsTrue
				// true, true ^ true is false, so the icon is hidden; with IsTrue false the raw
				// signal shows through.
				StatusReversal isReversal = new StatusReversal(false);
				_Helper.GetIPCSignal(SINGAL_TYPE.TURN_LEFT, isReversal);
				pbLeftLight
						.setVisibility((e.RTSingal.TurnLeft ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				_Helper.GetIPCSignal(SINGAL_TYPE.NEAR_LIGHT, isReversal);
				pbHeadLight
						.setVisibility((e.RTSingal.NearLight ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				_Helper.GetIPCSignal(SINGAL_TYPE.HIGH_BEAM, isReversal);
				pbFarHeadLight
						.setVisibility((e.RTSingal.HighBeam ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				_Helper.GetIPCSignal(SINGAL_TYPE.FOGLAMP, isReversal);
				pbFogLight
						.setVisibility((e.RTSingal.FogLamps ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				_Helper.GetIPCSignal(SINGAL_TYPE.WIDTH_LIGHT, isReversal);
				pbWidthLight
						.setVisibility((e.RTSingal.WidthLight ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				_Helper.GetIPCSignal(SINGAL_TYPE.TURN_RIGHT, isReversal);
				pbRightLight
						.setVisibility((e.RTSingal.TurnRight ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				_Helper.GetIPCSignal(SINGAL_TYPE.DOOR_CLOSE, isReversal);
				pbDoorOpen
						.setVisibility((e.RTSingal.DoorClosed ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				_Helper.GetIPCSignal(SINGAL_TYPE.SEAT_BELT, isReversal);
				pbSafeBeltOpen
						.setVisibility((e.RTSingal.SeatBelt ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				_Helper.GetIPCSignal(SINGAL_TYPE.SPEAKER, isReversal);
				pbSpeaker
						.setVisibility((e.RTSingal.Speaker ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				_Helper.GetIPCSignal(SINGAL_TYPE.HANDBRAKE, isReversal);
				pbHandBrake
						.setVisibility((e.RTSingal.Handbrake ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				_Helper.GetIPCSignal(SINGAL_TYPE.BRAKE_PEDAL, isReversal);
				pbFootBrake
						.setVisibility((e.RTSingal.BrakePedal ^ isReversal.IsTrue) ? View.VISIBLE
								: View.INVISIBLE);

				// Gear -1 becomes 82, which matches no digit case and so shows num_r.
				setLbGearValue((e.RTSingal.Gears == -1 ? 82 : e.RTSingal.Gears));
				setLbSpeed(e.RTSingal.Speed);
				lbEngineSpeed.setValue(e.RTSingal.EngineSpeed);
				// Rounds the heading half-up to two decimals before display, e.g. 45.678 becomes
				// 45.68.
				double f = e.RTSingal.GpsDirection;
				BigDecimal b = new BigDecimal(f);
				double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				GpsDirection.setText(String.valueOf(f1));
			}
		}
	};

	@Override
	public void RTSignalEvent(SignalEventArgs e) {
		// Null events are dropped. Posting a Message puts the view updates on the Handler's
		// looper, the thread that built this activity, whatever thread raises the event.
		if (e != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = e;
			RTSingalHandler.sendMessage(msg);
		}
	}
}
