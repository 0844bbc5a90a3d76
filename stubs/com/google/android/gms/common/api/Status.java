package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Status: a status code, 0 for success. */
public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
