/*
 * Speaks text through the platform TextToSpeech as one shared instance. doPlay queues each request
 * as a type/text pair. Before the engine reports a successful init, pairs wait in pending; after
 * that, each gets a numbered utterance id and is kept in speaking. When the engine reports done or
 * error for an id, the pair is removed and posted to the main thread for every registered
 * listener. doStop clears both collections, so unfinished utterances get no completion callback.
 */
package com.selronex.unitl.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.selronex.enums.OPERATION_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 语音播报：通过系统的 TextToSpeech 朗读文字。每段话读完时，在主线程上把播放时给出的类型和同一个文字对象
 * 交给每个已注册的 OnPlayCompleted。
 */
public class IFlyTTS extends IPlayer {
	private static IFlyTTS instance;

	private final TextToSpeech tts;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<OnPlayCompleted> listeners = new CopyOnWriteArrayList<OnPlayCompleted>();
	/** 正在朗读的话，按朗读编号 */
	private final Map<String, Object[]> speaking = new HashMap<String, Object[]>();
	/** 引擎就绪前要朗读的话 */
	private final List<Object[]> pending = new ArrayList<Object[]>();
	/**
	 * False before init and after a failed init; in both cases doPlay adds to pending.
	 */
	private boolean inited;
	/**
	 * Counter for utterance ids, touched only under the instance lock.
	 */
	private int nextId;
	/**
	 * The last text passed to doPlay, returned by getContent.
	 */
	private String content;

	public static synchronized IFlyTTS getInstance(Context context) {
		// The application context is kept, so the singleton does not hold on to an activity.
		if (instance == null) instance = new IFlyTTS(context.getApplicationContext());
		return instance;
	}

	private IFlyTTS(Context context) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				onEngineReady(status == TextToSpeech.SUCCESS);
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				finished(utteranceId);
			}

			@Override
			public void onError(String utteranceId) {
				finished(utteranceId);
			}
		});
	}

	private synchronized void onEngineReady(boolean success) {
		inited = success;
		if (!success) return;
		tts.setLanguage(Locale.CHINA);
		// Pending items are spoken in request order, after the language has been set.
		for (Object[] item : pending) speak(item);
		pending.clear();
	}

	private void finished(String utteranceId) {
		final Object[] item;
		synchronized (this) {
			// Removal happens under the lock, and the listener calls run outside it on the main
			// thread.
			item = speaking.remove(utteranceId);
		}
		if (item == null) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnPlayCompleted listener : listeners) {
					listener.PlayCompleted((OPERATION_TYPE) item[0], (String) item[1]);
				}
			}
		});
	}

	private void speak(Object[] item) {
		String id = String.valueOf(++nextId);
		speaking.put(id, item);
		// QUEUE_ADD appends after the current speech instead of cutting it off. The id links the
		// engine callbacks back to this entry.
		tts.speak((String) item[1], TextToSpeech.QUEUE_ADD, null, id);
	}

	@Override
	public boolean getInited() {
		return inited;
	}

	@Override
	public void setOnPlayCompleted(OnPlayCompleted playCompleted) {
		// Null and duplicates are ignored. The copy-on-write list lets listeners be added or
		// removed while a completion is being delivered.
		if (playCompleted != null && !listeners.contains(playCompleted)) listeners.add(playCompleted);
	}

	@Override
	public void removeOnPlayCompleted(OnPlayCompleted playCompleted) {
		listeners.remove(playCompleted);
	}

	@Override
	public synchronized void doPlay(OPERATION_TYPE opType, String content) {
		this.content = content;
		Object[] item = new Object[]{opType, content};
		if (inited) speak(item);
		else pending.add(item);
	}

	@Override
	public synchronized void doStop() {
		tts.stop();
		speaking.clear();
		pending.clear();
	}

	@Override
	public synchronized boolean isCompleted() {
		return speaking.isEmpty() && pending.isEmpty();
	}

	@Override
	public String getContent() {
		return content;
	}
}
