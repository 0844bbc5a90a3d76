package com.jc.overseasdk.entry;

/** What a login is asked with; the JC login screen needs nothing from the game. */
public class JCSdkLoginInfo {
}
