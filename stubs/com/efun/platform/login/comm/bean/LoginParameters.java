package com.efun.platform.login.comm.bean;

/** Stand-in for the Efun SDK: what a login reports. */
public class LoginParameters {
    private final String code, userId, sign, timestamp, message;

    public LoginParameters(String code, String userId, String sign, String timestamp, String message) {
        this.code = code;
        this.userId = userId;
        this.sign = sign;
        this.timestamp = timestamp;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }
}
