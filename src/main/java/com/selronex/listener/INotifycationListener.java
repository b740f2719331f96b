/*
 * Callback receiving a NotifycationInfo, registered through ISignalCollect's notification listener
 * methods.
 */
package com.selronex.listener;

import com.selronex.entity.NotifycationInfo;

public interface INotifycationListener {
	void NotifycationEvent(NotifycationInfo info);
}
