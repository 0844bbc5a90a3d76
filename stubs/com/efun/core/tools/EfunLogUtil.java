package com.efun.core.tools;

/** Stand-in for the Efun SDK: its log switches. */
public class EfunLogUtil {
    public static boolean debug, info;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void enableInfo(boolean enable) {
        info = enable;
    }
}
