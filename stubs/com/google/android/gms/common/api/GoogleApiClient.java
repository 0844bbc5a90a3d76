package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' GoogleApiClient: connect connects on the main thread and
 * reports onConnected to the registered callbacks; a callback registered while connected is told
 * at once (on the main thread).
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    public static class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<Api<?>, Object>();

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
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
                if (!connected) {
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
