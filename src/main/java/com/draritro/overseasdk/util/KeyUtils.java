/*
 * String helpers that build the AES key and IV used by AesUtils. Both methods return null on an
 * exception, such as a null input.
 */
package com.draritro.overseasdk.util;

public class KeyUtils {
	
	// 每隔三个字符取一个，最多取16个
	public static String deriveKey(String sourceKey) {
		try {
			String key = new String();
			int len = sourceKey.length();
			// For a 64-character input, indices 0, 3, …, 45 give 16 characters. A 40-character
			// input gives only 14 characters (indices 0 to 39).
			for (int i = 0; i <= len - 1 && key.length() < 16; i += 3) {
				char ch = sourceKey.charAt(i);
				key += ch;
			}
			return key;
		 } catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String reverse(String sourceKey) {
		try {
			String key = new String();
			int len = sourceKey.length();
			for (int i = 0; i < len; i++) {
				// The string is reversed by character, so "abcd" gives "dcba"; AesUtils uses the
				// result as the IV.
				char ch = sourceKey.charAt(len - 1 - i);
				key += ch;
			}
			return key;
		 } catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
