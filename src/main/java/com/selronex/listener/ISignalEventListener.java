/*
 * Callback that receives real-time signals wrapped in SignalEventArgs.
 */
package com.selronex.listener;

import com.selronex.eventargs.SignalEventArgs;

public interface ISignalEventListener {
	void RTSignalEvent(SignalEventArgs arg);
}
