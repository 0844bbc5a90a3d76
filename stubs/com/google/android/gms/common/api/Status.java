package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Status: the result of a call that its callers do not read. */
public final class Status {
}
