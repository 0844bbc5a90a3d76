package com.deepsea.sdk.callback;

/** Stand-in for the Tapfuns SDK (com.deepsea): the payment callback. */
public interface PayCallback {
    void onPaySuccess(int code, String msg);

    void onPayFailed(int code, String msg);

    void onPayError(String msg);
}
