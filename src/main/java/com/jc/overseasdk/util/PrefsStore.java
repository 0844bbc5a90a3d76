/*
 * Reads and writes strings in one private preferences file that every caller of this class shares.
 */
package com.jc.overseasdk.util;

import android.content.Context;

/** The JC SDK's plain preferences; a missing value reads as "". */
public class PrefsStore {

    private static final String NAME = "jc_sdk_sp";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously, so a getString right after it sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
