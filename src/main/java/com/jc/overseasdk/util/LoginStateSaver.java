/*
 * Reports the end of a login to the game through the shared UserSession. save sets loginState to 1
 * and sends a JSON result with code 0. clear sets it to -1 and sends code -1. Both expect
 * session.callback to be set already.
 */
package com.jc.overseasdk.util;

import android.app.Activity;

import com.jc.overseasdk.api.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where every login path ends: a login marks the session logged in and tells the game
 * (loginOnFinish, code 0, with loginType, userId, token and extEmail); a cancel or failure marks
 * it logged out and tells the game with code -1.
 */
public class LoginStateSaver {

    public static void save(Activity activity) {
        UserSession session = UserSession.getInstance();
        session.loginState = 1;
        JSONObject result = new JSONObject();
        try {
            result.put("loginType", session.loginType);
            result.put("userId", session.userId);
            // A Google login hands the game its idToken, and every other login type hands over
            // session.token.
            result.put("token", "google".equals(session.loginType) ? session.idToken : session.token);
            result.put("extEmail", session.email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        session.callback.loginOnFinish(result.toString(), 0);
    }

    public static void saveLoginState(Activity activity) {
        save(activity);
    }

    public static void clear() {
        UserSession.getInstance().loginState = -1;
        UserSession.getInstance().callback.loginOnFinish("login failure", -1);
    }
}
