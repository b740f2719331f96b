/*
 * Gives one shared ISignalCollect, created when getInstantiation is first called and reused after
 * that. All of its methods have empty bodies, so starting or stopping a read, disconnecting and
 * adding or removing listeners have no effect.
 */
package com.selronex.unitl.signal;

import android.content.Context;

import com.selronex.entity.EvaluateDevice;
import com.selronex.listener.INotifycationListener;
import com.selronex.listener.ISignalCollect;
import com.selronex.listener.ISignalEventListener;

public class Wifi implements ISignalCollect{

	/**
	 * Every call after the first returns the same object.
	 */
	public static Wifi getInstantiation(Context context){
		if(unitl==null) unitl=new Wifi();
		return unitl;
	};
	private static Wifi unitl;
	
	@Override
	public void startRead(EvaluateDevice ind) {
		
	}

	@Override
	public void stopRead() {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void addSignalEventListener(ISignalEventListener signalEventListener) {
	}
	@Override
	public void removeSignalEventListener(
			ISignalEventListener signalEventListener) {
	}
	@Override
	public void addNotifycationListener(
			INotifycationListener notifycationListener) {
		
	}
	@Override
	public void removeNotifycationListener(
			INotifycationListener notifycationListener) {
		
	}
}
