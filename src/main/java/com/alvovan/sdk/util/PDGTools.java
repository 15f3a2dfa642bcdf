package com.alvovan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class PDGTools {

	// Id of R.<type>.<name> in the given package's R class, 0 when absent.
	public static int getResourceIdByName(String packageName, String type, String name) {
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void savePrefsString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	// A missing key reads as the text "null".
	public static String getPrefsString(Context context, String key) {
		return prefs(context).getString(key, "null");
	}

	public static void savePrefsBool(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getPrefsBool(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	// Removes the key whatever type it holds.
	public static void deletePrefsString(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}

	// Kept in order as a JSON array text.
	public static void savePrefsStringArray(Context context, String key, String[] values) {
		JSONArray array = new JSONArray();
		for (String value : values) {
			array.put(value);
		}
		savePrefsString(context, key, array.toString());
	}

	// Empty when the key is missing.
	public static String[] getPrefsStringArray(Context context, String key) {
		try {
			JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
			String[] values = new String[array.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = array.getString(i);
			}
			return values;
		} catch (JSONException e) {
			return new String[0];
		}
	}

	// Same device, same id: derived from ANDROID_ID and the build's device fields.
	public static String getDeviceUniqueId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = androidId + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
	}

	// First non-loopback IPv4 address of this device, null when none.
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int dpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// Turns the first occurrence of text inside the view into a link to url; earlier links stay.
	public static void addLinks(TextView textView, String text, String url) {
		SpannableString content = SpannableString.valueOf(textView.getText());
		int start = content.toString().indexOf(text);
		if (start < 0) {
			return;
		}
		content.setSpan(new URLSpan(url), start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(content);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// "HH:mm:ss" moved on by one second plus extraSeconds, wrapping at midnight.
	public static String updateTimeCounter(String time, long extraSeconds) {
		String[] parts = time.split(":");
		long seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
		seconds = Math.floorMod(seconds + 1 + extraSeconds, 86400L);
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
