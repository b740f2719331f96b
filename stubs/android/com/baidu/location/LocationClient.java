/*
 * Stand-in for LocationClient of Baidu's Android location SDK (not served). It does the work with
 * Android's own LocationManager and Geocoder: start() asks the enabled providers (the network
 * provider, and GPS when the option opens it) for one fix, turns it into a city name with the
 * Geocoder (Address.getLocality()) and hands one BDLocation to the registered listeners on the
 * main thread. Without a usable provider or permission, or with no fix within FIX_TIMEOUT_MS,
 * the result carries no city. Each start() while no request is running asks again; stop() drops
 * the request, so that nothing more is delivered for it.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	/** How long a request waits for a fix before it reports none */
	static final long FIX_TIMEOUT_MS = 20000;
	/** A last known fix younger than this is used at once */
	static final long LAST_FIX_MAX_AGE_MS = 2 * 60 * 1000;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private LocationManager locationManager;
	private boolean started = false;
	/** Counts requests, so that a late answer of a stopped request is dropped */
	private int request = 0;

	private final LocationListener providerListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onFix(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (started) {
				finish();
				deliver(new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null));
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one fix, unless a request is already running */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		request++;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		try {
			if (locationManager != null) {
				for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
					if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
						continue;
					}
					if (locationManager.getAllProviders().contains(provider)
							&& locationManager.isProviderEnabled(provider)) {
						providers.add(provider);
					}
				}
			}
			if (providers.isEmpty()) {
				failLater();
				return;
			}
			Location last = null;
			for (String provider : providers) {
				Location known = locationManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			}
			if (last != null && System.currentTimeMillis() - last.getTime() < LAST_FIX_MAX_AGE_MS) {
				onFix(last);
				return;
			}
			for (String provider : providers) {
				locationManager.requestLocationUpdates(provider, 1000, 0, providerListener, Looper.getMainLooper());
			}
			mainHandler.postDelayed(timeout, FIX_TIMEOUT_MS);
		} catch (SecurityException e) {
			// 没有定位权限
			finish();
			failLater();
		}
	}

	/** Drops a running request; nothing more is delivered for it */
	public void stop() {
		request++;
		if (started) {
			finish();
		}
	}

	private void finish() {
		started = false;
		mainHandler.removeCallbacks(timeout);
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(providerListener);
			} catch (SecurityException e) {
				// 没有定位权限时也没有登记过
			}
		}
	}

	/** Reports "no fix" after start() has returned, as the SDK answers asynchronously */
	private void failLater() {
		started = false;
		final int thisRequest = request;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (thisRequest == request) {
					deliver(new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null));
				}
			}
		});
	}

	/** Takes the first fix of a request and looks its city up off the main thread */
	private void onFix(final Location location) {
		if (!started) {
			return;
		}
		finish();
		final int locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		final int thisRequest = request;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String city = option.needAddress ? lookUpCity(location) : null;
				final BDLocation result = new BDLocation(locType, location.getLatitude(),
						location.getLongitude(), city);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Dropped when the request was stopped meanwhile
						if (thisRequest == request) {
							deliver(result);
						}
					}
				});
			}
		}, "LocationClient-geocoder").start();
	}

	private String lookUpCity(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getLocality();
			}
		} catch (Exception e) {
			// 无网络或地理编码服务不可用
		}
		return null;
	}

	private void deliver(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
