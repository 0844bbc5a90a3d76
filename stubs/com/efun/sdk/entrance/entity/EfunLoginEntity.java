package com.efun.sdk.entrance.entity;

/** Stand-in for the Efun SDK: the login request. */
public class EfunLoginEntity extends EfunEntity<com.efun.platform.login.comm.callback.OnEfunLoginListener> {
}
