package com.alvovan;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Android's HTTP stack under Facebook's Graph requests: Facebook turns on chunked
 * streaming for every request, which Android sends even for a GET, while the JVM's
 * HttpURLConnection then refuses to send a GET at all. Same connection, without that setting.
 * Registered for every test in robolectric.properties, so all tests share one sandbox.
 */
@Implements(className = "com.facebook.GraphRequest", isInAndroidSdk = false)
public class AndroidHttpForGraph {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
