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

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store, a host program: its in-app billing service (binder(), to be
 * registered by the host for BIND_ACTION in package PACKAGE) and its purchase screen
 * (PurchaseScreen, which the buy intent opens). It answers unpaid: the screen ends without a
 * purchase, unless a test calls setPaid(true); then the screen answers purchase data for the sku
 * and developer payload, signed SHA1withRSA with this stand-in's own key pair (fixed here; its
 * public half is publicKeyBase64()), and the purchase stays owned until it is consumed.
 */
public final class PlayStore {

    public static final String PACKAGE = "com.android.vending";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCVJe9/h9ESCkvV98mUQqIuqnoB9RqmMLcTWghoz1LdPWFYrVHkmSZycooVStm8YuI7x74oMQyXK6p4WOOY1aOsXn9Oufw78NnNLDJKGhGBDNA4aoRtArb6I0P4VDasU3Fy9snZbD2r/4Q+N3JgVUzT6NJxCFpHadrlgEM+hA6YGQIDAQAB";
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAJUl73+H0RIKS9X3yZRCoi6qegH1GqYwtxNaCGjPUt09YVitUeSZJnJyihVK2bxi4jvHvigxDJcrqnhY45jVo6xef065/Dvw2c0sMkoaEYEM0DhqhG0CtvojQ/hUNqxTcXL2ydlsPav/hD43cmBVTNPo0nEIWkdp2uWAQz6EDpgZAgMBAAECgYAAlgUSYbS7FupEXXRfzkE34LiZAF8J7yARBeYJj2L6do7G2+t58/YYNgX/3mrrmBHefULsgoDTqTrCvUqro49AkRdHqIc2vSRLtnK1Yc8ymdGxL1zbbqVx/8GhL9ltKEEUxLlPr2tNHJ0hd6c8WHuJ6+dmtmhaz448Meu/huo8FwJBAMgXBExQoH60PdWok+mOvvAffHV0TMvEYcaH1/y2EIbHwpar8+/7b+Xoc/tpKIx9l7jek+yzXHhQOYY6Hsg8+AMCQQC+0uquazesxMXGdf8+WZbZStPDT/T28fQfdxZrxTM7Rr78H3ph7TO76j/DCrXT3EE3FotHVC8iNerzoUjUabqzAkBTye+u1YSgCnJqanGmOHSUsVq5BL60BcS8El7MIKHDDxvZZKB+Olidej43Zc3pJx7F988SK/npGA8+uk/xojZpAkAzNr4/g40UtFb0NbUEUd0XgmqlL69qG3POghKlZ+6hCRK27efVomjRFUR5n0U/kAx8sXM9+I0R3HCrZGz8fUfbAkEAqMiWECjylYiZl/QRFwqBNziWJ3xgdg/4ExtQJIwz4NOuEmqNK6s8jWeOcRD53Cx+1uy5sP0zY/8jHCL3OEFQHg==";

    private static volatile boolean paid;
    /** purchase token to {sku, purchase data, signature}, in purchase order. */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    private PlayStore() {
    }

    public static String publicKeyBase64() {
        return PUBLIC_KEY;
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
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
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
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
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
