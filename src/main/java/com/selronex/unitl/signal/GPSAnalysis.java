/*
 * Turns Android location fixes into RealtimeSignal readings of type GPS and posts each to the
 * Handler given at construction, as a message with what 1 carrying a SignalEventArgs. run() gets
 * the GPSManager and starts its updates once. The listener then ignores fixes until startAnalysis
 * is called and again after stopAnalysis. Mileage adds up across fixes through _PSignal and
 * _PreTime, which only the listener and startAnalysis change.
 */
package com.selronex.unitl.signal;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.selronex.activity.unitl.GPSManager;
import com.selronex.common.ApplicationCache;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.enums.EQUIPMENT_MODE;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.ISignalAnalysis;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class GPSAnalysis implements ISignalAnalysis{

	private volatile double Latitude;
	private volatile double Longitude;
	private volatile double GpsDirection;
	private volatile boolean GpsState;
	private GPSManager gpsManager;
	private volatile long GpsTime;
	private RealtimeSignal _Signal=null;
	/**
	 * Last posted reading; it is set in the same callback as _PreTime, so it is non-null whenever
	 * _PreTime is not 0.
	 */
	private RealtimeSignal _PSignal=null;
	private long _PreTime=0;//上一次取得P值的时间
	private boolean isStart = false;
	private Handler ReaderHandler;
	public GPSAnalysis(Handler handler) {
		this.ReaderHandler = handler;
	}
	@Override
	public void setInputStream(InputStream inStream) {
	}
	@Override
	public void setOutputStream(OutputStream outStream) {
	}
	@Override
	public void startAnalysis() {
		isStart=true;
		// A restart counts distance from now, not across the pause
		if(_PreTime!=0) _PreTime=System.currentTimeMillis();
	}
	@Override
	public void stopAnalysis() {
		isStart=false;
	}
	@Override
	public void run() {
		if(this.gpsManager == null){
        	this.gpsManager = GPSManager.getInstance(ApplicationCache.Context, gpsListener);
        	gpsManager.startUpdate();
		}
	}
	private GPSManager.GPSManagerListener gpsListener = new GPSManager.GPSManagerListener() {
		@Override
		public void onLocationUpdate(Location location) {
			if(isStart&&location!=null) {
				Latitude=location.getLatitude();
				Longitude=location.getLongitude();
				GpsDirection=location.getBearing();
				GpsTime=location.getTime();
				GpsState=true;
				_Signal=new RealtimeSignal();
				_Signal.Latitude=Latitude;
				_Signal.Longitude=Longitude;
				_Signal.GpsDirection=GpsDirection;
				_Signal.AngleNow=GpsDirection;
				_Signal.GpsState=GpsState;
				_Signal.GpsDate=new Date(GpsTime);
				// getSpeed is in metres per second, so multiplying by 3.6 gives km/h, rounded,
				// e.g. 12.5 m/s becomes 45.
				_Signal.Speed = Math.round(((location.getSpeed()) * 3.6f));
				// The first fix only stamps _PreTime and leaves Mileage unset.
				if(_PreTime!=0) {
					long TimeCh=Math.abs(_PreTime-System.currentTimeMillis());
					// Speed in km/h times elapsed ms over 36 is distance in hundredths of a metre:
					// 36 km/h for 1000 ms adds 36*1000/36 = 1000, that is 10 m.
					_Signal.Mileage=_Signal.Speed>0?_PSignal.Mileage+(_Signal.Speed*TimeCh)/36L:_PSignal.Mileage;
				}
				_PreTime=System.currentTimeMillis();
				_Signal.GpsState=true;
				_Signal.Type=EQUIPMENT_MODE.GPS;
				_PSignal=_Signal;
				SignalEventArgs arg=new SignalEventArgs();
				arg.RTSingal=_Signal;
				Message msg=new Message();
				msg.what=1;
				msg.obj=arg;
				ReaderHandler.sendMessage(msg);
			}
		}
		@Override
		public void onLocationUnAvailable() {
		}
	};
}
