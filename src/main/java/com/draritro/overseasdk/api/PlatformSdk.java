/*
 * Declares the lifecycle a platform SDK implementation must offer a game: init, login, account
 * switching, account center, payment, role data reporting, logout and exit. Every call takes the
 * current Activity, so implementations work against the screen the game is showing.
 */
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

	/**
	 * The callback passed here is the implementation's channel for reporting results back to the
	 * game.
	 */
	public abstract void init(Activity activity, CommonSdkInitInfo initInfo, CommonSdkCallBack callback);

	public abstract void login(Activity activity, CommonSdkLoginInfo info);

	/**
	 * Implementations return a boolean to the caller; what true means is left to each
	 * implementation.
	 */
	public abstract boolean showExitView(Activity activity);

	public abstract void openAccountCenter(Activity activity);

	public abstract void switchAccount(Activity activity, CommonSdkLoginInfo switchInfo);
	
	public abstract void pay(Activity activity, CommonSdkChargeInfo chargeInfo);

	public abstract void exit(Activity activity);

	public abstract boolean logout(Activity activity);

	public abstract void submitExtendData(Activity activity, CommonSdkExtendData extendInfo);

}
