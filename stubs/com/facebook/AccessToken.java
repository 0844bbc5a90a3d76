package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken: the signed-in user's id and token. */
public final class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final String token;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return false;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
