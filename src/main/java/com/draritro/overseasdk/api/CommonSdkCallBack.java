/*
 * Callbacks through which the game receives each SDK operation's outcome; every method except
 * SpecialOnFinish pairs a text payload with an int code.
 */
package com.draritro.overseasdk.api;

/**
 * What the game registers with OverseaSdkProxy.init: the SDK's results, each with a message (or
 * JSON) and a code (0 success).
 */
public interface CommonSdkCallBack {

	void initOnFinish(String message, int code);

	void loginOnFinish(String result, int code);

	void logoutOnFinish(String message, int code);

	void ReloginOnFinish(String result, int code);

	void chargeOnFinish(String message, int code);

	void exitViewOnFinish(String message, int code);

	/**
	 * The only callback without a code; its result is the JSON that SpecialEntry.toString builds.
	 */
	void SpecialOnFinish(String result);
}
