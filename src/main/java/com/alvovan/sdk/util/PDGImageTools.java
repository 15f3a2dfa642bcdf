/*
 * Finds the filesystem path behind an image uri, read straight from a file uri or looked up
 * through a content uri, and copies one file over another.
 */
package com.alvovan.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class PDGImageTools {

	// File path of the image an image-pick result points at, null when none.
	public static String getRealPath(Intent data, Context context) {
		// Neither data nor its uri may be null, because getPath reads the scheme without a check.
		return getPath(data.getData(), context);
	}

	// File path behind a file or content uri, null when none.
	public static String getPath(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equals(uri.getScheme())) {
			String[] projection = {MediaStore.Images.Media.DATA};
			// The query asks only for the DATA column; a null cursor skips the block, and
			// try-with-resources closes a non-null one.
			try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					// getColumnIndex gives -1 when the provider lacks the column, and that maps to
					// null here.
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					return column < 0 ? null : cursor.getString(column);
				}
			}
		}
		return null;
	}

	public static void copy(File src, File dst) throws IOException {
		// FileOutputStream creates dst or truncates it before the copy, and closing each channel
		// also closes its stream.
		try (FileChannel in = new FileInputStream(src).getChannel();
				FileChannel out = new FileOutputStream(dst).getChannel()) {
			in.transferTo(0, in.size(), out);
		}
	}
}
