package com.efun.sdk.entrance.entity;

/** Stand-in for the Efun SDK: the settings screen request. */
public class EfunSettingEntity extends EfunEntity<com.efun.os.uicallback.EfunUICallBack.EfunUiLogoutCallBack> {
}
