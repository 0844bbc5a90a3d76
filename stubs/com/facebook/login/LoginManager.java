package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager (sign-in is not rebuilt). The login screen is an
 * intent started for a result; when the host hands RESULT_OK back through the CallbackManager,
 * the player is signed in with a generated user id and token (see CallbackManager).
 */
public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    /** How long a login's token lasts: 60 days. */
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, callback,
                new CallbackManager.Registry.ResultFactory() {
                    @Override
                    public Object create(Intent data) {
                        // Each login makes a new random 15-digit id and token, so the same player
                        // gets a different id every time, unlike a real login.
                        String userId = String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 8e14));
                        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId,
                                System.currentTimeMillis() + TOKEN_LIFETIME);
                        AccessToken.setCurrentAccessToken(token);
                        return new LoginResult(token);
                    }
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
