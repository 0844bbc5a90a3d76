package com.facebook.share;

/** Stand-in for the Facebook SDK's Sharer: what a finished share reports. */
public interface Sharer {

    final class Result {
    }
}
