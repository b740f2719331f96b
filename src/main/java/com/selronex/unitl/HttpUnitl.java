/*
 * Posts URL-encoded forms on the shared background pool and delivers the reply to a Handler.
 * doPost schedules post, which builds the body, sends it, reads the response and accepts it only
 * if it parses as a JSON object. The text, or null, is sent as a message with what 0.
 * ApplicationCache.cacheThreadPool must be set first, as AppApplication does in onCreate.
 */
package com.selronex.unitl;

import android.os.Handler;
import android.os.Message;

import com.selronex.common.ApplicationCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUnitl {
	private static HttpUnitl instance;

	public static HttpUnitl getInstantiation() {
		if (instance == null) instance = new HttpUnitl();
		return instance;
	}

	/** 在后台线程提交表单，返回内容放在 msg.obj，失败为 null */
	public void doPost(final String url, final Map<String, Object> params, final Handler handler) {
		ApplicationCache.cacheThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// post runs on the pool thread, while the message is handled on the handler's
				// thread; obj is null on any failure.
				handler.obtainMessage(0, post(url, params)).sendToTarget();
			}
		});
	}

	private String post(String url, Map<String, Object> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Entries are joined by &, with keys and values encoded as UTF-8. String.valueOf
				// turns a null value into the text "null".
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as failure, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) body.write(buf, 0, len);
			in.close();
			// A body that is not a JSON object, such as a proxy's error page, is a failed call too
			String text = body.toString("UTF-8");
			new org.json.JSONObject(text);
			return text;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// disconnect runs on every path, including the early return and exceptions.
			if (conn != null) conn.disconnect();
		}
	}
}
