package com.deepsea.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.deepsea.login.LoginResult;
import com.deepsea.sdk.callback.ExitCallback;
import com.deepsea.sdk.callback.InitCallback;
import com.deepsea.sdk.callback.LoginCallback;
import com.deepsea.sdk.callback.LogoutCallback;
import com.deepsea.sdk.callback.PayCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Tapfuns SDK's entry (com.deepsea; the channel SDK is not rebuilt): it keeps the
 * calls it gets in {@link #calls} and answers on the main thread. Init and login succeed (code 0,
 * one player id generated per install, a fresh token), the exit prompt confirms, logout succeeds;
 * payment fails unless a test sets {@link #paid}. {@link #lastPay} and {@link #lastUpload} keep
 * what the last pay and role report carried.
 */
public class SDKEntry {

    private static SDKEntry instance;

    public final List<String> calls = new ArrayList<String>();
    public HashMap<String, String> lastPay;
    public Object[] lastUpload;
    public boolean paid;
    private final String uid = String.valueOf(200000 + new Random().nextInt(800000));
    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static SDKEntry getInstance(Context context) {
        if (instance == null) {
            instance = new SDKEntry();
        }
        return instance;
    }

    public void initSDK(Activity activity, boolean landscape, final InitCallback callback, boolean debug, boolean test) {
        calls.add("initSDK");
        main().post(new Runnable() {
            public void run() {
                callback.onInitSuccess(0, "init success");
            }
        });
    }

    public void login(Activity activity, final LoginCallback callback) {
        calls.add("login");
        final LoginResult result = new LoginResult(uid, "tf" + uid, UUID.randomUUID().toString(),
                String.valueOf(System.currentTimeMillis() / 1000));
        main().post(new Runnable() {
            public void run() {
                callback.onLoginSuccess(0, result);
            }
        });
    }

    public void pay(HashMap<String, String> params, final PayCallback callback, Activity activity) {
        calls.add("pay");
        lastPay = params;
        main().post(new Runnable() {
            public void run() {
                if (paid) {
                    callback.onPaySuccess(0, "paid");
                } else {
                    callback.onPayFailed(-1, "not paid");
                }
            }
        });
    }

    public void exitGame(Activity activity, final ExitCallback callback) {
        calls.add("exitGame");
        main().post(new Runnable() {
            public void run() {
                callback.onExit(true);
            }
        });
    }

    public void logOut(Activity activity, final LogoutCallback callback) {
        calls.add("logOut");
        main().post(new Runnable() {
            public void run() {
                callback.onLogoutSuccess();
            }
        });
    }

    public void showUserCenter(Activity activity) {
        calls.add("showUserCenter");
    }

    public void uploadUserInfo(int type, Activity activity, String roleId, String roleName, String roleLevel,
            String serverId, String serverName, String userMoney, String vipLevel) {
        calls.add("uploadUserInfo " + type);
        lastUpload = new Object[] {type, roleId, roleName, roleLevel, serverId, serverName, userMoney, vipLevel};
    }

    public void role_login_feedback(String userName, int serverId, boolean isNewRole) {
        calls.add("role_login_feedback " + userName + " " + serverId + " " + isNewRole);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        calls.add("handleResult " + requestCode);
    }

    public void sdkOnStart(Activity activity) {
        calls.add("sdkOnStart");
    }

    public void sdkOnResume(Activity activity) {
        calls.add("sdkOnResume");
    }

    public void sdkOnPause(Activity activity) {
        calls.add("sdkOnPause");
    }

    public void sdkOnStop(Activity activity) {
        calls.add("sdkOnStop");
    }

    public void sdkOnDestroy(Activity activity) {
        calls.add("sdkOnDestroy");
    }
}
