/*
 * Plays one audio file at a time with MediaPlayer as a shared instance. doPlay releases any
 * current player, then prepares and starts a new one on the file path. On completion the player is
 * released and every listener receives the type and path. isCompleted is true whenever no player
 * is held, including after a failed start.
 */
package com.selronex.unitl.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.selronex.enums.OPERATION_TYPE;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 播放声音文件：content 是文件路径，放完时把类型和路径交给每个已注册的 OnPlayCompleted。
 */
public class MP3Player extends IPlayer {
	private static MP3Player instance;

	private final List<OnPlayCompleted> listeners = new CopyOnWriteArrayList<OnPlayCompleted>();
	private MediaPlayer player;
	private String content;

	public static synchronized IPlayer getInstance(Context context) {
		if (instance == null) instance = new MP3Player();
		return instance;
	}

	@Override
	public boolean getInited() {
		// Always true, because there is no engine to wait for.
		return true;
	}

	@Override
	public void setOnPlayCompleted(OnPlayCompleted playCompleted) {
		if (playCompleted != null && !listeners.contains(playCompleted)) listeners.add(playCompleted);
	}

	@Override
	public void removeOnPlayCompleted(OnPlayCompleted playCompleted) {
		listeners.remove(playCompleted);
	}

	@Override
	public void doPlay(final OPERATION_TYPE opType, final String content) {
		// Stopping first lets a new request cut off the previous file, and the cut-off file
		// produces no completion callback.
		doStop();
		this.content = content;
		try {
			player = new MediaPlayer();
			player.setDataSource(content);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is released before listeners run, so a listener may call doPlay
					// straight away.
					doStop();
					for (OnPlayCompleted listener : listeners) listener.PlayCompleted(opType, content);
				}
			});
			// prepare blocks the calling thread until the file is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure nothing plays and no listener is told.
			doStop();
		}
	}

	@Override
	public void doStop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public boolean isCompleted() {
		return player == null;
	}

	@Override
	public String getContent() {
		return content;
	}
}
