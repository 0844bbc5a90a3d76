package com.jc.overseasdk.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A special event the game is told of (100: Facebook share, 101: Facebook like); toString is
 * the JSON the game receives.
 */
public class JCSpecialEntry {

    public int event;
    public boolean isFinish;
    public int platformChanleId;

    @Override
    public String toString() {
        try {
            return new JSONObject().put("event", event).put("isFinish", isFinish)
                    .put("platformChanleId", platformChanleId).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
