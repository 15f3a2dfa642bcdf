/*
 * Sends a GET, or from send a form-encoded POST, on a new thread and hands the reply body, read as
 * UTF-8, to the listener on the main thread. Any I/O failure hands "" instead.
 */
package com.alvovan.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET request off the main thread; the reply's body reaches the listener on the main thread.
 */
public class PDGHttpGet {

	public interface Listener {
		void onResult(String result);
	}

	/**
	 * Read when execute runs, so setting another listener later does not change a request already
	 * sent.
	 */
	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void execute(String url) {
		send(url, null, listener);
	}

	// POST when body is given. A failed request hands "" to the listener.
	static void send(final String url, final byte[] body, final Listener listener) {
		new Thread(() -> {
			// Stays "" on failure; HttpURLConnection also throws for error statuses such as 404,
			// so those replies reach the listener as "" too.
			String result = "";
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				if (body != null) {
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = con.getOutputStream()) {
						out.write(body);
					}
				}
				// The whole body is buffered in memory before decoding, 8192 bytes per read.
				try (InputStream in = con.getInputStream()) {
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; ) {
						reply.write(buffer, 0, n);
					}
					result = reply.toString("UTF-8");
				}
			} catch (IOException e) {
				Log.i("ProdigySDK", ">>> HTTP_FAILED:: " + url + " " + e);
			}
			final String reply = result;
			// Posted even on failure; a null listener simply drops the reply.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (listener != null) {
					listener.onResult(reply);
				}
			});
		}).start();
	}
}
