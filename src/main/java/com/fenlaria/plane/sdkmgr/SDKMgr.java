/*
 * A static slot: every getContext caller gets whatever setContext stored last, and null before the
 * first set.
 */
package com.fenlaria.plane.sdkmgr;

import android.content.Context;

/**
 * Holds the game's activity for the static bridge calls.
 */
public class SDKMgr {
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}
}
