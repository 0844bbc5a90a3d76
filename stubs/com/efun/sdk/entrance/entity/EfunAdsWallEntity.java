package com.efun.sdk.entrance.entity;

/** Stand-in for the Efun SDK: the ads wall request. */
public class EfunAdsWallEntity extends EfunEntity<com.efun.web.ads.inter.EfunAdsWeb.CloseCallBack> {
    public boolean callBeforeLogin;

    public void setCallBeforeLogin(boolean callBeforeLogin) {
        this.callBeforeLogin = callBeforeLogin;
    }
}
