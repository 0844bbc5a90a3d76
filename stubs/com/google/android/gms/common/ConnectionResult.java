package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult: a status code and its message. */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrorMessage() {
        return statusCode == SUCCESS ? null : "error " + statusCode;
    }
}
