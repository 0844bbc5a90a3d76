package com.efun.sdk.entrance.entity;

/** Stand-in for the Efun SDK: what its entity classes share, the callback the caller sets. */
public class EfunEntity<T> {
    public T callBack;

    public void setEfunCallBack(T callBack) {
        this.callBack = callBack;
    }
}
