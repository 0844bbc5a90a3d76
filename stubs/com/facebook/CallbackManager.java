package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager. The login and share screens of the stand-in
 * are started for a result; the host hands the activity result back through onActivityResult,
 * which calls what the login or share dialog registered for that request code: RESULT_OK is a
 * success, a result intent with an "error" extra an error, anything else a cancel.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** The request codes the stand-in's screens answer to, with their callbacks. */
    class Registry implements CallbackManager {

        private final Map<Integer, FacebookCallback<Object>> callbacks = new HashMap<Integer, FacebookCallback<Object>>();
        private final Map<Integer, ResultFactory> results = new HashMap<Integer, ResultFactory>();

        public interface ResultFactory {
            Object create(Intent data);
        }

        @SuppressWarnings("unchecked")
        public <T> void register(int requestCode, FacebookCallback<T> callback, ResultFactory result) {
            callbacks.put(requestCode, (FacebookCallback<Object>) callback);
            results.put(requestCode, result);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<Object> callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            // Any RESULT_OK counts as success here, even when the intent carries an error extra,
            // and the result comes only from the registered ResultFactory; the Facebook SDK parses
            // the returned intent.
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(results.get(requestCode).create(data));
            } else if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onCancel();
            }
            return true;
        }
    }
}
