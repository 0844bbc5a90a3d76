/*
 * Settings the game fills in before init. There are only plain accessors, and location is 0 until
 * set, which is neither of the two regions; MainActivity sets 1 before calling init.
 */
package com.draritro.overseasdk.entry;

/**
 * What the game passes to init; location is the region (1 traditional Chinese, 2 Malay).
 */
public class CommonSdkInitInfo {
	private boolean debug;
	private String fromId3k;
	private boolean landScape;
	private String launcherActivity;
	private int location;
	/**
	 * Its accessors are isMMPay and setMMPay, unlike the charge info's getIsMMPay.
	 */
	private boolean MMPay;
	private String productName;
	/**
	 * productName stays null and rate stays 0 when the game leaves them unset.
	 */
	private int rate;

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getFromId3k() {
		return fromId3k;
	}

	public void setFromId3k(String fromId3k) {
		this.fromId3k = fromId3k;
	}

	public boolean isLandScape() {
		return landScape;
	}

	public void setLandScape(boolean landScape) {
		this.landScape = landScape;
	}

	public String getLauncherActivity() {
		return launcherActivity;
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

	public boolean isMMPay() {
		return MMPay;
	}

	public void setMMPay(boolean MMPay) {
		this.MMPay = MMPay;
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
}
