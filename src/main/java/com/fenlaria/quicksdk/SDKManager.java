/*
 * Two static lookups that read SDKMgr's stored context, so they depend on setContext having run
 * first; the numeric channel id comes back as a decimal string.
 */
package com.fenlaria.quicksdk;

import com.draritro.overseasdk.util.DeviceInfo;
import com.fenlaria.plane.sdkmgr.SDKMgr;

/**
 * The platform ids the scripts ask for, read from the manifest through DeviceInfo.
 */
public class SDKManager {

	public static String getKKKPlatformId() {
		return String.valueOf(DeviceInfo.getPlatformChannelId(SDKMgr.getContext()));
	}

	public static String getKKKPlatformChildId() {
		return DeviceInfo.getChannelIdString(SDKMgr.getContext());
	}
}
