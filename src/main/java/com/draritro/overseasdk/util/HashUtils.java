/*
 * A single static digest helper, which ApiClient uses to turn a timestamp into key material.
 */
package com.draritro.overseasdk.util;

import java.security.MessageDigest;

public class HashUtils {

	/**
	 * MD5 of the text as lower-case hex; "" when the digest cannot be made.
	 */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Lowered here whatever case bytesToHex returns, so the same text always gives the
			// same string.
			return AesUtils.bytesToHex(digest).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
