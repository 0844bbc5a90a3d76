package com.draritro.overseasdk.api;

import android.app.Activity;

import com.draritro.overseasdk.entry.CommonSdkChargeInfo;
import com.draritro.overseasdk.entry.CommonSdkExtendData;
import com.draritro.overseasdk.entry.CommonSdkInitInfo;
import com.draritro.overseasdk.entry.CommonSdkLoginInfo;

/**
 * PlatformSdk
 * 类名：PlatformSdk.java
 */
public interface PlatformSdk {

	public abstract void init2(Activity mContext, CommonSdkInitInfo init2Info, CommonSdkCallBack callback);

	public abstract void login2(Activity mContext, CommonSdkLoginInfo info);

	public abstract boolean isLoggedIn(Activity mContext);

	public abstract void logout2(Activity mContext);

	public abstract void switchAccount(Activity mContext, CommonSdkLoginInfo switchInfo);
	
	public abstract void pay2(Activity mContext, CommonSdkChargeInfo chargeInfo);

	public abstract void exit(Activity mContext);

	public abstract boolean isExitSupported(Activity mContext);

	public abstract void submitExtendData2(Activity mContext, CommonSdkExtendData extendInfo);

}
