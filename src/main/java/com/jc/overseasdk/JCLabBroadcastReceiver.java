/*
 * Forwards every broadcast it receives to the single callback given at construction and ignores
 * the intent itself. GooglePayHelper uses it to query inventory again when purchases change.
 */
package com.jc.overseasdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播后通知回调
 */
public class JCLabBroadcastReceiver extends BroadcastReceiver {
    private final ReceiverCallback callback;

    public JCLabBroadcastReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onBroadcast();
        }
    }

    public interface ReceiverCallback {
        void onBroadcast();
    }
}
