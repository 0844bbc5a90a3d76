package com.efun.sdk.entrance.entity;

/** Stand-in for the Efun SDK: the logout request. */
public class EfunLogoutEntity extends EfunEntity<com.efun.os.uicallback.EfunUICallBack.EfunUiLogoutCallBack> {
}
