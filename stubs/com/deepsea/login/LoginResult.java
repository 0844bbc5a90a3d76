package com.deepsea.login;

/** Stand-in for the Tapfuns SDK (com.deepsea): what a login reports. */
public class LoginResult {
    private final String uid, uname, token, timeStamp;

    public LoginResult(String uid, String uname, String token, String timeStamp) {
        this.uid = uid;
        this.uname = uname;
        this.token = token;
        this.timeStamp = timeStamp;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getToken() {
        return token;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
