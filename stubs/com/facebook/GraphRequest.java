package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: the me-request answers, on the main thread, with
 * the signed-in profile (its id, and the email that goes with it when "email" is asked for).
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No network call here: the reply is built from the token's user id, and an email
                // made from that id is added when the fields list names email.
                JSONObject me = new JSONObject();
                try {
                    me.put("id", accessToken.getUserId());
                    String fields = parameters.getString("fields", "");
                    if (("," + fields + ",").contains(",email,")) {
                        me.put("email", "fb" + accessToken.getUserId() + "@facebook.example");
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
