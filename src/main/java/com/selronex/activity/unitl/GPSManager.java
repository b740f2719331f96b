/*
 * Wraps the system LocationManager in a lazily created singleton whose listener is replaced on
 * each getInstance call. getLocation picks the best enabled provider and registers
 * gpsLocationListener for updates on the main looper. It then waits in one-second steps until that
 * listener stores a fix in currentBestLocation or the wait limit is reached. The listener forwards
 * fixes and outages to the current GPSManagerListener, and stopUpdate detaches both. The static
 * helpers use the LocationManager and Context stored by the first constructor call, so getInstance
 * must run first.
 */
package com.selronex.activity.unitl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GPSManager
{
    protected static final String TAG = GPSManager.class.getSimpleName();
    private GPSManagerListener mListener;
    /**
     * Static so the static openGPS can reach it; set only by the constructor.
     */
    private static Context mContext;
    private static LocationManager locationManager;
    private Location currentBestLocation;
    /**
     * Nothing counts this latch down, so each await below serves as a one-second pause.
     */
    private CountDownLatch countDownLatch = null;
    private static GPSManager mLocateManager;

    private GPSManager(Context context)
    {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A GPS stopped event is reported to the current listener as unavailable; other events are
        // ignored.
        locationManager.addGpsStatusListener(new GpsStatus.Listener()
        {
            @Override
            public void onGpsStatusChanged(int event)
            {
                switch (event)
                {
                    case GpsStatus.GPS_EVENT_STARTED:
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        if (mListener != null)
                        {
                            mListener.onLocationUnAvailable();
                        }
                        break;
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        break;

                    default:
                        break;
                }
            }
        });
        countDownLatch = new CountDownLatch(1);
        mContext = context;
    }

    public static void openGps()
    {
        try
        {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                openGPS();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void closeGps()
    {
        try
        {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, false);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized static GPSManager getInstance(Context context, GPSManagerListener pListener)
    {
        if (null == mLocateManager)
        {
            mLocateManager = new GPSManager(context);
        }
        mLocateManager.mListener = pListener;
        return mLocateManager;
    }

    public synchronized Location getLocation(int pWaitSeconds)
    {
        Location fix = null;
        try
        {
            // Cleared first so a fix from an earlier call is never returned.
            currentBestLocation = null;
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);// 不要求海拔
            criteria.setBearingRequired(true);// 要求方位
            criteria.setCostAllowed(true);// 允许有花费
            criteria.setSpeedRequired(true);// 要求速度
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            // Only enabled providers qualify; when none does, the result is null and
            // isProviderEnabled below throws, which the catch turns into a null fix.
            String proStr = locationManager.getBestProvider(criteria, true);// 从满足本标准的设备中获取可用设备
            if (!locationManager.isProviderEnabled(proStr))
            {
                openGPS();
            }
            // 获取当前最新地址
            Location location = locationManager.getLastKnownLocation(proStr);
            // 添加位置信息监听
            locationManager.requestLocationUpdates(proStr, 1000, 1, gpsLocationListener, Looper.getMainLooper());
            // With no cached fix from the chosen provider, network updates are added as a second
            // source.
            if (location == null)
            {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, gpsLocationListener, Looper.getMainLooper());
            }
            // Waits at most pWaitSeconds+1 times, e.g. 3 lets i go from 0 to 3 and a fourth wait
            // precedes the break, while 0 gives one wait; the result is only a fix the listener
            // stored meanwhile.
            int i = 0;
            while (currentBestLocation == null)
            {
                countDownLatch.await(1, TimeUnit.SECONDS);
                if (i < pWaitSeconds)
                {
                    i++;
                }
                else
                {
                    break;
                }
            }
            fix = currentBestLocation;
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any failure yields null instead of propagating.
            fix = null;
        }
        return fix;
    }

    /**
     * Sends a broadcast to the system settings widget provider with data "custom:3"; a cancelled
     * PendingIntent is only printed.
     */
    private static void openGPS()
    {
        Intent gpsIntent = new Intent();
        gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
        gpsIntent.setData(Uri.parse("custom:3"));
        try
        {
            PendingIntent.getBroadcast(mContext, 0, gpsIntent, 0).send();
        } catch (PendingIntent.CanceledException e)
        {
            e.printStackTrace();
        }
    }

    // LocationListener 用于获取位置信息
    private final LocationListener gpsLocationListener = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            updateLocation(location);
        }

        public void onProviderDisabled(String provider)
        {
        	// A disabled provider clears the stored fix, passes null to onLocationUpdate, then
        	// reports unavailability.
        	updateLocation(null);
            if (mListener != null)
            {
                mListener.onLocationUnAvailable();
            }
        }

        public void onProviderEnabled(String provider)
        {

        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            // Any status other than AVAILABLE counts as unavailable.
            switch (status)
            {
                case LocationProvider.AVAILABLE:
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                default:
                    if (mListener != null)
                    {
                        mListener.onLocationUnAvailable();
                    }
                    break;
            }

        }

    };

    public synchronized void stopUpdate()
    {
        // Clears the listener and removes gpsLocationListener; a later getInstance call sets a new
        // listener, and getLocation registers updates again.
        mListener = null;
        locationManager.removeUpdates(gpsLocationListener);
    }

    public synchronized void startUpdate()
    {
        // Registers updates and waits about one second for a first fix, discarding the result.
        this.getLocation(0);
    }

    private void updateLocation(Location location)
    {
    	// Every update, including null, replaces the stored fix that getLocation polls.
    	currentBestLocation = location;
        if (mListener != null)
        {
            mListener.onLocationUpdate(location);
        }
    }

    public interface GPSManagerListener
    {
        void onLocationUpdate(Location pLocation);

        void onLocationUnAvailable();
    }
}
