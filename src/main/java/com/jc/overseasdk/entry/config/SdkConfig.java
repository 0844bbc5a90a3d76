/*
 * Lazily created singleton whose fields are null until SdkImpl.init fills them; that call gives
 * customerServiceUrl and supportUrl the same serviceUrl.
 */
package com.jc.overseasdk.entry.config;

/**
 * The JC SDK's settings from its init info: the Google server client id for sign-in, and the
 * support page (one page under two names).
 */
public class SdkConfig {

    public String googleServerClientId;
    public String customerServiceUrl;
    public String supportUrl;

    private static SdkConfig instance;

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }
}
