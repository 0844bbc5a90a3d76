package com.efun.sdk.entrance.constant;

/** Stand-in for the Efun SDK: share targets. */
public enum EfunShareType {
    EFUN_SHARE_FACEBOOK, EFUN_SHARE_TWITTER, EFUN_SHARE_LINE
}
