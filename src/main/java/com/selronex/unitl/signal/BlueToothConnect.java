/*
 * Manages a BLE link to one device and turns its notifications into signal events. StartCon opens
 * a GATT client on a pool thread, and gattCallback reports connection changes to notification
 * listeners, reconnects after drops and, once services are discovered, enables notifications on
 * one characteristic. Each notified value goes to DataHandler, which queues its bytes in Buffer.
 * For device type CB, startRead feeds that queue to a CBAnalysis, whose results come back through
 * ReaderHandler to the signal listeners. The three Handlers are created along with the object, so
 * GetInstance must first run on a thread that has a Looper.
 */
package com.selronex.unitl.signal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selronex.common.ApplicationCache;
import com.selronex.entity.EvaluateDevice;
import com.selronex.entity.NotifycationInfo;
import com.selronex.enums.EQUIPMENT_MODE;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.INotifycationListener;
import com.selronex.listener.ISignalAnalysis;
import com.selronex.listener.ISignalCollect;
import com.selronex.listener.ISignalEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 蓝牙4.0的BLE链接管理类
 */
public class BlueToothConnect implements ISignalCollect 
{	
	//解析类静态变量
	private static ISignalAnalysis _Analysis;
	//蓝牙的单例模式
	private static BlueToothConnect _BlueCon;
	//蓝牙设备的默认的适配器
    private BluetoothAdapter _Badapter;
    //蓝牙设备
    private BluetoothDevice _Bdevice;
    //蓝牙gatt服务
    private BluetoothGatt _BbluetoothGatt;
	//蓝牙接收的队列
	private LinkedBlockingQueue<Byte> Buffer = null;
	//是否已连接
	private boolean IsConnected = false;
	//重连使用的Handler
	private Handler rehandler = new Handler();
	private Context _Context;
	/**
	 * Buffer is made once here and lasts as long as the singleton, so bytes left from one session
	 * stay queued for the next analysis.
	 */
	private BlueToothConnect(Context context){
		_Context = context;	
		Buffer = new LinkedBlockingQueue<Byte>();
	}
	//获取单例模式的对象
	public static BlueToothConnect GetInstance(Context context){
		// Lazy singleton without locking; the context from the first call is kept and later
		// arguments are ignored.
		if(_BlueCon == null){
			_BlueCon = new BlueToothConnect(context);
		}
		return _BlueCon;
	}
	   //开启蓝牙连接 BLE
    @SuppressLint({ "NewApi", "NewApi" })
	public void StartCon(final String address){
    
    	// The adapter lookup and the GATT connect run on the shared pool thread, and their results
    	// arrive later in gattCallback, not here.
    	ApplicationCache.cacheThreadPool.execute(new Runnable(){
			@Override
			public void run() {				
		        BluetoothManager bluetoothManager = (BluetoothManager) _Context.getSystemService(Context.BLUETOOTH_SERVICE);
		        _Badapter = bluetoothManager.getAdapter();
		        if(_Badapter != null){
		        	//打开蓝牙设备
		        	_Badapter.enable();
		        	//根据地址获取指定的蓝牙设备
		        	_Bdevice = _Badapter.getRemoteDevice(address);
			        //获取蓝牙的gatt服务并传递gattcallback回调; an earlier client is closed first
		        	if(_BbluetoothGatt != null) _BbluetoothGatt.close();
		        	// autoConnect is false, so this is a direct attempt, and its outcome, success
		        	// or not, comes through onConnectionStateChange.
		        	_BbluetoothGatt = _Bdevice.connectGatt(_Context, false, gattCallback);
		        }
			}
    	
    	});
    }
    //Gatt连接的回调函数
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @SuppressLint("NewApi")
		@Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            try {
				// Status 133 is checked first and returns at once, so no flag update, discovery or
				// reconnect follows it.
				if(status == 133){					
                    //当gatt的状态非正常
                	//通知设备非正常
                	NotifycationInfo info = new  NotifycationInfo();
               	 	info.ConnectStatus = 7;
               	 	info.Ticker = "设备占用";
               	 	info.Title = "设备被占用";
               	 	info.Content =  "当前终端设备被占用，请检查是否有其它设备正在连接";
               	 	CallINotifycationListener(info);
                    return;               
				}
				// A drop (out of range, timeout) reports its error status with STATE_DISCONNECTED,
				// and is handled as a disconnect.
				else if (status == BluetoothGatt.GATT_SUCCESS || (status != BluetoothGatt.GATT_FAILURE && newState == BluetoothProfile.STATE_DISCONNECTED)) {
				    //当gatt设备连接成功状态正常
					if (newState == BluetoothProfile.STATE_CONNECTED) {						
				        // runnableReconnect tests IsConnected, so setting it here ends the
				        // 30-second retry cycle at that runnable's next run.
				        IsConnected = true;			
				        //通知连接成功
				        NotifycationInfo info = new  NotifycationInfo();
	               	 	info.ConnectStatus = 2;
	               	 	info.Ticker = "设备连接成功";
	               	 	info.Title = "蓝牙设备连接成功";
	               	 	info.Content =  "设备连接成功，可到我的设备里查看实时信号";
				        CallINotifycationListener(info);			
				        // Service discovery starts only after a successful connect, and its result
				        // arrives in onServicesDiscovered.
				        gatt.discoverServices();	
					//断开连接时，尝试重新连接
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						IsConnected = false;	
                        //通知设备非正常
	                   NotifycationInfo info = new  NotifycationInfo();
	               	   info.ConnectStatus = 3;
	               	   info.Ticker = "设备断开连接";
	               	   info.Title = "蓝牙设备断开连接";
	               	   info.Content =  "请检查设备是否通电或是否在有效区域内";
	               	   CallINotifycationListener(info);
						//尝试重新连接
						if(checkIsSamsung()){ //当为三星时  ，使用新方案启动连接
							// On Samsung this callback thread sleeps 300 ms and then reuses the
							// existing client with connect(); no timed retry is scheduled on this
							// path.
							Thread.sleep(300);
							_BbluetoothGatt.connect();				            	
						}else{ //非三星时 正常启动	
							// Elsewhere the client is rebuilt at once and a retry is scheduled 30
							// s later. Removing pending callbacks first leaves only one retry
							// queued after each drop.
							ReconnectGatt();
							rehandler.removeCallbacks(runnableReconnect);	
							rehandler.postDelayed(runnableReconnect, 30000);
						}		
					}
				}
				else if(status == BluetoothGatt.GATT_FAILURE)
				{
                   	 NotifycationInfo info = new  NotifycationInfo();
                	 info.ConnectStatus = 4;
                	 info.Ticker = "设备连接失败";
                	 info.Title = "蓝牙设备连接失败";
                	 info.Content =  "设备失败，请检查终端设备是否开启";
				    CallINotifycationListener(info);
				}
			} catch (Exception e) {
				// Any exception, including an interrupt during the Samsung sleep, is only printed.
				e.printStackTrace();
			}
        }
        //未连接时每30秒尝试重新连接
        Runnable runnableReconnect = new Runnable(){
			@Override
			public void run() {
				// The runnable reposts itself before reconnecting, so the cycle goes on until a
				// run finds IsConnected true or disconnect clears rehandler's queue.
				if(!IsConnected){
				rehandler.postDelayed(this, 30000);
				ReconnectGatt();	
				}
			}
        	
        };
        
        // Replaces the client with a fresh connectGatt on the same device; if StartCon never set a
        // device, it does nothing.
        private void ReconnectGatt(){
        	if(_Bdevice != null){	
				if(_BbluetoothGatt != null){					
					_BbluetoothGatt.close();
					_BbluetoothGatt.disconnect();
					_BbluetoothGatt = null;
				}
				_BbluetoothGatt = _Bdevice.connectGatt(_Context, false, gattCallback);
    	  }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
           
            // Uses the stored client rather than the gatt argument. The local
            // setCharacteristicNotification call and the write of ENABLE_NOTIFICATION_VALUE to the
            // 0x2902 client configuration descriptor are both needed before values reach
            // onCharacteristicChanged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
            		
            	    BluetoothGattService service = _BbluetoothGatt.getService(UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb"));   
                    BluetoothGattCharacteristic Characteristic = service.getCharacteristic(UUID.fromString("00002af0-0000-1000-8000-00805f9b34fb")); 
                    _BbluetoothGatt.setCharacteristicNotification(Characteristic, true);
 
                    //开启特征值通知
                    BluetoothGattDescriptor descriptor = Characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));  
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);  
                    _BbluetoothGatt.writeDescriptor(descriptor);  
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            // This and the other pass-through overrides only defer to the base class, and their
            // results are not used.
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            // Posting to DataHandler moves the value onto that Handler's Looper thread before its
            // bytes are queued.
            Message msg = new Message();
            msg.obj = characteristic.getValue();
            DataHandler.sendMessage(msg);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

    };
 

    //数据接收的Handle
    private Handler DataHandler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		byte[] data = (byte[]) msg.obj;
    		// Bytes are appended in arrival order. put waits only when the queue holds
    		// Integer.MAX_VALUE elements, its default capacity.
    		for(byte by:data){
				try {
					Buffer.put(by);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    	};
    };
 
    private boolean IsSendGPSNotify = false;
	//数据解析的Handle
    private Handler ReaderHandler = new Handler() {
    	
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries a SignalEventArgs from the analysis; other codes are dropped.
			switch (msg.what) {
			case 1:
				//分析结束 返回对象
				if(lstReader != null){
					for (ISignalEventListener item : lstReader) {
						final SignalEventArgs arg = (SignalEventArgs) msg.obj;
						item.RTSignalEvent(arg);
						if(arg.RTSingal.Type == EQUIPMENT_MODE.GPS){
							// IsSendGPSNotify is never reset, so the GPS-located notice (status 8)
							// goes out once per singleton on the first GPS result, and only if at
							// least one signal listener is registered.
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
				}
				break;	
			default:
				break;
			}
		}
	};
	
    private boolean checkIsSamsung(){
        // BRAND is lowercased before the compare, so "Samsung" and "SAMSUNG" both select the
        // Samsung reconnect path.
        String brand = android.os.Build.BRAND;
        Log.e("",  " brand:" + brand);
    	return brand.toLowerCase().equals("samsung");
    }
    
	/*************************************************************************
	 * 接口信息：
	 *********************************************************************/	
	//数据读取接口集合
	public List<ISignalEventListener> lstReader;
	@Override
	public void addSignalEventListener(ISignalEventListener listener) {
		// Listeners are kept in add order and may be added twice, in which case each copy gets
		// every event.
		if(lstReader == null){
			lstReader = new ArrayList<ISignalEventListener>();
		}
		lstReader.add(listener);
	}
	@Override
	public void removeSignalEventListener(ISignalEventListener listener) {
		// remove drops only the first matching entry; creating an empty list here leaves lstReader
		// non-null afterwards.
		if(lstReader == null){
			lstReader = new ArrayList<ISignalEventListener>();
		}
		lstReader.remove(listener);
	}
	
	@Override
	public void startRead(EvaluateDevice device) {
		// device.DT selects the analysis. Only CB reads Buffer and opens the BLE link, while GPS
		// needs no connection.
		if(device.DT.equals("GPS")){
			_Analysis = new GPSAnalysis(ReaderHandler);
			_Analysis.startAnalysis();
		}else if(device.DT.equals("OBD")){
		}else if(device.DT.equals("CB")){
			_Analysis = new CBAnalysis(Buffer,ReaderHandler);
			_Analysis.startAnalysis();
	         //开启蓝牙连接 BLE
			StartCon(device.DA);			
		}
		// run() is called on the caller's thread after the branch. OBD has no analysis over BLE,
		// so nothing runs for it.
		if(_Analysis != null) _Analysis.run();
	}
	
	@Override
	public void stopRead() {
		// Stops only the analysis; the GATT link and any reconnect cycle keep running until
		// disconnect.
		if (_Analysis != null) {
			_Analysis.stopAnalysis();
			_Analysis = null;
		}
	}
    //断开
	@SuppressLint("NewApi")
	@Override
	public void disconnect() {
		// The null check makes repeated calls harmless. Afterwards ReconnectGatt has no old object
		// to close, and no reconnect attempt is left pending.
		rehandler.removeCallbacksAndMessages(null);
		if(_BbluetoothGatt != null){
			_BbluetoothGatt.close();
			_BbluetoothGatt.disconnect();
			_BbluetoothGatt = null;
		}
	}
	
	//通知信息接口集合
	private List<INotifycationListener> lstNotifycation;
	@Override
	public void addNotifycationListener(INotifycationListener listener) {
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
	private void CallINotifycationListener(NotifycationInfo info){
		// Listeners run synchronously on the calling thread, which is either the GATT callback
		// thread or ReaderHandler's thread. With no listeners registered, the notice is dropped.
		if(lstNotifycation != null){
			for (INotifycationListener listener : lstNotifycation) {
				  listener.NotifycationEvent(info);
			}
		}
	}
	
}
