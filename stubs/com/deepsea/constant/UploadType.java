package com.deepsea.constant;

/** Stand-in for the Tapfuns SDK (com.deepsea): the kinds of role report. */
public class UploadType {
    public static final int CREATEROLE = 1;
    public static final int ENTERGAME = 2;
}
