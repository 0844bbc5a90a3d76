package com.jc.overseasdk.api;

/**
 * What the JC SDK reports to the game (JcSdkAdapter forwards each to the overseas proxy).
 */
public interface JCSdkCallBack {

    void initOnFinish(String message, int code);

    void loginOnFinish(String result, int code);

    void ReloginOnFinish(String message, int code);

    void logoutOnFinish(String message, int code);

    void chargeOnFinish(String message, int code);

    void exitViewOnFinish(String message, int code);

    void SpecialOnFinish(String result);
}
