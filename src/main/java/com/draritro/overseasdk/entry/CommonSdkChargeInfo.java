/*
 * A mutable data holder with no logic. Each private field has a plain getter and setter, and
 * nothing validates or copies the values, so the object holds whatever the caller last set. Unset
 * strings read as null, ints as 0 and booleans as false.
 */
package com.draritro.overseasdk.entry;

/**
 * What the game passes to charge; amount is in cents.
 */
public class CommonSdkChargeInfo {
	/**
	 * A whole number of cents, for example 499 for 4.99. It is an int, so it holds no fractional
	 * cents.
	 */
	private int amount;
	private String callBackInfo;
	private String callbackURL;
	/**
	 * This class keeps chargeMount separate from amount and never relates the two, so each must be
	 * set on its own.
	 */
	private int chargeMount;
	private String des;
	private String gameName;
	/**
	 * Read and written through getIsMMPay and setIsMMPay, not the isX form that onlyNeedPay uses,
	 * so callers must use those exact names.
	 */
	private boolean isMMPay;
	private String kkkSerect;
	/**
	 * No unit is stated here for lastMoney or rate, and both stay 0 when left unset.
	 */
	private int lastMoney;
	private boolean onlyNeedPay;
	/**
	 * productId and productName are independent strings; nothing checks that they describe the
	 * same item.
	 */
	private String productId;
	private String productName;
	private int rate;
	/**
	 * Role, server and VIP fields are strings even when their values are numeric, so no parsing or
	 * range check happens here.
	 */
	private String roleId;
	private String roleLevel;
	private String roleName;
	private String serverId;
	private String serverName;
	private String sociaty;
	/**
	 * token and uid are stored exactly as given; this class neither checks nor derives them.
	 */
	private String token;
	private String uid;
	private String vipLevel;
	/**
	 * vivoSign is held like any other string, and this class never computes or verifies it.
	 */
	private String vivoSign;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getCallBackInfo() {
		return callBackInfo;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public int getChargeMount() {
		return chargeMount;
	}

	public void setChargeMount(int chargeMount) {
		this.chargeMount = chargeMount;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public boolean getIsMMPay() {
		return isMMPay;
	}

	public void setIsMMPay(boolean isMMPay) {
		this.isMMPay = isMMPay;
	}

	public String getKkkSerect() {
		return kkkSerect;
	}

	public void setKkkSerect(String kkkSerect) {
		this.kkkSerect = kkkSerect;
	}

	public int getLastMoney() {
		return lastMoney;
	}

	public void setLastMoney(int lastMoney) {
		this.lastMoney = lastMoney;
	}

	public boolean isOnlyNeedPay() {
		return onlyNeedPay;
	}

	public void setOnlyNeedPay(boolean onlyNeedPay) {
		this.onlyNeedPay = onlyNeedPay;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getSociaty() {
		return sociaty;
	}

	public void setSociaty(String sociaty) {
		this.sociaty = sociaty;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getVivoSign() {
		return vivoSign;
	}

	public void setVivoSign(String vivoSign) {
		this.vivoSign = vivoSign;
	}
}
