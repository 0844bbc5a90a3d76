/*
 * Holds a name and password pair that cannot change after construction; either may be null, since
 * the constructor does not check.
 */
package com.jc.overseasdk.entry;

/** A 3k account kept on the device. */
public class UserInfo {

    private final String userName;
    private final String userPassword;

    public UserInfo(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }
}
