package com.appsflyer;

import android.app.Application;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib, an ad-attribution service that is not rebuilt:
 * startTracking only keeps the application and dev key it was started with.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Ignores application and reports nothing, unlike AppsFlyer, which starts session tracking.
     */
    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
    }

    /** The dev key tracking was started with, or null before startTracking. */
    public String getTrackingDevKey() {
        return devKey;
    }
}
