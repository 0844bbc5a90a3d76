/*
 * A process-wide holder: getInstance creates one object on its first call and returns that same
 * object afterwards, so fields set by one caller are seen by all.
 */
package com.draritro.overseasdk.api;

import com.draritro.overseasdk.entry.CommonSdkChargeInfo;

/**
 * The charge in progress (its order id and info) and the game's id, for the channels' pay.
 */
public class GameConfig {
	/**
	 * Public fields start null and keep their value until someone overwrites them; nothing here
	 * clears them between charges.
	 */
	public String orderId;
	public CommonSdkChargeInfo chargeInfo;
	public String gameNo;

	private static GameConfig instance;

	public static GameConfig getInstance() {
		if (instance == null) {
			instance = new GameConfig();
		}
		return instance;
	}
}
