/*
 * Unrelated static helpers for showing messages, probing the device and downloading a file; none
 * of them keeps state.
 */
package com.draritro.overseasdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	/**
	 * A message dialog with an OK button.
	 */
	public static void showMessage(Context context, String message) {
		// Must run on the UI thread with a context that can host a dialog, since it is shown at
		// once.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmulator(Context context) {
		// Returns true as soon as any one build property matches one of these emulator markers.
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
	}

	public static boolean isRooted() {
		// Checks fixed paths only and returns on the first one that exists.
		String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Saves the url's body to destPath; false when the server does not answer 200.
	 */
	public static boolean downloadFile(String url, String destPath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// getResponseCode sends the request. Any status other than 200, including other 2xx
			// codes, returns false with no file created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(destPath);
			try {
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at end of stream; the > 0 test ends the loop on that value.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			// Runs on every path, including the early false return and any IOException thrown
			// while copying.
			conn.disconnect();
		}
	}
}
