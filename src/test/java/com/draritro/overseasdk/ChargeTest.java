/*
 * Drives the proxy's charge on channels 1001 and 1002 against the test server. It checks that the
 * server order comes first and that its id, amount and charge info reach the channel's pay call.
 * Failed order requests must leave a visible error dialog and must never reach the channel. Tests
 * that re-register server endpoints rely on restoreServer to put the defaults back after each
 * test.
 */
package com.draritro.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.deepsea.sdk.SDKEntry;
import com.draritro.overseasdk.api.GameConfig;
import com.draritro.overseasdk.dialog.ContentDialog;
import com.draritro.overseasdk.entry.CommonSdkChargeInfo;
import com.efun.sdk.entrance.EfunSDK;
import com.efun.sdk.entrance.entity.EfunPayEntity;
import com.fenlaria.airfight.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.OverseasEndpoints;
import sdkserver.SdkServer;

/** Charge from OverseaSdkProxy: the server's order, then the channel's pay. */
public class ChargeTest extends ProxyTestBase {

    @After
    public void restoreServer() {
        OverseasEndpoints.register();
    }

    /**
     * The amount is in cents. 600 becomes "6.0" in channel 1001's pay and 6.0 in the recorded
     * order, while channel 1002 gets the cents as text, "3000" for 3000.
     */
    static CommonSdkChargeInfo gems(int cents) {
        CommonSdkChargeInfo info = new CommonSdkChargeInfo();
        info.setAmount(cents);
        info.setProductId("airfight.gems.60");
        info.setProductName("60 gems");
        info.setRoleId("r7");
        info.setServerId("s1");
        return info;
    }

    private String lastOrderId() throws Exception {
        // Returns the most recent order the test server recorded, which is the one the last charge
        // created.
        return OverseasEndpoints.orders.get(OverseasEndpoints.orders.size() - 1).getString("order_id");
    }

    @Test
    public void efunChargeOrdersThenPaysOnceWithinThreeSeconds() throws Exception {
        init(1001);
        int orders = OverseasEndpoints.orders.size();
        CommonSdkChargeInfo info = gems(600);
        proxy.charge(activity, info);
        // The loading dialog must be up as soon as charge returns, before the order reply arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ContentDialog && loading.isShowing());
        assertEquals(string(R.string.kkk_common_charge_get_info), dialogText(R.id.kkk_content_text));
        until(() -> EfunSDK.getInstance().last instanceof EfunPayEntity);
        assertFalse(loading.isShowing());
        EfunPayEntity pay = (EfunPayEntity) EfunSDK.getInstance().last;
        assertEquals(lastOrderId(), GameConfig.getInstance().orderId);
        assertEquals(GameConfig.getInstance().orderId, pay.remark);
        assertSame(info, GameConfig.getInstance().chargeInfo);
        assertEquals("6.0", pay.payMoney);
        assertEquals(6.0, OverseasEndpoints.orders.get(orders).getDouble("amount"), 0);

        // A second charge right after the first must not create another order, so the count grows
        // by one only.
        proxy.charge(activity, gems(600));
        settle();
        assertEquals(orders + 1, OverseasEndpoints.orders.size());
    }

    @Test
    public void tapfunsPayCarriesTheOrderAndTheGame() throws Exception {
        init(1002);
        SDKEntry.getInstance(activity).lastPay = null;
        proxy.charge(activity, gems(3000));
        until(() -> SDKEntry.getInstance(activity).lastPay != null);
        assertEquals(lastOrderId(), GameConfig.getInstance().orderId);
        assertEquals("101", SDKEntry.getInstance(activity).lastPay.get("game_no"));
        assertEquals("3000", SDKEntry.getInstance(activity).lastPay.get("pay_money"));
    }

    private void chargeFails(String shown) {
        proxy = new OverseaSdkProxy();
        init(1001);
        EfunSDK.getInstance().last = null;
        // A null shown means an amount of 0, which must fail with the generic order error text.
        // Otherwise 600 is charged, and shown is the text the dialog must display.
        proxy.charge(activity, gems(shown == null ? 0 : 600));
        // Waits until the loading text is gone, either replaced by another dialog or by new text
        // in the same dialog.
        until(() -> !(ShadowDialog.getLatestDialog() instanceof ContentDialog)
                || !dialogText(R.id.kkk_content_text).equals(string(R.string.kkk_common_charge_get_info)));
        assertEquals(shown == null ? string(R.string.kkk_common_charge_get_info_error) : shown,
                dialogText(R.id.kkk_content_text));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // EfunSDK.last was cleared first, so a null here means the channel's pay was never called.
        assertEquals(null, EfunSDK.getInstance().last);
    }

    @Test
    public void everyOrderFailureShowsTheErrorDialog() throws Exception {
        chargeFails(null);
        // When the order reply carries a message, the dialog shows that message as it is.
        SdkServer.register("pay", "order", p -> new SdkServer.Reply(0, new JSONObject().put("amount", 6), "out of stock"));
        chargeFails("out of stock");
        offline();
        OverseasEndpoints.register();
        chargeFails(string(R.string.kkk_common_charge_get_info_error));
    }
}
