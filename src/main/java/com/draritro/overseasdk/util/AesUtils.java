/*
 * Encrypts and decrypts strings with AES in CBC mode. The key's bytes are the AES key and the
 * reversed key from KeyUtils.reverse is the IV, so the key needs to encode to 16 bytes to give a
 * valid IV. Padding is done by hand: encrypt fills with zeros up to a whole block and returns
 * uppercase hex, and decrypt parses the hex and drops trailing zero bytes. Both methods return
 * null on any exception.
 */
package com.draritro.overseasdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    public static String encrypt(String plaintxt, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = plaintxt.getBytes();
            int plaintextLength = dataBytes.length;
            // 补零到块大小的整数倍
            if (plaintextLength % blockSize != 0) {
                // Example: 20 bytes with a 16-byte block round up to 20 + (16 - 4) = 32, and the
                // 12 extra bytes of the new array stay zero.
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            String iv = KeyUtils.reverse(key);
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(plaintext);
            return bytesToHex(encrypted);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String bytesToHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        String stmp = "";
        for (int n = 0; n < data.length; n++) {
            // & 255 turns the signed byte into 0–255, so -1 becomes ff. A single digit gets a
            // leading 0, so 10 becomes 0a.
            stmp = java.lang.Integer.toHexString(data[n] & 255);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString().toUpperCase();
    }

    public static byte[] hexToBytes(String strhex) {
        // Empty input gives null. With an odd length the last digit is ignored, and a non-hex
        // digit throws NumberFormatException.
        if (strhex.length() < 1) {
            return null;
        } else {
            byte[] result = new byte[strhex.length() / 2];
            for (int i = 0; i < strhex.length() / 2; i++) {
                int high = Integer.parseInt(strhex.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(strhex.substring(i * 2 + 1, i * 2 + 2), 16);
                // Example: "1F" gives 1*16 + 15 = 31.
                result[i] = (byte) (high * 16 + low);
            }
            return result;
        }
    }


    public static String decrypt(String encryptText, String key) {
        try {
            byte[] crp = hexToBytes(encryptText);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            String iv = KeyUtils.reverse(key);
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());

            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] result = cipher.doFinal(crp);
            // 去掉加密时补的零
            int end = result.length;
            // Real trailing zero bytes in the plaintext are removed too, because they can't be
            // told apart from the padding.
            while (end > 0 && result[end - 1] == 0) {
                end--;
            }
            return new String(result, 0, end);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
