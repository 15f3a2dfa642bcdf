package com.alvovan.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the main thread, then on the main thread sets it on the view and calls
 * onDownloadSuccess. Nothing is called when the download or decoding fails.
 */
public class PDGDownloadImage {

	public interface DownloadImage {
		void onDownloadSuccess();
	}

	private final ImageView imageView;
	private final DownloadImage listener;

	public PDGDownloadImage(ImageView imageView, DownloadImage listener) {
		this.imageView = imageView;
		this.listener = listener;
	}

	public void execute(final String url) {
		new Thread(() -> {
			Bitmap bitmap = null;
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				try (InputStream in = con.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				}
			} catch (IOException e) {
				Log.i("ProdigySDK", ">>> IMAGE_DOWNLOAD_FAILED:: " + url + " " + e);
			}
			if (bitmap == null) {
				return;
			}
			final Bitmap image = bitmap;
			new Handler(Looper.getMainLooper()).post(() -> {
				imageView.setImageBitmap(image);
				listener.onDownloadSuccess();
			});
		}).start();
	}
}
