/*
 * Defines the common contract for audio players that play text or a source by operation type and
 * report completion through a listener.
 */
package com.selronex.unitl.player;

import com.selronex.enums.OPERATION_TYPE;

public abstract class IPlayer {
	/**
	 * Callback receiving the same operation type and content that were passed to doPlay.
	 */
	public interface OnPlayCompleted{
		abstract void PlayCompleted(OPERATION_TYPE opType, String content);
	}
	
	public abstract boolean getInited();
	public abstract void setOnPlayCompleted(OnPlayCompleted playCompleted);
	public abstract void removeOnPlayCompleted(OnPlayCompleted playCompleted);
	public abstract void doPlay(OPERATION_TYPE opType, String content);
	public abstract void doStop();
	public abstract boolean isCompleted();
	public abstract String getContent();
	
	public enum PLAY_TYPE{
		IFlyTTS,
		MP3
	}
}
