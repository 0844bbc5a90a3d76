package com.jc.overseasdk.api;

/**
 * The answer of a server request or a sign-in: the reply's text, "" when there is none.
 */
public interface ApiCallback {
    void onResult(String result);
}
