package com.jc.overseasdk.api;

import com.draritro.overseasdk.api.CommonSdkCallBack;

/**
 * What the JC SDK reports to the game (JcSdkAdapter forwards each to the overseas proxy): the same
 * results as the overseas proxy's callback.
 */
public interface JCSdkCallBack extends CommonSdkCallBack {
}
