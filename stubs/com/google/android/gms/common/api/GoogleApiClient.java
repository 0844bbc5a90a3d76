package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' GoogleApiClient: connect connects on the main thread and
 * reports onConnected to the registered callbacks, or, when the device lacks Play services, reports
 * onConnectionFailed to the builder's failure listener; a callback registered while connected is
 * told at once (on the main thread).
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final OnConnectionFailedListener failedListener;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.apis = apis;
        this.failedListener = failedListener;
    }

    public static class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<Api<?>, Object>();
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis, failedListener);
        }
    }

    /** The options the api was added with. */
    public Object getApiOptions(Api<?> api) {
        return apis.get(api);
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // No real connection is made: the only check is that the Play services package is
                // installed, and onConnectionSuspended is never called.
                int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if (availability != ConnectionResult.SUCCESS) {
                    if (failedListener != null) {
                        failedListener.onConnectionFailed(new ConnectionResult(availability));
                    }
                } else if (!connected) {
                    // Nothing here sets connected back to false, so after one success later
                    // connect calls report nothing.
                    connected = true;
                    for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                        callback.onConnected(null);
                    }
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    public void registerConnectionCallbacks(final ConnectionCallbacks callback) {
        callbacks.add(callback);
        if (connected) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnected(null);
                }
            });
        }
    }
}
