/*
 * Three public fields serialized on demand; toString builds a new JSON object on every call.
 */
package com.draritro.overseasdk.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A special event the game receives through SpecialOnFinish; toString is the JSON it gets.
 */
public class SpecialEntry {
	public int event;
	public boolean isFinish;
	public int platformChanleId;

	@Override
	public String toString() {
		try {
			return new JSONObject().put("event", event).put("isFinish", isFinish)
					.put("platformChanleId", platformChanleId).toString();
		} catch (JSONException e) {
			// Returns an empty object instead of letting the checked exception escape toString.
			return "{}";
		}
	}
}
