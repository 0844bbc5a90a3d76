/*
 * Holds the logged-in user's state in one process-wide instance that several parts of the SDK read
 * and write. ApiClient.requestPayOrder reads its sdkUserId, loginType and userId directly, so
 * login has to fill them before a payment order is placed.
 */
package com.draritro.overseasdk.api;

/**
 * 用户session信息
 * 类名：UserSession.java
 */
public class UserSession {
	/**
	 * Starts at -1 until a result code is stored.
	 */
	public int statusCode = -1;
	public String userName = "";
	public String timestamp;
	public String sign;
	public String userId;
	public String token;
	public String sdkUserId = "";
	public String extra="";
	public String sessionTag;
	public CommonSdkCallBack callback;
	public String loginType;
	public String extLoginInfo = "";
	public int platformChannelId;
	public boolean isValid = true;

	private String isChangeUser;

	private boolean hasCheck = true;

	private static UserSession instance;

	/**
	 * The private constructor forces all access through getInstance, which creates the single
	 * instance on first use.
	 */
	private UserSession(){}

	public static UserSession getInstance(){
		if(instance == null){
			instance = new UserSession();
		}

		return instance;
	}

	@Override
	public String toString() {
		StringBuilder sbBuilder = new StringBuilder();
		return sbBuilder.append("{")
				.append("\"statusCode\":\"").append(statusCode).append("\", ")
				.append("\"userName\":\"").append(userName).append("\", ")
				.append("\"sign\":\"").append(sign).append("\",")
				.append("\"userId\" : \"").append(userId).append("\",")
				.append("\"platformChanleId\" : \"").append(platformChannelId).append("\" ,")
				.append("\"timestamp\" :  \"").append(timestamp).append("\" ,")
				.append("\"isChangeUser\" :  \"").append(isChangeUser).append("\" ,")
				.append("\"hasCheck\" :  \"").append(hasCheck).append("\" ,")
				.append("\"oldUserId\" :  \"").append(sdkUserId).append("\"")
				.append("}").toString();
	}

}
