package com.deepsea.sdk.callback;

/** Stand-in for the Tapfuns SDK (com.deepsea): the logout callback. */
public interface LogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed();
}
