/*
 * Carries out every SdkImplementation call with the platform SDKs. init stores the server keys in
 * SdkConfig and ConfigHolder and passes the activity to the AppsFlyer, Facebook and Google sign-in
 * helpers. It then calls sendHistoryOrders on the Google Play helper and reports success. Login,
 * re-login and the account center start JC activities, while logout and re-login reset parts of
 * UserSession. The host must route its onActivityResult to the static method here so that sign-in
 * and billing results reach the helpers.
 */
package com.jc.overseasdk.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.jc.overseasdk.AppsFlyerHelper;
import com.jc.overseasdk.FacebookHelper;
import com.jc.overseasdk.GoogleLoginManager;
import com.jc.overseasdk.GooglePayHelper;
import com.jc.overseasdk.activity.JCAccountCenterActivity;
import com.jc.overseasdk.activity.JCLoginAcivity;
import com.jc.overseasdk.api.JCSdkCallBack;
import com.jc.overseasdk.api.SdkImplementation;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.dialog.MessageDialog;
import com.jc.overseasdk.entry.JCSdkChargeInfo;
import com.jc.overseasdk.entry.JCSdkInitInfo;
import com.jc.overseasdk.entry.JCSdkLoginInfo;
import com.jc.overseasdk.entry.config.ConfigHolder;
import com.jc.overseasdk.entry.config.SdkConfig;
import com.jc.overseasdk.util.AlertHelper;
import com.jc.overseasdk.util.Logger;
import com.jc.overseasdk.util.ResourceUtil;

/**
 * The JC SDK's work behind JCSdkManager: Facebook, Google sign-in, Google Play pay, AppsFlyer and
 * the JC screens.
 */
public class SdkImpl implements SdkImplementation {

    @Override
    public void init(Activity activity, JCSdkInitInfo initInfo, JCSdkCallBack callBack) {
        // The config singletons are filled before any helper starts, so a helper that reads them
        // during its own setup sees this init's values.
        SdkConfig.getInstance().googleServerClientId = initInfo.googleLoginKey;
        SdkConfig.getInstance().customerServiceUrl = initInfo.serviceUrl;
        SdkConfig.getInstance().supportUrl = initInfo.serviceUrl;
        ConfigHolder.getInstance().publicKey = initInfo.googlePaykey;

        AppsFlyerHelper.getInstance().trackInstall(activity);
        FacebookHelper.getInstance().init(activity, initInfo);
        GoogleLoginManager.getInstance().initialize(activity, initInfo);
        GooglePayHelper.getInstance().sendHistoryOrders();

        // Reported as soon as the calls above return; an exception from any of them skips it.
        callBack.initOnFinish("init success", 0);
    }

    /** Asks whether to leave the game; confirming reports exitViewOnFinish 0, cancel only closes. */
    @Override
    public void showExitView(Activity activity) {
        String message = activity.getString(ResourceUtil.getResId(activity, "string", "kkk_exit_game_confirm"));
        // The dialog returned by showMessage takes the callback after creation; MessageDialog
        // reads it only on click, so this still works.
        AlertHelper.showMessage(activity, message, true, true).setConfirmCallback(new MessageDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                UserSession.getInstance().callback.exitViewOnFinish("exit game", 0);
            }
        });
    }

    @Override
    public void login(Activity activity, JCSdkLoginInfo loginInfo) {
        activity.startActivity(new Intent(activity, JCLoginAcivity.class));
    }

    /** Facebook and Google switch their own account; a 3k player's account is cleared and the login screen opens again. */
    @Override
    public void reLogin(Activity activity, JCSdkLoginInfo loginInfo) {
        // An empty loginType, as after logout, falls through to the 3k branch.
        String loginType = UserSession.getInstance().loginType;
        if ("facebook".equals(loginType)) {
            FacebookHelper.getInstance().logout(activity);
        } else if ("google".equals(loginType)) {
            GoogleLoginManager.getInstance().switchAccount(activity);
        } else {
            // Only userId and email are reset here; loginType and loginState keep their old values
            // while the login screen is open.
            UserSession.getInstance().userId = "";
            UserSession.getInstance().email = "";
            activity.startActivity(new Intent(activity, JCLoginAcivity.class));
        }
    }

    @Override
    public boolean logout(Activity activity) {
        Logger.log("注销登录");
        // Only Facebook keeps an SDK session to end; Google and 3k logins are just forgotten in
        // UserSession.
        if ("facebook".equals(UserSession.getInstance().loginType)) {
            LoginManager.getInstance().logOut();
        }
        UserSession.getInstance().loginType = "";
        UserSession.getInstance().userId = "";
        UserSession.getInstance().email = "";
        UserSession.getInstance().loginState = -1;
        // The game hears of the logout synchronously, before this method returns true.
        UserSession.getInstance().callback.logoutOnFinish("logout success", 0);
        return true;
    }

    @Override
    public void charge(Activity activity, JCSdkChargeInfo chargeInfo) {
        GoogleLoginManager.getInstance().pay(activity, chargeInfo);
    }

    @Override
    public void accountCenter(Activity activity) {
        activity.startActivity(new Intent(activity, JCAccountCenterActivity.class));
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the Google Play helper is torn down here.
        GooglePayHelper.getInstance().destroy();
    }

    /**
     * Every helper is given every result whatever the requestCode, so telling which result belongs
     * to which helper is left to each one.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
        GoogleLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        GooglePayHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Goes through FacebookHelper; the overload below skips it and logs with parameters straight
     * to AppEventsLogger.
     */
    public static void logEvent(Activity activity, String eventName) {
        FacebookHelper.getInstance().logEvent(activity, eventName);
    }

    public static void logEvent(Activity activity, String eventName, Bundle params) {
        // A new logger is built on each call, from the application context.
        AppEventsLogger.newLogger(activity.getApplicationContext()).logEvent(eventName, params);
    }
}
