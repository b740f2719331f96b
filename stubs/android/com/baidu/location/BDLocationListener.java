/*
 * Stand-in for the listener interface of Baidu's Android location SDK (not served): receives
 * each result of a LocationClient (see LocationClient in this folder).
 */
package com.baidu.location;

public interface BDLocationListener {
	/** Called on the main thread with one result; its city is null when there was no fix */
	void onReceiveLocation(BDLocation location);
}
