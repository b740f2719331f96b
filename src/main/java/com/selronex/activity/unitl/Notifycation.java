/*
 * Turns connection notifications from Interaction into a status-bar notification, a spoken prompt
 * and a device record update. The lazily created singleton registers its listener with Interaction
 * in the constructor. Each event is handed to NotifycationHandler, whose showCzNotify stores the
 * status in ApplicationCache and forwards it to ConnectSuHandler. Status 2 counts a successful
 * connection on ApplicationCache.ConDevice and saves it.
 */
package com.selronex.activity.unitl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.selronex.R;
import com.selronex.common.ApplicationCache;
import com.selronex.controller.Interaction;
import com.selronex.dao.EvaluateDeviceDAL;
import com.selronex.entity.NotifycationInfo;
import com.selronex.enums.OPERATION_TYPE;
import com.selronex.listener.INotifycationListener;
import com.selronex.unitl.player.IFlyTTS;
import com.selronex.unitl.player.IPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Notifycation
{
	private static Notifycation _notifycation;
	private NotificationManager mNotificationManager;
	private Context _Context;
	private IPlayer _player;

	public Notifycation()
	{
		_player = IFlyTTS.getInstance(ApplicationCache.Context);
		// An empty prompt is played once when the object is created.
		_player.doPlay(OPERATION_TYPE.NONE, "");
		_Context = ApplicationCache.Context;
		mNotificationManager = (NotificationManager) _Context.getSystemService(Context.NOTIFICATION_SERVICE);
		Interaction.getInstantiation().SetINotifycationListener(listener);
	}

	private INotifycationListener listener = new INotifycationListener()
	{

		@Override
		public void NotifycationEvent(NotifycationInfo arg)
		{
			Message msg = new Message();
			msg.obj = arg;
			// Handlers built with no arguments bind to the looper of the thread that constructs
			// this object, so events are handled there rather than on the reporting thread.
			NotifycationHandler.sendMessage(msg);
		}
	};

	private Handler NotifycationHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			NotifycationInfo mcon = (NotifycationInfo) msg.obj;
			showCzNotify(mcon);
		}
	};
	
	public static Notifycation GetInstance()
	{
		if (_notifycation == null)
			_notifycation = new Notifycation();
		return _notifycation;
	}

	public void showCzNotify(NotifycationInfo mcon)
	{
		ApplicationCache.ConStatus = mcon.ConnectStatus;
		Message msg = new Message();
		msg.what = mcon.ConnectStatus;
		ConnectSuHandler.sendMessage(msg);
		// Statuses 2, 3, 4, 6, 7, 8 and 9 post a notification; 5 and values outside 2 to 9 do not.
		if (1 < mcon.ConnectStatus && mcon.ConnectStatus < 10 && mcon.ConnectStatus != 5)
		{
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_Context);
			Intent intent = new Intent();
			PendingIntent pendingIntent = PendingIntent.getActivity(_Context, 0, intent, 0);
			mBuilder.setSmallIcon(R.drawable.ic_launcher).setTicker(mcon.Ticker).setContentTitle(mcon.Title)// 设置通知栏标题
			.setContentText(mcon.Content) // 设置通知栏显示内容
			.setContentIntent(pendingIntent);
			Notification mNotification = mBuilder.build();
			mNotification.icon = R.drawable.ic_launcher;
			mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
			mNotification.defaults = Notification.DEFAULT_VIBRATE;
			mNotification.tickerText = mcon.Ticker;
			mNotification.when = System.currentTimeMillis();
			// The fixed id 100 makes each notification replace the previous one.
			mNotificationManager.notify(100, mNotification);
		}
		// Each of statuses 2 to 4 and 6 to 9 also has its own spoken prompt; other values are
		// silent.
		if (mcon.ConnectStatus == 2)
		{
			_player.doPlay(OPERATION_TYPE.NONE, "设备连接成功");
		}
		else if (mcon.ConnectStatus == 3)
		{
			_player.doPlay(OPERATION_TYPE.NONE, "设备断开连接");
		}
		else if (mcon.ConnectStatus == 4)
		{
			_player.doPlay(OPERATION_TYPE.NONE, "设备连接失败");
		}
		else if (mcon.ConnectStatus == 6)
		{
			_player.doPlay(OPERATION_TYPE.NONE, "设备正在配对，请输入一二三四进行配对");
		}
		else if (mcon.ConnectStatus == 7)
		{
			_player.doPlay(OPERATION_TYPE.NONE, "设备占用，请检查设备是否正在使用");
		}
		else if (mcon.ConnectStatus == 8)
		{
			_player.doPlay(OPERATION_TYPE.NONE, "GPS定位成功");
		} else if (mcon.ConnectStatus == 9)
		{
			_player.doPlay(OPERATION_TYPE.NONE, "GPS正在定位");
		}
	}

	private SimpleDateFormat datedf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Handler ConnectSuHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 2)
			{
				// UT records when the last successful connection happened; UN counts them,
				// starting at "1" when unset, e.g. "4" becomes "5", and a non-numeric value makes
				// parseInt throw.
				ApplicationCache.ConDevice.UT = datedf.format(new Date());
				if (ApplicationCache.ConDevice.UN == null)
				{
					ApplicationCache.ConDevice.UN = "1";
				}
				else
				{
					ApplicationCache.ConDevice.UN = (Integer.parseInt(ApplicationCache.ConDevice.UN) + 1) + "";
				}

				// The updated device is persisted through EvaluateDeviceDAL.
				EvaluateDeviceDAL.getInstantiation(ApplicationCache.Context).doUpdate(ApplicationCache.ConDevice);
			}
		}
	};

}
