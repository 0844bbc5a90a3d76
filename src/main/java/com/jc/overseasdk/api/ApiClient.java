/*
 * Every public request goes through post. It stamps the current second, derives a key from the MD5
 * of that stamp written twice, encrypts the JSON parameters with AesUtils and hands the body to
 * send. reportPurchase instead builds the whole request into one URL so that it can be stored and
 * replayed. Because params and buildUrl read location, and send and reportPurchase read context,
 * setLocation and init must run before any request.
 */
package com.jc.overseasdk.api;

import android.content.Context;

import com.draritro.overseasdk.api.ApiUrls;
import com.draritro.overseasdk.util.AesUtils;
import com.draritro.overseasdk.util.HashUtils;
import com.draritro.overseasdk.util.KeyUtils;
import com.jc.overseasdk.pay.utils.IabResult;
import com.jc.overseasdk.pay.utils.Purchase;
import com.jc.overseasdk.util.Logger;
import com.jc.overseasdk.util.PrefsStore;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JC account server's client. Its server is picked by location as the overseas ApiClient
 * picks by region (ApiUrls), and requests take the same form: a POST of {"p": the parameters
 * encrypted with the key derived from "ts", "ts": seconds}, with ct and ac in the query, sent by
 * the overseas ApiClient's postAsync. Each answer is "" when the request failed.
 */
public class ApiClient {

    /**
     * The one object getInstance hands out; location and context set on it are read by every later
     * call.
     */
    private static ApiClient instance;
    /**
     * The application context, not the caller's, so this singleton outlives any activity.
     */
    private Context context;
    /** 1: traditional-Chinese region, 2: Malay region (as the overseas region type). */
    private int location;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Read when each request is built, so a change applies to the next request and not to ones
     * already sent.
     */
    public void setLocation(int location) {
        this.location = location;
    }

    public void init(Context context) {
        // Must run before reportPurchase, which reads PrefsStore with this context, and before
        // send, which copies it into the overseas client.
        this.context = context.getApplicationContext();
    }

    public void login(String userName, String password, ApiCallback callback) {
        // The credentials travel inside the encrypted p field of the body, never in the query.
        post("jc_user", "login", params("user_name", userName, "password", password), callback);
    }

    public void register(String userName, String password, ApiCallback callback) {
        post("jc_user", "register", params("user_name", userName, "password", password), callback);
    }

    public void changePassword(String userName, String oldPassword, String newPassword, ApiCallback callback) {
        post("jc_user", "change_password",
                params("user_name", userName, "password", oldPassword, "new_password", newPassword), callback);
    }

    /** Sets the email of a Facebook or Google account. */
    public void updateEmail(UserSession session, String email, ApiCallback callback) {
        post("jc_user", "update_email",
                params("login_type", session.loginType, "user_id", session.userId, "email", email), callback);
    }

    /** type 0: find the password of the account with this email; 1: bind it as the secure email; 2: unbind it. */
    public void sendEmail(String userId, String email, int type, ApiCallback callback) {
        // type is sent as its decimal string, for example "1" to bind.
        post("jc_user", "send_email", params("user_id", userId, "email", email, "type", String.valueOf(type)), callback);
    }

    /** The 3k account's info (its secure email). */
    public void queryUserInfo(String userId, ApiCallback callback) {
        post("jc_user", "user_info", params("user_id", userId), callback);
    }

    /** The Facebook or Google account's info (its email). */
    public void queryPlatformUserInfo(UserSession session, ApiCallback callback) {
        post("jc_user", "platform_user_info", params("login_type", session.loginType, "user_id", session.userId), callback);
    }

    public void getRegisterAgreement(Context context, ApiCallback callback) {
        // Sends no fields of its own; the parameters carry only location.
        post("jc_user", "agreement", params(), callback);
    }

    /** Reports a step the player took (the event's number), answering no one. */
    public void logEvent(Context context, String event) {
        post("jc_event", "log", params("event", event), null);
    }

    /** Sends again a request kept as its full url (its query carrying ct, ac, p and ts). */
    public void sendRequest(String url, ApiCallback callback) {
        // The body is null, unlike post's, so everything the server needs must already be in the
        // URL.
        send(url, null, callback);
    }

    /**
     * Reports a Google Play purchase, or the failure with the order id when there is no purchase.
     * The report is kept as its full url in PrefsStore "make_order" ({order_id, url} entries),
     * which GooglePayHelper prunes once the server confirms a purchase, or sends again.
     */
    public void reportPurchase(Purchase purchase, IabResult result, ChargeState state, ApiCallback callback) {
        // With a purchase, the order id is its developer payload; without one, it comes from the
        // charge state.
        String orderId = purchase != null ? purchase.getDeveloperPayload() : state.orderId;
        // user_id is read from the current UserSession at call time; the purchase fields become ""
        // when there is no purchase, so they are never left out.
        JSONObject params = params("order_id", orderId,
                "user_id", UserSession.getInstance().userId,
                "product_id", state.chargeInfo != null ? state.chargeInfo.getProductId() : "",
                "status", String.valueOf(result.getResponse()),
                "msg", result.getMessage(),
                "google_order_id", purchase != null ? purchase.getOrderId() : "",
                "purchase_data", purchase != null ? purchase.getOriginalJson() : "",
                "signature", purchase != null ? purchase.getSignature() : "");
        // Same key derivation as post, but the ciphertext and stamp go into the query, so the
        // stored URL holds the whole request.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String hashed = HashUtils.hash(timestamp);
        String url = buildUrl("pay", "google_report") + "&p="
                + AesUtils.encrypt(params.toString(), KeyUtils.deriveKey(hashed + hashed)) + "&ts=" + timestamp;
        try {
            // The report is appended before sending, so it is stored even if the send fails; two
            // reports leave [{order_id, url}, {order_id, url}]. An empty stored value starts a new
            // array, while an unparseable one throws and the report is sent without being stored.
            String kept = PrefsStore.getString(context, "make_order");
            JSONArray orders = kept.isEmpty() ? new JSONArray() : new JSONArray(kept);
            orders.put(new JSONObject().put("order_id", orderId).put("url", url));
            PrefsStore.putString(context, "make_order", orders.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(url, callback);
    }

    /**
     * Takes key and value pairs in order and expects an even count; location is added last, so
     * params("user_id", "42") gives {"user_id":"42","location":1}.
     */
    private JSONObject params(String... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                // A null value removes the key instead of storing null, so a null email, for
                // example, is left out of the request.
                json.put(pairs[i], pairs[i + 1]);
            }
            json.put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private String buildUrl(String ct, String ac) {
        String url = "";
        // Each call picks a random server from the region's list, so consecutive requests may go
        // to different hosts. For any other location the URL stays "" and only the query is
        // returned, for example "?ct=jc_user&ac=login".
        if (location == 1) {
            url = ApiUrls.twUrls[new Random().nextInt(ApiUrls.twUrls.length)];
        } else if (location == 2) {
            url = ApiUrls.bmUrls[new Random().nextInt(ApiUrls.bmUrls.length)];
        } else {
            Logger.log("location有误, 无法获取对应url");
        }
        return url + "?ct=" + ct + "&ac=" + ac;
    }

    private void post(String ct, String ac, JSONObject params, ApiCallback callback) {
        // The stamp is in seconds. Its MD5 hex is doubled before deriveKey, and the same stamp is
        // sent as ts beside p.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String hashed = HashUtils.hash(timestamp);
        String key = KeyUtils.deriveKey(hashed + hashed);
        JSONObject body = new JSONObject();
        try {
            body.put("p", AesUtils.encrypt(params.toString(), key));
            body.put("ts", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(buildUrl(ct, ac), body.toString(), callback);
    }

    /** Sends through the overseas ApiClient's request code, which answers on this thread's looper. */
    private void send(String url, String body, ApiCallback callback) {
        com.draritro.overseasdk.api.ApiClient client = com.draritro.overseasdk.api.ApiClient.getInstance();
        // Overwrites the shared overseas client's context on every send, so requests from either
        // client run with this one's context.
        client.context = context;
        client.postAsync(url, body, callback);
    }
}
