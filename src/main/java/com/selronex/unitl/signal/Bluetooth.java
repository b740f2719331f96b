/*
 * Connects to a classic Bluetooth device over an RFCOMM socket and supplies its data to a signal
 * analysis. Nearly all state is static and shared. connectBluetooth resolves the device on a pool
 * thread and waits for pairing if needed, then runs the static runnable, which opens the socket,
 * announces the connection and, for CB, copies each received byte into Buffer. startRead chooses
 * the analysis by device type and sets ReadBuffer, while stopRead and disconnect end the read loop
 * and the socket. Analysis results reach signal listeners through ReaderHandler.
 */
package com.selronex.unitl.signal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selronex.common.ApplicationCache;
import com.selronex.entity.EvaluateDevice;
import com.selronex.entity.NotifycationInfo;
import com.selronex.enums.EQUIPMENT_MODE;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.INotifycationListener;
import com.selronex.listener.ISignalAnalysis;
import com.selronex.listener.ISignalCollect;
import com.selronex.listener.ISignalEventListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 蓝牙链接
 */
@SuppressLint("NewApi")
public class Bluetooth implements ISignalCollect{
	
	//解析类静态变量
	private static ISignalAnalysis _Analysis;
	//UUID
	private static final String UID = "00001101-0000-1000-8000-00805F9B34FB"; 
	//单例模式对象
	private static Bluetooth unitl; 
	//蓝牙适配器
	private static BluetoothAdapter adapter; 
	//蓝牙Socket
	private static BluetoothSocket socket;
	//输入流
	private static InputStream inStream;
	//输出流
	private static OutputStream outStream;
	//是否持续读取数据
	private static boolean ReadBuffer = false;
	//蓝牙接收的队列
	private static LinkedBlockingQueue<Byte> Buffer = null;
	
	// 私有化构造函数
	private Bluetooth() {
		// Buffer is static but assigned here, so it exists only after getInstantiation has made
		// the instance.
		Buffer = new LinkedBlockingQueue<Byte>();
	}
	
	// 获取单例对象
	public static Bluetooth getInstantiation() {
		if (unitl == null) {
			unitl = new Bluetooth();
		}
		return unitl;
	}
	
	// 查询手机内已配对的蓝牙列表
	public Set<BluetoothDevice> getBondedDevices(){
		// The default adapter is looked up lazily and cached in the static field that
		// connectBluetooth also assigns.
		if(adapter == null) adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter.getBondedDevices();
	}
	
	public static BluetoothDevice device;
	// 开始采集信号
	public static void startCollect(BluetoothDevice device){
		// The runnable reads this static field, so the device has to be stored before the runnable
		// is queued.
		Bluetooth.device = device;
		ApplicationCache.cacheThreadPool.execute(runnable);
	}
	
	// 系统蓝牙，获取权限并配对
	public static void connectBluetooth(final String address) 
	{
		ApplicationCache.cacheThreadPool.execute(new Runnable(){
			@Override
			public void run() {
				try {
					adapter = BluetoothAdapter.getDefaultAdapter();		 
					if(adapter==null)
					{					
						Toast.makeText(ApplicationCache.Context,"您的设备不支持蓝牙", Toast.LENGTH_LONG).show();
					}else
					{
						// After enable() the thread waits 500 ms before resolving the device; it
						// does not check that the adapter came on.
						if (!adapter.isEnabled()) {
							adapter.enable(); 
							Thread.sleep(500);
						}
							device=adapter.getRemoteDevice(address);							
							if (device.getBondState()!=BluetoothDevice.BOND_BONDED) // 配对
							{
								//通知设备配对
			                	 NotifycationInfo info = new  NotifycationInfo();
			               	 	info.ConnectStatus = 6;
			               	 	info.Ticker = "设备配对";
			               	 	info.Title = "蓝牙设备配对";
			               	 	info.Content =  "请输入1234进行蓝牙配对";
			               	 	CallINotifycationListener(info);
								// For an unbonded device the user is prompted to pair, and after 3
								// s the socket is opened whether or not pairing has finished.
								Thread.sleep(3000);
								startCollect(device);
							} else{
								//蓝牙已经配对直接启动
								startCollect(device);
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});

	}

	//获取蓝牙流的socket
	public static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {				
				//根据UUID创建服务
				socket = device.createRfcommSocketToServiceRecord(UUID.fromString(UID));
				socket.connect();
				
                //通知连接成功
            	NotifycationInfo info = new NotifycationInfo();
           	 	info.ConnectStatus = 2;
           	 	info.Ticker = "设备连接成功";
           	 	info.Title = "蓝牙设备连接成功";
           	 	info.Content =  "设备连接成功，可到我的设备里查看实时信号";
            	CallINotifycationListener(info);
            							
				//获取输入输出流
				inStream = socket.getInputStream();
				outStream = socket.getOutputStream();
				//绑定输入输出流到解析类
				if(_Analysis != null){
					//设置输入输出流
					_Analysis.setInputStream(inStream);
					_Analysis.setOutputStream(outStream);
				}
				// The loop runs until stopRead clears ReadBuffer or the link is lost (a read throws or
				// the stream ends), and each byte read is queued for CBAnalysis.
				while(ReadBuffer){
					try {
						if(inStream != null){
							int bitem = inStream.read();
							// read returns -1 at end of stream; turning that into an exception
							// sends it through the same lost-link handling.
							if(bitem < 0) throw new java.io.EOFException();
							Buffer.put((byte) bitem);//添加数据
						}								
					} catch (Exception e) {
						// A lost link, not stopRead: tell the listeners
						if(ReadBuffer && inStream != null){
							NotifycationInfo lost = new NotifycationInfo();
							lost.ConnectStatus = 3;
							lost.Ticker = "设备断开连接";
							lost.Title = "蓝牙设备断开连接";
							lost.Content =  "请检查设备是否通电或是否在有效区域内";
							CallINotifycationListener(lost);
						}
						break;
					}
				}
			} catch (Exception e) {
				// The busy case is recognised only by this exact message. Every other failure,
				// including one with a null message, is reported as a failed connection (status
				// 4).
				if("Device or resource busy".equals(e.getMessage())){
					//通知设备非正常
                	 NotifycationInfo info = new  NotifycationInfo();
               	 	info.ConnectStatus = 7;
               	 	info.Ticker = "设备占用";
               	 	info.Title = "设备被占用";
               	 	info.Content =  "当前终端设备被占用，请检查是否有其它设备正在连接";
               	 	CallINotifycationListener(info);
				}
				else
				{
					//设备连接失败
					NotifycationInfo info = new  NotifycationInfo();
	               	 	info.ConnectStatus = 4;
	               	 	info.Ticker = "设备连接失败";
	               	 	info.Title = "蓝牙设备连接失败";
	               	 	info.Content =  "正在尝试重新连接";
	               	 	CallINotifycationListener(info);
				}
			} 
		}
	};
	
	@Override
	public void addSignalEventListener(ISignalEventListener listener) {
		if(lstReader == null){
			lstReader = new ArrayList<ISignalEventListener>();
		}
		lstReader.add(listener);		
	}

	@Override
	public void removeSignalEventListener(ISignalEventListener listener) {
		if(lstReader == null){
			lstReader = new ArrayList<ISignalEventListener>();
		}
		lstReader.remove(listener);
	}
	
	private boolean IsSendGPSNotify = false;
	//数据解析Handler
    private Handler ReaderHandler = new Handler() {
    	
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//分析结束 返回对象
				for (ISignalEventListener item : lstReader) {
					final SignalEventArgs arg = (SignalEventArgs) msg.obj;
					item.RTSignalEvent(arg);
					if(arg.RTSingal.Type == EQUIPMENT_MODE.GPS){
						// The GPS-located notice (status 8) goes out once per instance, since
						// IsSendGPSNotify is never reset.
						if(!IsSendGPSNotify){
							IsSendGPSNotify = true;
		                	NotifycationInfo info = new NotifycationInfo();
		               	 	info.ConnectStatus = 8;
		               	 	info.Ticker = "GPS定位成功";
		               	 	info.Title = "手机GPS已定位";
		               	 	info.Content =  "手机GPS已定位，将使用手机GPS进行评判";
		               	 	CallINotifycationListener(info);
						}						
					}
				}				
				break;	
			default:
				break;
			}
		}
	};
	
	@Override
	public void startRead(EvaluateDevice device) {
		// GPS announces that locating has started (status 9) before its analysis starts, and it
		// opens no Bluetooth link.
		if(device.DT.equals("GPS")){
			//手机GPS解析类
        	NotifycationInfo info = new  NotifycationInfo();
			info.ConnectStatus = 9;
			info.Ticker = "GPS正在定位";
			info.Title = "手机GPS正在定位";
			info.Content =  "如果长时间未定位成功，请尝试移动位置";
			CallINotifycationListener(info);
			
			_Analysis = new GPSAnalysis(ReaderHandler);		
			_Analysis.startAnalysis();
		}else if(device.DT.equals("OBD")){
			// The streams passed here are whatever the static fields hold now; the live socket
			// streams arrive later through setInputStream and setOutputStream.
			_Analysis = new OBDAnalysis(inStream,outStream,ReaderHandler);
			_Analysis.startAnalysis();
	        connectBluetooth(device.DA);
		}else if(device.DT.equals("CB")){
			_Analysis = new CBAnalysis(Buffer,ReaderHandler);
			_Analysis.startAnalysis();
			 // Set before the connection is queued, so the read loop on the pool thread sees it
			 ReadBuffer = true;
	         //开启蓝牙连接
			 connectBluetooth(device.DA);
		}
		_Analysis.run();
	}
	
	public void SendCommand(byte[] buffer){
       try {
    	   // Before a connection or after stopRead, outStream is null; the resulting exception is
    	   // caught here and only printed.
    	   outStream.write(buffer);
       } catch (Exception e) {
			e.printStackTrace();
       }
	}
    //停止读取
	@Override
	public void stopRead() {
		if (_Analysis != null) {
			_Analysis.stopAnalysis();
			_Analysis = null;
		}
		
		// Nulling inStream and clearing ReadBuffer together mark the end as deliberate for the
		// read loop. The socket stays open, so a read that is already blocked waits until data
		// arrives or disconnect closes it.
		inStream = null;
		outStream = null;
		ReadBuffer = false;
	}
	
	//断开连接
	@Override
	public void disconnect() {
		try {
			// Closing the socket also ends a pending read in the runnable. device is cleared only
			// when a socket existed.
			if(socket!=null){
				socket.close();
				socket = null;
				device = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//数据读取接口集合
	public List<ISignalEventListener> lstReader;
	//通知信息接口集合
	private static List<INotifycationListener> lstNotifycation;
	@Override
	public void addNotifycationListener(INotifycationListener listener) {
		// The list is static so that the static runnable and connectBluetooth can notify it.
		// Duplicates are allowed, and each copy is called.
		if(lstNotifycation == null){
			lstNotifycation = new ArrayList<INotifycationListener>();
		}
		lstNotifycation.add(listener);		
	}

	@Override
	public void removeNotifycationListener(INotifycationListener listener) {
		if(lstNotifycation != null){
			if(lstNotifycation.contains(listener)){
				lstNotifycation.remove(listener);
			}
		}
	}
	
	//通知所有监听者
	private static void CallINotifycationListener(NotifycationInfo info){
		// Listeners run synchronously on the calling thread, often a pool thread here, so any UI
		// work in them has to be posted to the main thread.
		if(lstNotifycation != null){
			for (INotifycationListener listener : lstNotifycation) {
				  listener.NotifycationEvent(info);
			}
		}
	}
	
}
