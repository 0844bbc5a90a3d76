/*
 * A single static helper that reads cached fixes and never requests a new one.
 */
package com.draritro.overseasdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

	/**
	 * The newest fix any enabled provider still holds, or null without one or without permission.
	 */
	public static Location getLastKnownLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// getProviders(true) lists only enabled providers. The newest fix wins by time, for
			// example a 5-second-old GPS fix over a 2-minute-old network fix.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// Without location permission, getLastKnownLocation throws SecurityException, which
			// ends the search with null.
			return null;
		}
		return best;
	}
}
