/*
 * Both directions share one cipher factory and turn every failure into an empty string, so callers
 * cannot tell a failure from an empty value.
 */
package com.draritro.overseasdk.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the values PrefsStore keeps, under the key it gives: encrypt gives Base64, decrypt
 * reverses it; an empty or unreadable value reads as "".
 */
public class CryptoHelper {

	public static String encrypt(String value, String key) {
		// Empty input returns early, so encrypt("") and decrypt("") both give "" without using the
		// key.
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		try {
			// Encodes with NO_WRAP, giving a single line with no newlines; decrypt must use the
			// same flag to read it back.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String decrypt(String value, String key) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are used directly as the AES key, so the key string must encode to
		// 16, 24 or 32 bytes; otherwise init throws and the caller gets "".
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}
