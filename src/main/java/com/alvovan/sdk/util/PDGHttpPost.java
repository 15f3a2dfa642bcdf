/*
 * Encodes the held parameters as a form body and hands it to PDGHttpGet.send with the url and
 * whatever listener is set at that moment. For {"a b":"x@y","k":"v"} the body is "a+b=x%40y&k=v";
 * an empty map sends an empty body.
 */
package com.alvovan.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form-encoded POST (UTF-8, parameters in insertion order) off the main thread; the reply's body
 * reaches the listener on the main thread.
 */
public class PDGHttpPost {

	public interface Listener extends PDGHttpGet.Listener {
	}

	private final LinkedHashMap<String, String> params;
	private Listener listener;

	public PDGHttpPost(LinkedHashMap<String, String> params) {
		// The caller's map is kept by reference, so entries changed before execute are the ones
		// sent.
		this.params = params;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void execute(String url) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		PDGHttpGet.send(url, form.toString().getBytes(StandardCharsets.UTF_8), listener);
	}
}
