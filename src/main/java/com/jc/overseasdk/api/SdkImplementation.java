/*
 * Each operation receives the Activity it runs from; init alone also takes the callback that later
 * results go back through, and logout is the only one that returns a value.
 */
package com.jc.overseasdk.api;

import android.app.Activity;

import com.jc.overseasdk.entry.JCSdkChargeInfo;
import com.jc.overseasdk.entry.JCSdkInitInfo;
import com.jc.overseasdk.entry.JCSdkLoginInfo;

/**
 * What JCSdkManager hands each call to once init has run.
 */
public interface SdkImplementation {

    void init(Activity activity, JCSdkInitInfo initInfo, JCSdkCallBack callBack);

    void showExitView(Activity activity);

    void login(Activity activity, JCSdkLoginInfo loginInfo);

    void reLogin(Activity activity, JCSdkLoginInfo loginInfo);

    boolean logout(Activity activity);

    void charge(Activity activity, JCSdkChargeInfo chargeInfo);

    void accountCenter(Activity activity);

    void onDestroy(Activity activity);
}
