/*
 * Tests a Google Play charge through JCSdkManager.charge, GooglePayHelper and IabHelper, using the
 * PlayStore binder bound by the device setup. Each test charges and builds
 * PlayStore.PurchaseScreen from the intent the SDK started. It hands that screen's result to
 * JCSdkManager.onActivityResult, as the game would. It then checks the chargeOnFinish result, the
 * reports the server got in PurchaseEndpoints, the orders kept under "make_order" in PrefsStore,
 * and what the Play Store still lists as owned. The other tests cover an unpaid purchase, a
 * purchase whose signature does not verify, and a device where billing cannot be bound.
 */
package com.jc.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.fenlaria.airfight.R;
import com.jc.overseasdk.entry.JCSdkChargeInfo;
import com.jc.overseasdk.pay.utils.IabHelper;
import com.jc.overseasdk.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.util.List;

import playstore.PlayStore;
import sdkserver.PurchaseEndpoints;

/** Google Play charge from JCSdkManager.charge through GooglePayHelper and the Play Store. */
public class GooglePayHelperTest extends JcTestBase {

    @Before
    public void unpaid() {
        // The paid flag in PlayStore is static, so it is reset before each test and a paid test
        // cannot leak into the next.
        PlayStore.setPaid(false);
    }

    /** Charges as the game does, once the helper's setup work is over; the purchase screen's intent. */
    private Intent charge(String orderId, String sku) throws Exception {
        return charge(game, orderId, sku);
    }

    private Intent charge(Activity from, String orderId, String sku) throws Exception {
        // Reflection reads the private iabHelper and its asyncOperation. charge is only issued
        // once asyncOperation is null, so it does not overlap the helper's setup work.
        Field helper = GooglePayHelper.class.getDeclaredField("iabHelper");
        Field operation = IabHelper.class.getDeclaredField("asyncOperation");
        helper.setAccessible(true);
        operation.setAccessible(true);
        waitFor(() -> {
            try {
                return operation.get(helper.get(GooglePayHelper.getInstance())) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        JCSdkChargeInfo info = new JCSdkChargeInfo();
        info.setOrderId(orderId);
        info.setProductId(sku);
        JCSdkManager.getInstance().charge(from, info);
        // The purchase intent is read from the activity that was passed in, which need not be the
        // one the SDK was started from.
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** The player on the Play Store's purchase screen; its result goes back as the game forwards it. */
    private void purchaseScreen(Intent screen) {
        Activity store = Robolectric.buildActivity(PlayStore.PurchaseScreen.class, screen).setup().get();
        // The result code and data are whatever the purchase screen set, passed on unchanged.
        JCSdkManager.getInstance().onActivityResult(100001, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
    }

    private static JSONObject report(String orderId, int nth) throws Exception {
        // nth counts from 0 among this order's reports, so nth 1 waits for the second report of
        // the same order.
        waitFor(() -> reports(orderId).size() > nth);
        return reports(orderId).get(nth);
    }

    private static List<JSONObject> reports(String orderId) {
        List<JSONObject> all = PurchaseEndpoints.reports();
        // Reports for other orders, including ones left by earlier tests, are dropped before
        // indexing.
        all.removeIf(r -> !orderId.equals(r.optString("order_id")));
        return all;
    }

    private String kept() {
        return PrefsStore.getString(game, "make_order");
    }

    private static List<String> owned() throws Exception {
        // This queries the bound binder directly: API 3, the game's package, type "inapp" and no
        // continuation token. It returns the product ids still owned.
        return IInAppBillingService.Stub.asInterface(PlayStore.binder(RuntimeEnvironment.getApplication()))
                .getPurchases(3, "com.fenlaria.airfight", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    @Test
    public void paidPurchaseIsReportedConfirmedAndConsumed() throws Exception {
        PlayStore.setPaid(true);
        purchaseScreen(charge("order-paid", "gem_60"));
        // Even a paid charge reports the text "charge failure!", so only the code, 0 here, tells
        // success from failure.
        assertEquals("chargeOnFinish 0 charge failure!", received("chargeOnFinish"));
        JSONObject report = report("order-paid", 0);
        assertEquals("gem_60", new JSONObject(report.getString("purchase_data")).getString("productId"));
        assertEquals("0", report.getString("status"));
        // Once the report is confirmed, the kept order list is written back as an empty JSON
        // array.
        waitFor(() -> kept().equals("[]"));
        // The paid product is consumed, so it drops out of the owned list after a while.
        waitFor(() -> {
            try {
                return !owned().contains("gem_60");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void unpaidChargeFailsAndItsReportIsKeptThenResent() throws Exception {
        // Charged from the game's current screen, not the one it started the SDK from.
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        purchaseScreen(charge(current, "order-unpaid", "gem_60"));
        assertEquals("chargeOnFinish -1 charge failure!", received("chargeOnFinish"));
        // The failure dialog is shown on the activity passed to charge, found through the dialog's
        // wrapped context.
        assertSame(current, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        JSONObject report = report("order-unpaid", 0);
        // An unpaid purchase is reported with empty purchase_data and status "1", and the order
        // stays in the kept list.
        assertEquals("", report.getString("purchase_data"));
        assertEquals("1", report.getString("status"));
        JSONArray orders = new JSONArray(kept());
        assertEquals(1, orders.length());
        assertEquals("order-unpaid", orders.getJSONObject(0).getString("order_id"));

        // The next start sends the kept report again.
        JCSdkManager.getInstance().init(game, initInfo(PlayStore.publicKeyBase64()), callback);
        // The second report for the order is the resend. After it the kept value is an empty
        // string, not "[]".
        report("order-unpaid", 1);
        assertEquals("", kept());
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        // A newly made RSA key differs from the one PlayStore signs with, so every purchase
        // signature fails to verify.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String otherKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        // onDestroy comes before the second init, so the helper is set up again with the other
        // key.
        JCSdkManager.getInstance().onDestroy(game);
        JCSdkManager.getInstance().init(game, initInfo(otherKey), callback);
        idle();
        PlayStore.setPaid(true);
        purchaseScreen(charge("order-forged", "gem_300"));
        assertEquals("chargeOnFinish -1 charge failure!", received("chargeOnFinish"));
        JSONObject report = report("order-forged", 0);
        assertEquals("", report.getString("purchase_data"));
        // The refused purchase is reported with IABHELPER_VERIFICATION_FAILED as its status. It
        // stays in the kept list and is not consumed, so the product remains owned.
        assertEquals(String.valueOf(IabHelper.IABHELPER_VERIFICATION_FAILED), report.getString("status"));
        assertTrue(kept().contains("order-forged"));
        assertTrue(owned().contains("gem_300"));
    }

    @Test
    public void withoutBillingServiceChargeShowsSetupError() throws Exception {
        JCSdkManager.getInstance().onDestroy(game);
        // Binding this action now fails, so the helper's setup cannot reach the billing service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(PlayStore.BIND_ACTION);
        JCSdkManager.getInstance().init(game, initInfo(PlayStore.publicKeyBase64()), callback);
        idle();
        JCSdkChargeInfo info = new JCSdkChargeInfo();
        info.setOrderId("order-nobilling");
        info.setProductId("gem_60");
        JCSdkManager.getInstance().charge(game, info);
        idle();
        // With no billing service, charge shows the service-init error dialog, starts no purchase
        // screen and sends the game no chargeOnFinish.
        assertEquals(string(R.string.kkk_charge_service_init_error), text(dialog(), R.id.kkk_message_content));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(callback.got.toString().contains("chargeOnFinish"));
    }
}
