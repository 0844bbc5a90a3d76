package com.jc.overseasdk.entry;

import java.util.List;

/**
 * What the JC SDK is started with: the game's settings, and the init data the overseas server
 * gave (product ids, Google login key, Google Play key, support page url).
 */
public class JCSdkInitInfo {

    public List<String> listProductIds;
    public String googleLoginKey;
    public String googlePaykey;
    public String serviceUrl;

    private boolean debug;
    private String fromId3k;
    private boolean landScape;
    private String launcherActivity;
    /** 1: traditional-Chinese region, 2: Malay region. */
    private int location;
    private boolean mmPay;
    private String productName;
    private int rate;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setFromId3k(String fromId3k) {
        this.fromId3k = fromId3k;
    }

    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    public void setLauncherActivity(String launcherActivity) {
        this.launcherActivity = launcherActivity;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setMMPay(boolean mmPay) {
        this.mmPay = mmPay;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
