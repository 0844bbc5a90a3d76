/*
 * Adds server-supplied values to the common init info; SdkImpl.init copies googleLoginKey,
 * googlePaykey and serviceUrl into the config singletons.
 */
package com.jc.overseasdk.entry;

import com.draritro.overseasdk.entry.CommonSdkInitInfo;

import java.util.List;

/**
 * What the JC SDK is started with: the game's settings (the overseas SDK's init info under the JC
 * name), and the init data the overseas server gave (product ids, Google login key, Google Play
 * key, support page url).
 */
public class JCSdkInitInfo extends CommonSdkInitInfo {

    public List<String> listProductIds;
    public String googleLoginKey;
    public String googlePaykey;
    public String serviceUrl;
}
