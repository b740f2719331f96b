/*
 * Callback interface with a single argument-free method, OneSecond.
 */
package com.selronex.listener;

public interface IOnSecondListener {
	void OneSecond();
}
