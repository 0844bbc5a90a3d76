package sdkserver;

import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import playstore.PlayStore;

/**
 * Part of the SDK server stand-in (see SdkServer): the JC SDK's Google Play purchase reports
 * (ct=pay, ac=google_report, issue D). Every report is recorded; the answer's code is 0 when the
 * report carries purchase data for its order signed by the Play Store stand-in's key, 1 for a
 * report of a failed purchase, 2 when the purchase data is not for the order or does not verify.
 */
public class PurchaseEndpoints {

    private static final List<JSONObject> reports = new ArrayList<JSONObject>();

    static void register() {
        SdkServer.register("pay", "google_report", params -> {
            synchronized (reports) {
                reports.add(params);
            }
            String data = params.optString("purchase_data");
            if (data.isEmpty()) {
                return SdkServer.Reply.error(1, "purchase failed: " + params.optString("msg"));
            }
            if (!verify(data, params.optString("signature"))
                    || !params.optString("order_id").equals(new JSONObject(data).optString("developerPayload"))) {
                return SdkServer.Reply.error(2, "purchase not verified");
            }
            return SdkServer.Reply.ok(new JSONObject().put("order_id", params.optString("order_id")));
        });
    }

    /** The reports received so far, oldest first. */
    public static List<JSONObject> reports() {
        synchronized (reports) {
            return new ArrayList<JSONObject>(reports);
        }
    }

    private static boolean verify(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PlayStore.publicKeyBase64(), Base64.DEFAULT))));
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
