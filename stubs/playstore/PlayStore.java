package playstore;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store, a host program: its in-app billing service (binder(), to be
 * registered by the host for BIND_ACTION in package PACKAGE) and its purchase screen
 * (PurchaseScreen, which the buy intent opens). It answers unpaid: the screen ends without a
 * purchase, unless a test calls setPaid(true); then the screen answers purchase data for the sku
 * and developer payload, signed SHA1withRSA with this stand-in's own key pair (made for each run;
 * its public half is publicKeyBase64()), and the purchase stays owned until it is consumed.
 */
public final class PlayStore {

    public static final String PACKAGE = "com.android.vending";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /** This stand-in's key pair, made once per run. */
    private static final KeyPair KEYS = newKeyPair();

    private static volatile boolean paid;
    /** purchase token to {sku, purchase data, signature}, in purchase order. */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    private PlayStore() {
    }

    public static String publicKeyBase64() {
        return Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** For a test only: whether the player pays on the purchase screen. */
    public static void setPaid(boolean pay) {
        paid = pay;
    }

    /** The billing service's binder, serving in the given context. */
    public static IBinder binder(Context context) {
        return new BillingService(context.getApplicationContext());
    }

    private static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KEYS.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static class BillingService extends IInAppBillingService.Stub {
        private final Context context;

        BillingService(Context context) {
            this.context = context;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only "inapp" on API 3 or later is reported as supported, and packageName is never
            // checked; the Play Store can also support "subs".
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            // packageName is not checked against the calling app, and owned purchases are shared
            // by all packages, whereas the Play Store keeps each app's purchases apart.
            Bundle bundle = new Bundle();
            synchronized (owned) {
                for (String[] purchase : owned.values()) {
                    if (purchase[0].equals(sku)) {
                        bundle.putInt("RESPONSE_CODE", 7); // already owned
                        return bundle;
                    }
                }
            }
            Intent screen = new Intent(context, PurchaseScreen.class)
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // type, packageName and continuationToken are ignored: every owned purchase comes back
            // in one page with no INAPP_CONTINUATION_TOKEN, while the Play Store lists one app's
            // purchases of the asked type and can page them.
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (owned) {
                for (String[] purchase : owned.values()) {
                    skus.add(purchase[0]);
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                return owned.remove(purchaseToken) != null ? 0 : 8; // 8: not owned
            }
        }
    }

    /** The purchase screen: the player pays only when a test has set paid. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            Intent result = new Intent();
            // No player is asked anything: only setPaid decides the outcome.
            if (!paid) {
                setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 1)); // user canceled
                finish();
                return;
            }
            try {
                String token = UUID.randomUUID().toString();
                String data = new JSONObject()
                        .put("orderId", "GPA." + token.substring(0, 8))
                        .put("packageName", in.getStringExtra("packageName"))
                        .put("productId", in.getStringExtra("sku"))
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", in.getStringExtra("developerPayload"))
                        .put("purchaseToken", token)
                        .toString();
                String signature = sign(data);
                synchronized (owned) {
                    owned.put(token, new String[] {in.getStringExtra("sku"), data, signature});
                }
                setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", data)
                        .putExtra("INAPP_DATA_SIGNATURE", signature));
            } catch (Exception e) {
                setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 6)); // error
            }
            finish();
        }
    }
}
