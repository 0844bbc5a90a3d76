package com.deepsea.sdk.callback;

/** Stand-in for the Tapfuns SDK (com.deepsea): the init callback. */
public interface InitCallback {
    void onInitSuccess(int code, String msg);

    void onInitError(String msg);

    void onInitFailed(int code, String msg);
}
