/*
 * Stand-in for the option class of Baidu's Android location SDK (not served): the settings the
 * LocationClient stand-in in this folder honours.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps = false;
	boolean needAddress = false;

	/** Whether the GPS receiver may be used besides the network provider (default false) */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Whether a result carries the address (its city); default false */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
