/*
 * Holds one lazily created shared helper that starts AppsFlyer install tracking for the host
 * application. The developer key is read from the activity's metadata entry named AF_DEV_KEY.
 */
package com.jc.overseasdk;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.jc.overseasdk.util.AccountStore;

public class AppsFlyerHelper {

    private static AppsFlyerHelper instance;

    public static AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    public void trackInstall(Activity activity) {
        AppsFlyerLib.getInstance().startTracking(activity.getApplication(),
                AccountStore.getMetaValue(activity, "AF_DEV_KEY"));
    }

}
