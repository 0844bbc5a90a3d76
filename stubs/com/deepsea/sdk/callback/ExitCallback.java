package com.deepsea.sdk.callback;

/** Stand-in for the Tapfuns SDK (com.deepsea): the exit confirmation callback. */
public interface ExitCallback {
    void onExit(boolean isExit);
}
