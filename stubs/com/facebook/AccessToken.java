package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken: the signed-in user's id and token, and its expiry. */
public final class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final String token;
    private final long expires;

    /** expires: when the token stops being valid, in System.currentTimeMillis() time. */
    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Only a static field in this stub, so the token is lost with the process; the Facebook
        // SDK also caches it across restarts.
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
