/*
 * Contract for a signal source. startRead takes the EvaluateDevice to read from, and stopRead and
 * disconnect end reading. Listeners subscribe to real-time signals and to notifications.
 */
package com.selronex.listener;

import com.selronex.entity.EvaluateDevice;

/** 信号采集方式：蓝牙、WIFI、串口 */
public interface ISignalCollect {
	void startRead(EvaluateDevice device);

	void stopRead();

	void disconnect();

	void addSignalEventListener(ISignalEventListener listener);

	void removeSignalEventListener(ISignalEventListener listener);

	void addNotifycationListener(INotifycationListener listener);

	void removeNotifycationListener(INotifycationListener listener);
}
