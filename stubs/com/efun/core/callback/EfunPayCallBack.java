package com.efun.core.callback;

import android.os.Bundle;

/** Stand-in for the Efun SDK: the payment result callback. */
public interface EfunPayCallBack {
    void onPaySuccess(Bundle bundle);

    void onPayFailure(Bundle bundle);
}
