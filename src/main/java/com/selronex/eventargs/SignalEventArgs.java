/*
 * Event payload that carries one real-time signal to ISignalEventListener.
 */
package com.selronex.eventargs;

import com.selronex.entity.signal.RealtimeSignal;

public class SignalEventArgs {
	/** 实时信号 */
	public RealtimeSignal RTSingal;
}
