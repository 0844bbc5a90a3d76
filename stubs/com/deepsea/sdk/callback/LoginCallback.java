package com.deepsea.sdk.callback;

import com.deepsea.login.LoginResult;

/** Stand-in for the Tapfuns SDK (com.deepsea): the login callback. */
public interface LoginCallback {
    void onLoginSuccess(int code, LoginResult result);

    void onLoginError(String msg);

    void onLoginFailed(int code, String msg);
}
