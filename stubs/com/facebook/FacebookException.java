package com.facebook;

/** Stand-in for the Facebook SDK's FacebookException: an error a callback reports. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
