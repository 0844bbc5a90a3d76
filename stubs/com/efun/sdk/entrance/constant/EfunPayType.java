package com.efun.sdk.entrance.constant;

/** Stand-in for the Efun SDK: payment types. */
public enum EfunPayType {
    PAY_GOOGLE
}
