package com.selronex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.selronex.common.HttpDataCache;
import com.selronex.common.Parameter;
import com.selronex.dao.ConfigDAL;
import com.selronex.dao.HttpDataDAL;
import com.selronex.dao.LineInfoDAL;
import com.selronex.unitl.HttpUnitl;

import org.robolectric.Shadows;

import stubserver.ApiServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The app keeps its DAOs in static singletons; each Robolectric test has a new storage folder. */
public final class TestSupport {
	private TestSupport() {
	}

	private static ApiServer server;

	/** The server stand-in on this machine, started once; the app's API setting points at it. */
	public static synchronized ApiServer server() throws Exception {
		if (server == null) {
			server = new ApiServer(new File("stubs/server/data"));
			// The test run sets api.base to a port of this machine before the app starts
			server.start(java.net.URI.create(System.getProperty("api.base")).getPort());
		}
		return server;
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The phone's speech engine reports itself ready, as a device's does once it is bound. */
	public static void speechReady() {
		android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
		Shadows.shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
	}

	/** Runs the main looper for a while, letting work on other threads answer. */
	public static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	/** The text of every TextView on screen under the view, one per line, in tree order. */
	public static String screenText(android.view.View view) {
		StringBuilder text = new StringBuilder();
		collectText(view, text);
		return text.toString();
	}

	private static void collectText(android.view.View view, StringBuilder text) {
		// Hidden, or slid off the screen
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
		if (view instanceof android.widget.TextView) {
			CharSequence value = ((android.widget.TextView) view).getText();
			if (value != null && value.length() > 0) text.append(value).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), text);
		}
	}

	/** Posts through the app's HttpUnitl and returns the body its handler receives. */
	public static String post(String url, Map<String, Object> params) throws Exception {
		final Object[] body = {null, false};
		HttpUnitl.getInstantiation().doPost(url, params, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				body[0] = msg.obj;
				body[1] = true;
			}
		});
		idleUntil(() -> (Boolean) body[1]);
		return (String) body[0];
	}

	public static void resetSingletons() throws Exception {
		clear(ConfigDAL.class, "model");
		clear(HttpDataDAL.class, "model");
		clear(LineInfoDAL.class, "model");
		clear(HttpDataCache.class, "DataCache");
		clear(Parameter.class, "param");
		clear(com.selronex.dao.ExamDAL.class, "model");
		clear(com.selronex.dao.ExamProjectDAL.class, "model");
		clear(com.selronex.dao.ExamDetailDAL.class, "model");
		clear(com.selronex.dao.EvaluateDeviceDAL.class, "mDeviceDAL");
		clear(com.selronex.common.ExamUpload.class, "upload");
		clear(com.selronex.activity.unitl.Notifycation.class, "_notifycation");
		clear(com.selronex.unitl.player.IFlyTTS.class, "instance");
		clear(com.selronex.controller.Interaction.class, "_Action");
		clear(com.selronex.controller.SignalCollector.class, "_Unitl");
		clear(com.selronex.activity.unitl.GPSManager.class, "mLocateManager");
		clear(com.selronex.unitl.signal.Bluetooth.class, "unitl");
	}

	/** An app object's field, as the test cannot wait on it otherwise. */
	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		Object value = field.get(owner);
		return value instanceof java.util.List ? new Gson().toJson(value) : value;
	}

	/** Empties one static field of the app, such as a singleton. */
	public static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
