/*
 * Stores string values in the private kkk_sdk_sp SharedPreferences file. Values are encrypted with
 * CryptoHelper under one fixed key on write and decrypted with it on read.
 */
package com.draritro.overseasdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	private static CryptoHelper cipher;
	
	private static SharedPreferences getPreferences(Context context) {
		if (context == null) {
			return null;
		}
		
		SharedPreferences sp = context.getSharedPreferences("kkk_sdk_sp",
				Context.MODE_PRIVATE);
		if(cipher == null) {
			cipher = new CryptoHelper();
		}
		return sp;
	}

	public static String getSecureString(Context context, String key) {
		if (cipher == null) {
			cipher = new CryptoHelper();
		}
		// A null context returns "" without touching preferences. A missing key is read as "" and
		// is still passed through decrypt.
		return getPreferences(context) == null ? "" : CryptoHelper.decrypt(
				getPreferences(context).getString(key, ""),
				"gzzjyd20130722!@");
	}
	
	public static void putSecureString(Context context, String key, String value) {
		SharedPreferences sp = getPreferences(context);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, CryptoHelper.encrypt(value, "gzzjyd20130722!@"));
			// commit writes synchronously on the calling thread, and its boolean result is not
			// checked.
			editor.commit();
		}
	}
}
