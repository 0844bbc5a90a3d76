package com.efun.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.efun.platform.login.comm.bean.LoginParameters;
import com.efun.sdk.entrance.entity.EfunAdsWallEntity;
import com.efun.sdk.entrance.entity.EfunCustomerServiceEntity;
import com.efun.sdk.entrance.entity.EfunEntity;
import com.efun.sdk.entrance.entity.EfunLoginEntity;
import com.efun.sdk.entrance.entity.EfunLogoutEntity;
import com.efun.sdk.entrance.entity.EfunPayEntity;
import com.efun.sdk.entrance.entity.EfunPlatformEntity;
import com.efun.sdk.entrance.entity.EfunSettingEntity;
import com.efun.sdk.entrance.entity.EfunShareEntity;
import com.efun.sdk.entrance.entity.EfunTrackingEventEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Efun SDK's entrance (the channel SDK is not rebuilt): it keeps the calls it
 * gets in {@link #calls} and the last request in {@link #last}, and answers on the main thread.
 * Login reports code "1000" for one player id generated per install, with a fresh sign and
 * timestamp; a test may set {@link #loginCode} to another outcome. Payment reports failure unless
 * a test sets {@link #paid}. Share succeeds when there is a link or picture to share. The settings
 * screen stays open until {@link #tapSettingsLogout()}.
 */
public class EfunSDK {

    private static EfunSDK instance;

    public final List<String> calls = new ArrayList<String>();
    public EfunEntity<?> last;
    public String loginCode = "1000";
    public boolean paid;
    private final String userId = String.valueOf(100000 + new Random().nextInt(900000));
    private EfunSettingEntity settings;
    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static EfunSDK getInstance() {
        if (instance == null) {
            instance = new EfunSDK();
        }
        return instance;
    }

    private void call(String name, EfunEntity<?> entity) {
        calls.add(name);
        if (entity != null) {
            last = entity;
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        call("onCreate", null);
    }

    public void efunAds(Activity activity) {
        call("efunAds", null);
    }

    public void efunAdsWall(Context context, EfunAdsWallEntity entity) {
        call("efunAdsWall", entity);
    }

    public void efunLogin(Activity activity, final EfunLoginEntity entity) {
        call("efunLogin", entity);
        final String ts = String.valueOf(System.currentTimeMillis() / 1000);
        final boolean ok = "1000".equals(loginCode);
        final LoginParameters params = new LoginParameters(loginCode, ok ? userId : null,
                ok ? UUID.randomUUID().toString() : null, ts, ok ? "login success" : "login failed");
        main().post(new Runnable() {
            public void run() {
                entity.callBack.onFinishLoginProcess(params);
            }
        });
    }

    public void efunSystemSetting(Activity activity, EfunSettingEntity entity) {
        call("efunSystemSetting", entity);
        settings = entity;
    }

    /** The player taps log out on the open settings screen. */
    public void tapSettingsLogout() {
        if (settings != null) {
            settings.callBack.callback();
            settings = null;
        }
    }

    public void efunLogout(Activity activity, final EfunLogoutEntity entity) {
        call("efunLogout", entity);
        main().post(new Runnable() {
            public void run() {
                entity.callBack.callback();
            }
        });
    }

    public void efunPay(Activity activity, final EfunPayEntity entity) {
        call("efunPay", entity);
        main().post(new Runnable() {
            public void run() {
                if (paid) {
                    entity.callBack.onPaySuccess(new Bundle());
                } else {
                    entity.callBack.onPayFailure(new Bundle());
                }
            }
        });
    }

    public void efunShare(Activity activity, final EfunShareEntity entity) {
        call("efunShare", entity);
        main().post(new Runnable() {
            public void run() {
                String picture = entity.localPicture ? entity.localPictureUrl : entity.pictureUrl;
                if (!TextUtils.isEmpty(entity.linkUrl) || !TextUtils.isEmpty(picture)) {
                    entity.callBack.onShareSuccess(new Bundle());
                } else {
                    entity.callBack.onShareFail(new Bundle());
                }
            }
        });
    }

    public void efunPlatformByStatu(Activity activity, EfunPlatformEntity entity) {
        call("efunPlatformByStatu", entity);
    }

    public void efunCustomerService(Activity activity, EfunCustomerServiceEntity entity) {
        call("efunCustomerService", entity);
    }

    public void efunTrackingEvent(Activity activity, EfunTrackingEventEntity entity) {
        call("efunTrackingEvent", entity);
    }

    public void onStart(Activity activity) {
        call("onStart", null);
    }

    public void onResume(Activity activity) {
        call("onResume", null);
    }

    public void onPause(Activity activity) {
        call("onPause", null);
    }

    public void onStop(Activity activity) {
        call("onStop", null);
    }

    public void onRestart(Activity activity) {
        call("onRestart", null);
    }

    public void onDestroy(Activity activity) {
        call("onDestroy", null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        call("onActivityResult " + requestCode, null);
    }
}
