/*
 * Lazily created, lock-guarded singleton; publicKey stays null until SdkImpl.init stores the init
 * info's googlePaykey in it.
 */
package com.jc.overseasdk.entry.config;

/** The Google Play billing public key (base64) from the JC SDK's init info. */
public class ConfigHolder {

    public String publicKey;

    private static ConfigHolder instance;

    public static synchronized ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
        }
        return instance;
    }
}
