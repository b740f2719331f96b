/*
 * Wraps the Baidu LocationClient, set up for GPS with address data, and forwards the city name of
 * each location result to the Handler given at construction. Callers start and stop the public
 * client themselves.
 */
package com.selronex.unitl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 城市定位：mLocationClient.start() 后把定位到的城市名发给传入的 Handler（msg.obj，未定位到时为 null）
 */
public class BaiduLoctionUnitl {

	public LocationClient mLocationClient;
	private Handler mHandler;

	public BaiduLoctionUnitl(Context context, Handler handler) {
		mHandler = handler;
		mLocationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 可用GPS
		option.setIsNeedAddress(true);// 需要地址信息，才有城市名
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The message goes through the given Handler, so it is processed on that handler's
				// thread rather than in the SDK callback.
				Message msg = mHandler.obtainMessage();
				// A null location puts null in msg.obj, so the handler must accept null.
				msg.obj = location == null ? null : location.getCity();
				mHandler.sendMessage(msg);
			}
		});
	}
}
