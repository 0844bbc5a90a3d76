package com.draritro.overseasdk.entry;

/**
 * What the game passes to login and switchAccount.
 */
public class CommonSdkLoginInfo {
}
