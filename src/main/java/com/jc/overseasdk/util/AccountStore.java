/*
 * Keeps one account, a name and a password, in the JC preferences as a small JSON object. It also
 * hands out a suggested name and password for one-click registration, and these stay fixed until
 * saveAccount clears them. The suggestions are shared static state, so their getters and
 * saveAccount are synchronized on the class. The rest is regex checks for names, passwords and
 * emails, decryption of server replies, and manifest meta-data lookup.
 */
package com.jc.overseasdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.draritro.overseasdk.util.AesUtils;
import com.draritro.overseasdk.util.HashUtils;
import com.draritro.overseasdk.util.KeyUtils;
import com.jc.overseasdk.entry.UserInfo;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 3k account kept on the device for the next login, the account rules, and small helpers.
 */
public class AccountStore {

    /** 6 to 20 letters or digits, starting with a letter. */
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z][A-Za-z0-9]{5,19}");
    /** 6 to 20 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,20}");
    private static String suggestedName;
    private static String suggestedPassword;
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    public static void showMessage(Activity activity, String message) {
        AlertHelper.showMessage(activity, message, true, false);
    }

    public static synchronized void saveAccount(String userName, String password, Context context) {
        // Clearing both suggestions makes the next getSuggestedUsername and getSuggestedPassword
        // calls draw fresh values, so a name already saved is not offered again.
        suggestedName = null;
        suggestedPassword = null;
        JSONObject account = new JSONObject();
        try {
            account.put("user_name", userName);
            account.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Overwrites any earlier account, so only one is ever kept under "jc_account".
        PrefsStore.putString(context, "jc_account", account.toString());
    }

    /** The account kept by saveAccount, or null when there is none. */
    public static UserInfo getUserInfo(Context context) {
        String saved = PrefsStore.getString(context, "jc_account");
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            JSONObject account = new JSONObject(saved);
            // getString throws when either key is missing, so a stored object without a password
            // also reads as no account.
            return new UserInfo(account.getString("user_name"), account.getString("password"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The name suggested for one-click registration; the same until an account is saved, then a
     * new one.
     */
    public static synchronized String getSuggestedUsername() {
        if (suggestedName == null) {
            // nextInt(90000000) gives 0 to 89999999, so the number is always 8 digits, from
            // 10000000 to 99999999. A draw of 5 gives "jc10000005", which is 10 characters and
            // passes isValidUsername.
            suggestedName = "jc" + (10000000 + new Random().nextInt(90000000));
        }
        return suggestedName;
    }

    /** The password suggested with that name: 10 letters or digits, renewed with the name. */
    public static synchronized String getSuggestedPassword() {
        if (suggestedPassword == null) {
            String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
            SecureRandom random = new SecureRandom();
            StringBuilder password = new StringBuilder();
            // Ten draws from 36 lowercase letters and digits always satisfy the PASSWORD pattern.
            for (int i = 0; i < 10; i++) {
                password.append(chars.charAt(random.nextInt(chars.length())));
            }
            suggestedPassword = password.toString();
        }
        return suggestedPassword;
    }

    public static boolean isValidUsername(String userName) {
        return USERNAME.matcher(userName).matches();
    }

    public static boolean isValidPassword(String password) {
        return PASSWORD.matcher(password).matches();
    }

    public static boolean isValidEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    /** The text of a reply's {"d", "ts"} data, decrypted with the key derived from its ts. */
    public static String decodeData(JSONObject data) throws JSONException {
        // The key depends only on the reply's ts, so the same ts always yields the same key. A
        // missing "ts" or "d" throws JSONException before any decryption.
        String hashed = HashUtils.hash(data.getString("ts"));
        return AesUtils.decrypt(data.getString("d"), KeyUtils.deriveKey(hashed + hashed));
    }

    /** The application's meta-data value for the key, "" when there is none. */
    public static String getMetaValue(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Manifest values are not always strings (a number stays an Integer in the Bundle), so
            // String.valueOf turns them into text. A missing bundle, a missing key or an unknown
            // package all end in the empty result below.
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
