/*
 * One shared session object, created lazily under the class lock, that login code fills and that
 * logout and re-login partly clear; its strings start empty, not null.
 */
package com.jc.overseasdk.api;

/**
 * The JC player's session: the logged-in account and the game's callback.
 */
public class UserSession {

    /**
     * SdkImpl calls this directly when exit is confirmed and on logout, so it must be set before
     * either can happen.
     */
    public JCSdkCallBack callback;
    /** "3k", "facebook" or "google"; "" when logged out. */
    public String loginType = "";
    /** The account's own id: the 3k user id, or the Facebook or Google user id. */
    public String userId = "";
    /** The overseas server's user id, synced by the game. */
    public String masterUserId = "";
    public String userName = "";
    /** The password the 3k account logged in with. */
    public String userPassword = "";
    public String token = "";
    public String idToken = "";
    /** The account's email. */
    public String email = "";
    public String roleId = "";
    /** 1 logged in, -1 not. */
    public int loginState = -1;

    private static UserSession instance;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }
}
