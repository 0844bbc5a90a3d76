package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (an analytics service, not rebuilt): the events
 * logged are kept in memory, in order, as "name" or "name:parameters".
 */
public class AppEventsLogger {

    /**
     * Events are only kept in this static list and never sent, unlike the SDK, which uploads them.
     */
    private static final List<String> logged = new ArrayList<String>();

    public static void activateApp(Application application) {
        logged.add("fb_mobile_activate_app");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logged.add(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        logged.add(eventName + ":" + parameters);
    }

    public static List<String> getLoggedEvents() {
        return logged;
    }
}
