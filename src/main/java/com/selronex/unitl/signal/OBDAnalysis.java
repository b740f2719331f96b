/*
 * Reads an OBD-II adapter over the given streams and polls vehicle speed and engine speed in turn.
 * It posts each reading as an OBD RealtimeSignal to the Handler with what 1. run() hands a task to
 * the shared thread pool; the task turns echo off, collects replies ending in a carriage return
 * and passes each to getSource. getSource decodes the reply, calls AnalyzeRealsingal and sends the
 * next request. Position and bearing come from a GPSManager started in the constructor and are
 * copied into every reading, while _PSignal and _PreTime carry the previous reading for mileage,
 * missing values and gear detection.
 */
package com.selronex.unitl.signal;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.selronex.activity.unitl.GPSManager;
import com.selronex.common.ApplicationCache;
import com.selronex.common.Parameter;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.enums.EQUIPMENT_MODE;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.ISignalAnalysis;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class OBDAnalysis implements ISignalAnalysis{
	
	private volatile InputStream inStream;
	private volatile OutputStream outStream;
	private final String CBC = "AT E0\r";//关闭回显
	private final String SC = "010D\r";//获取速度命令
	private final String ESC = "010C\r";//获取引擎转数
	private final String SH = "410D";//获取速度头文件
	private final String ESH = "410C";//获取引擎转数头文件
	private boolean isStart = false;
	private volatile double Latitude;
	private volatile double Longitude;
	
	private GPSManager gpsManager;
	private GPSManager.GPSManagerListener gpsListener;
	private volatile double GpsDirection;
	private volatile boolean GpsState;
	private volatile long GpsTime;
	private int failureCount = 0;
	private byte[] cache = new byte[0];//缓存输入流
	private int cached = 0;//缓存中未到回车的字节数
	/**
	 * Names the request sent after the next reply and resent after silence; it is null until the
	 * first decoded reply, so both choices fall to the engine speed request.
	 */
	private VGA _VGA;
	private Handler ReaderHandler;
	
	private RealtimeSignal _Signal=null;
	private RealtimeSignal _PSignal=null;
	private long _PreTime=0;//上一次取得P值的时间
	/**
	 * Gear band matched by the previous reading with speed; a band counts only when two readings
	 * in a row fall in it.
	 */
	private int gears = 0;
	
	public OBDAnalysis(InputStream input, OutputStream output, Handler ReaderHandler){
		this.gpsListener = new GPSManager.GPSManagerListener() {
			@Override
			public void onLocationUpdate(Location location) {
				if(location != null){
					Latitude=location.getLatitude();
					Longitude=location.getLongitude();
					GpsDirection=location.getBearing();
					GpsTime=location.getTime();
					GpsState=true;
				}
			}
			@Override
			public void onLocationUnAvailable() {
			}
		};
		this.inStream = input;
		this.outStream = output;
		this.ReaderHandler = ReaderHandler;
		if(this.gpsManager == null){
        	this.gpsManager = GPSManager.getInstance(ApplicationCache.Context, gpsListener);
        	gpsManager.startUpdate();
		}
	}
	@Override
	public void setInputStream(InputStream inStream) {
		this.inStream = inStream;
	}
	@Override
	public void setOutputStream(OutputStream outStream) {
		this.outStream = outStream;
	}
	@Override
	public void startAnalysis() {
		isStart = true;
		// A restart counts distance from now, not across the pause
		if(_PreTime!=0) _PreTime=System.currentTimeMillis();
	}
	@Override
	public void stopAnalysis() {
		isStart = false;
	}
	private boolean HasSend=false;
	@Override
	public void run() {
		 // Both loops in the task test isStart, so startAnalysis must come first or the task ends
		 // almost at once.
		 ApplicationCache.cacheThreadPool.execute(runnable);
	}
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			try {
				// Waits until an output stream exists, then turns echo off once so replies do not
				// contain the request text. A stop ends the wait.
				while(!HasSend && isStart) {
					if(outStream!=null) {
						sendInstructions(CBC);
						HasSend=true;
					}
					Thread.sleep(10);
				}
				Thread.sleep(1000);
				while(isStart){
					try{
						if(inStream != null){
							//接收输入流
							int Size=inStream.available();
							if(Size>0) {
								// Only the text before the first carriage return is parsed, and
								// the bytes after it stay in the stream for a later pass. Bytes
								// with no carriage return yet stay in cache for the next pass.
								cache = java.util.Arrays.copyOf(cache, cached + Size);
								// Example: cache holds "410" (cached 3) and the 5 bytes "D3C\r>"
								// are available, so cache grows to 8 and slots 3 to 5 take D, 3
								// and C. The carriage return at i 6 then passes "410D3C" on.
								for (int i = cached; i < cache.length; i++) {
									byte Value=(byte) inStream.read();
									//判断换行符号
									if(Value==13) {
										byte[] Bytes=new byte[i];
										System.arraycopy(cache, 0, Bytes, 0, i);
										cached = 0;
										getSource(Bytes);
										failureCount = 0;
										break;
									}
									else cache[cached++] = Value;
								}
							}
							else {
								// Each empty check adds one and the pass sleeps 250 ms, so the
								// current request is resent on the 17th empty check in a row,
								// after about four seconds.
								if(failureCount>15) {//长时间未收到车身信号
									failureCount=0;
									//重发指令
									if(_VGA==VGA.SPEED) {
										sendInstructions(SC);
									}else{
										sendInstructions(ESC);
									}
								}
								else failureCount++;
							}
							Thread.sleep(250);
						}
					}
					catch(Exception ex){
						// A dropped link throws on every pass, so the pause is kept here too
						Thread.sleep(250);
					}
				}
			}
			catch (Exception e) {
			}
		}
	};
	/**
	 * 未处理分包
	 * @param bytes
	 * @throws Exception
	 */
	private void getSource(byte[] bytes) throws Exception {
		try {
			String source=new String(bytes,"UTF-8");
			if(source.length()==0) return;
			// Stripping carriage returns, prompts and spaces turns "41 0D 3C" into "410D3C" and
			// "NO DATA" into "NODATA".
			source=source.replace('\r', ' ').replace('>', ' ').replaceAll(" ", "");
			// The OK answer to echo-off starts the polling with an engine speed request, and only
			// that one: the request below would be a second.
			if(source.indexOf("OK")>=0) {
				sendInstructions(ESC);
				return;
			}
			else if(source.indexOf(this.ESH)>=0) {
				 // The 010C answer holds two bytes equal to four times the rpm, e.g. "1AF8" is
				 // 6904, giving 1726 rpm; the next request is speed.
				 AnalyzeRealsingal(-1,Integer.parseInt(source.replaceAll(this.ESH, ""),16)/4);
				 _VGA=VGA.SPEED;
			}
			else if(source.indexOf(this.SH)>=0) {
				// The 010D answer holds one byte in km/h, e.g. "3C" gives 60; the next request is
				// engine speed.
				AnalyzeRealsingal(Integer.parseInt(source.replaceAll(this.SH, ""),16),-1);
				_VGA=VGA.ENGINESPEED;
			}
			else if(source.equals("NODATA")) {
				// Posted as an engine-off reading that keeps the last mileage and position; it
				// updates neither _PSignal nor _PreTime, so the next reading's mileage gap covers
				// this time.
				RealtimeSignal singal=new RealtimeSignal();
				singal.FireOff=true;
				singal.Mileage=_PSignal==null?0:_PSignal.Mileage;
				singal.GpsState=this.GpsState;
				singal.Latitude=Latitude;
				singal.Longitude=Longitude;
				singal.GpsDirection=GpsDirection;
				singal.GpsDate=new Date(GpsTime);
				singal.Gears=0;
				singal.Type=EQUIPMENT_MODE.OBD;
				SignalEventArgs arg=new SignalEventArgs();
				arg.RTSingal=singal;
				this.ReaderHandler.obtainMessage(1, arg).sendToTarget();
			}
			// Every reply but OK, an unrecognised one included, is followed by the request _VGA
			// chooses; a reply that fails to parse sends nothing and waits for the silence resend.
			if(_VGA==VGA.SPEED) sendInstructions(SC);
			else sendInstructions(ESC);
		} catch (Exception E) {
		}
	}
	/**
	 * 处理OBD发送来的数据
	 * @param speed 速度
	 * @param engineSpeed 检动机转数
	 */
	private void AnalyzeRealsingal(int speed, int engineSpeed) {
	_Signal=new RealtimeSignal();
	_PSignal=_PSignal==null?new RealtimeSignal():_PSignal;
	// A reply carries only one value, and the -1 passed for the other is replaced by the
	// previous reading.
	if (speed < 0) {
		speed = _PSignal.Speed;
	}else if (engineSpeed < 0) {
		engineSpeed = _PSignal.EngineSpeed;
	}
	
	_Signal.Latitude=Latitude;
	_Signal.Longitude=Longitude;
	_Signal.GpsDirection=GpsDirection;
	_Signal.AngleNow=GpsDirection;
	_Signal.GpsState=GpsState;
	_Signal.GpsDate=new Date(GpsTime);
	// At standstill the previous reading's bearing is kept in place of the current GPS bearing.
	if(speed == 0){
		_Signal.GpsDirection = _PSignal.GpsDirection;//将上次不为0的GpsDirection赋值给它
	}
	_Signal.Speed=speed;
	_Signal.EngineSpeed=engineSpeed;
	if(_PreTime!=0) {
		long TimeCh=Math.abs(_PreTime-System.currentTimeMillis());
		// Same distance rule as in GPS mode, e.g. 60 km/h for 500 ms adds about 833 hundredths of
		// a metre.
		_Signal.Mileage=_Signal.Speed>0?_PSignal.Mileage+(_Signal.Speed*TimeCh)/36L:_PSignal.Mileage;
	}
		_PreTime=System.currentTimeMillis();
		DecimalFormat df=new DecimalFormat("######0.00");
		if(_Signal.Speed>0&&_Signal.EngineSpeed>0) {
			// Ratio is rpm per km/h times 0.1, rounded to two decimals, e.g. 3000 rpm at 10 km/h
			// gives 30.00, inside the 28 to 39 range given for gear 1.
			_Signal.GearsRadio=Double.parseDouble(df.format(((_Signal.EngineSpeed/(double)_Signal.Speed)*0.1)));
		}
		if(_Signal.Speed>0) {
			// Bands are tried in order and the first match wins, so a ratio of exactly 7.8 counts
			// as gear 4; Gears is written only when the previous reading matched the same band.
			if(_Signal.GearsRadio>=Parameter.GetInstance().getValue("GearMinValue1",28.0)&&_Signal.GearsRadio<=Parameter.GetInstance().getValue("GearMaxValue1",39.0)) {
				if(gears==1) _Signal.Gears=1;
				gears = 1;
			}
			else if(_Signal.GearsRadio>=Parameter.GetInstance().getValue("GearMinValue2",15.0)&&_Signal.GearsRadio<=Parameter.GetInstance().getValue("GearMaxValue2",20.0)) {
				if(gears==2) _Signal.Gears=2;
				gears = 2;
			}
			else if(_Signal.GearsRadio>=Parameter.GetInstance().getValue("GearMinValue3",10.0)&&_Signal.GearsRadio<=Parameter.GetInstance().getValue("GearMaxValue3",12.0)) {
				if(gears==3) _Signal.Gears=3;
				gears = 3;
			}
			else if(_Signal.GearsRadio>=Parameter.GetInstance().getValue("GearMinValue4",7.8f)&&_Signal.GearsRadio<=Parameter.GetInstance().getValue("GearMaxValue4",9.0)) {
				if(gears==4) _Signal.Gears=4;
				gears = 4;
			}
			else if(_Signal.GearsRadio>=Parameter.GetInstance().getValue("GearMinValue5",6.0)&&_Signal.GearsRadio<=Parameter.GetInstance().getValue("GearMaxValue5",7.8f)) {
				if(gears==5) _Signal.Gears=5;
				gears = 5;
			}
			else {
				// Gears is written 0 here only when the previous reading also matched no band or
				// had zero speed.
				if(gears==0) _Signal.Gears=0;
				gears = 0;
			}
		}else{
			_Signal.Gears = 0;
			gears = 0;
		}
	_Signal.FireOff=false;
	_Signal.Type=EQUIPMENT_MODE.OBD;
	
	SignalEventArgs arg=new SignalEventArgs();
	arg.RTSingal=_Signal;
	_PSignal=_Signal;
	
	Message msg=new Message();
	msg.what = 1;
	msg.obj = arg;
	this.ReaderHandler.sendMessage(msg);
}
	/**
	 * 发送指令
	 * @param Instructions
	 */
	private void sendInstructions(String Instructions) {
		try {
			// getBytes uses the platform default charset; a failed write is only printed, so
			// polling goes on and relies on the silence resend.
			this.outStream.write(Instructions.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 读取车身位置
	 * @Summary SPEED:获取速度，ENGINESPEED:获取引擎转数
	 */
	private enum VGA{
		SPEED,ENGINESPEED,
	};
}
