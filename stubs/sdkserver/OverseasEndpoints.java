package sdkserver;

import com.draritro.overseasdk.util.HashUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the SDK server stand-in (see SdkServer): the overseas SDK's endpoints (issue E). Init
 * hands out the game's Play products, the Google sign-in key, the Play billing stand-in's public
 * key, the support page and {@link #notice} when one is set; login gives each (login_type,
 * sdk_user_id) a stable user id (a "3k" login needs a JC account with that id, see JcEndpoints, a
 * "google" login an id token for the Google sign-in key and that id, the others a token); role
 * logins, new roles and orders are kept in memory.
 */
public class OverseasEndpoints {

    static final String[] PRODUCTS = {"airfight.gems.60", "airfight.gems.300", "airfight.gems.980"};
    public static final String GOOGLE_LOGIN_KEY = "airfight-server.apps.googleusercontent.example";
    static final String SERVICE_URL = "http://apisdk.service-a.example/support";

    /** The notice init hands out (title, content, btn_text, url), or null for none. */
    public static JSONObject notice;
    public static final List<JSONObject> roleLogins = new ArrayList<JSONObject>();
    public static final List<JSONObject> roleAdds = new ArrayList<JSONObject>();
    public static final List<JSONObject> orders = new ArrayList<JSONObject>();
    private static final Map<String, String> userIds = new HashMap<String, String>();

    public static void register() {
        SdkServer.register("init", null, params -> {
            JSONObject data = new JSONObject()
                    .put("product_ids", new JSONArray(PRODUCTS))
                    .put("google_login_key", GOOGLE_LOGIN_KEY)
                    .put("google_pay_key", playstore.PlayStore.publicKeyBase64())
                    .put("service_url", SERVICE_URL);
            if (notice != null) {
                data.put("notice", notice);
            }
            return SdkServer.Reply.ok(data);
        });
        SdkServer.register("user", "user_login", params -> {
            String type = params.optString("login_type"), sdkUserId = params.optString("sdk_user_id");
            String token = params.optString("token");
            boolean verified = "3k".equals(type) ? JcEndpoints.hasUser(sdkUserId)
                    : "google".equals(type) ? token.equals(GOOGLE_LOGIN_KEY + "." + sdkUserId) : !token.isEmpty();
            if (type.isEmpty() || sdkUserId.isEmpty() || !verified) {
                return SdkServer.Reply.error(1, "login not verified");
            }
            String userId;
            synchronized (userIds) {
                userId = userIds.get(type + "/" + sdkUserId);
                if (userId == null) {
                    userId = String.valueOf(10001 + userIds.size());
                    userIds.put(type + "/" + sdkUserId, userId);
                }
            }
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            return SdkServer.Reply.ok(new JSONObject().put("user_id", userId).put("ts", ts)
                    .put("sn", HashUtils.hash(userId + ts + params.getString("token"))));
        });
        SdkServer.register("user", "role_login", params -> keep(roleLogins, params));
        SdkServer.register("user", "role_add", params -> keep(roleAdds, params));
        SdkServer.register("pay", "order", params -> {
            if (!(params.optDouble("amount", 0) > 0)) {
                return SdkServer.Reply.error(2, "cannot price the order");
            }
            String orderId;
            synchronized (orders) {
                orderId = "OS" + System.currentTimeMillis() + "-" + (orders.size() + 1);
                orders.add(new JSONObject(params.toString()).put("order_id", orderId));
            }
            return SdkServer.Reply.ok(new JSONObject().put("order_id", orderId).put("amount", params.getDouble("amount")));
        });
    }

    private static SdkServer.Reply keep(List<JSONObject> list, JSONObject params) {
        synchronized (list) {
            list.add(params);
        }
        return SdkServer.Reply.ok(new JSONObject());
    }
}
