package com.selronex;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric refuses the GpsStatus listener on every SDK above 30, whatever the app targets.
 * Android refuses it only to apps that target above 30, so for this app (target 22) it is kept,
 * as on a device.
 */
@Implements(LocationManager.class)
public class TargetSdkLocationManager extends ShadowLocationManager {
	private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<GpsStatus.Listener>();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
			return super.addGpsStatusListener(listener);
		}
		return gpsStatusListeners.add(listener) || true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.remove(listener);
	}
}
