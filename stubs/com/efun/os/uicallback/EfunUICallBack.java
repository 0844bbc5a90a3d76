package com.efun.os.uicallback;

/** Stand-in for the Efun SDK: its UI callbacks. */
public interface EfunUICallBack {
    interface EfunUiLogoutCallBack {
        void callback();
    }
}
