package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Play services' GoogleSignInAccount: the signed-in account. */
public class GoogleSignInAccount {

    /**
     * Only the id, id token and email are kept here; the real GoogleSignInAccount also gives the
     * display name, photo URL and more.
     */
    private final String id;
    private final String idToken;
    private final String email;

    GoogleSignInAccount(String id, String idToken, String email) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
