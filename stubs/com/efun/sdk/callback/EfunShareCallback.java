package com.efun.sdk.callback;

import android.os.Bundle;

/** Stand-in for the Efun SDK: the share callback. */
public interface EfunShareCallback {
    void onShareSuccess(Bundle bundle);

    void onShareFail(Bundle bundle);
}
