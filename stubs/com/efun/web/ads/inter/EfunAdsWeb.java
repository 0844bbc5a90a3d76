package com.efun.web.ads.inter;

/** Stand-in for the Efun SDK: its ads web page. */
public interface EfunAdsWeb {
    interface CloseCallBack {
        void webViewClosed();
    }
}
