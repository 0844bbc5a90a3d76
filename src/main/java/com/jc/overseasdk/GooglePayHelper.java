/*
 * Runs Google Play in-app billing through IabHelper: setting up the service, launching purchases,
 * reporting them to the server, consuming them and resending stored order reports. init starts
 * setup asynchronously, and only when setup succeeds does it register a purchase-update receiver,
 * set initialized and query inventory. A purchase goes from charge to purchaseListener, which
 * reports it via verifyPurchase, notifies the host and starts consumption. Orders stored under the
 * make_order preference are pruned by removeConsumedOrder and resent by sendHistoryOrders. destroy
 * undoes setup.
 */
package com.jc.overseasdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jc.overseasdk.api.ApiCallback;
import com.jc.overseasdk.api.ApiClient;
import com.jc.overseasdk.api.ChargeState;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.util.AccountStore;
import com.jc.overseasdk.util.AlertHelper;
import com.jc.overseasdk.util.Logger;
import com.jc.overseasdk.util.PrefsStore;
import com.jc.overseasdk.util.ResourceUtil;
import com.jc.overseasdk.entry.JCSdkChargeInfo;
import com.jc.overseasdk.entry.JCSdkInitInfo;
import com.jc.overseasdk.entry.config.ConfigHolder;
import com.jc.overseasdk.pay.utils.IabHelper;
import com.jc.overseasdk.pay.utils.IabResult;
import com.jc.overseasdk.pay.utils.Inventory;
import com.jc.overseasdk.pay.utils.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton that is also the broadcast callback, so a purchases-updated broadcast leads straight
 * to an inventory query.
 */
public class GooglePayHelper implements JCLabBroadcastReceiver.ReceiverCallback {

    private static GooglePayHelper instance;

    public static GooglePayHelper getInstance() {
        if (instance == null) {
            instance = new GooglePayHelper();
        }

        return instance;
    }

    private GooglePayHelper() {
    }

    /**
     * Null before init and after destroy. The listeners check for null so they can ignore results
     * that arrive after disposal.
     */
    private IabHelper iabHelper;
    private Inventory inventory;
    /**
     * Lists the product ids consumed after each inventory query. A charge that calls init passes
     * null here, and while it is null no owned items are consumed.
     */
    private JCSdkInitInfo initInfo;
    private Activity activity;

    /**
     * Set true only inside the asynchronous setup callback, so it can still be false right after
     * init returns.
     */
    private Boolean initialized = false;
    /**
     * Static, so it is not tied to one instance. It is registered on the activity captured by
     * init's setup callback.
     */
    private static JCLabBroadcastReceiver receiver;

    /**
     * Ignores results until init has created the helper. Otherwise the helper decides whether the
     * result belongs to its purchase flow.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Logger.log("onActivityResult handled by IABUtil.");
        }
    }

    /**
     * If setup has not finished by the time the init call returns, the second check fails and the
     * init error is shown. A later charge goes through once setup has completed.
     */
    public void charge(Activity activity, JCSdkChargeInfo chargeInfo) {
        this.activity = activity;

        if (!initialized) {
            init(activity, null);
        }

        if (!initialized) {
            logError(activity.getResources().getString(
                    ResourceUtil.getId(activity, "string", "kkk_charge_service_init_error")));
            return;
        }

        // 严格苛刻,google play service 不存在或被禁用,则不给充值
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
                != ConnectionResult.SUCCESS) {
            logError(activity.getResources().getString(
                    ResourceUtil.getId(activity, "string", "kkk_charge_service_available_error")));
            return;
        }

        try {
            // Launches the purchase with request code 100001 and the order id that
            // JCSdkManager.charge stored in ChargeState. removeConsumedOrder later compares each
            // stored order_id with the purchase's developer payload.
            iabHelper.launchPurchaseFlow(
                    activity,
                    chargeInfo.getProductId(),
                    100001,
                    purchaseListener,
                    ChargeState.getInstance().orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Queries inventory right after launching. If the helper is still busy,
        // IabAsyncInProgressException is caught and only printed.
        if (iabHelper != null) {
            try {
                iabHelper.queryInventoryAsync(inventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }

    }

    public void init(Activity activity, JCSdkInitInfo info) {

        // Stored on every call, even when setup has already finished.
        this.activity = activity;
        this.initInfo = info;

        Logger.log("google pay init");


        if (!initialized) {
            // The billing public key comes from ConfigHolder, so it must be configured before init
            // runs.
            iabHelper = new IabHelper(activity, ConfigHolder.getInstance().publicKey);
            iabHelper.enableDebugLogging(true);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Logger.log("pay Setup finished.");

                    // On failure nothing is registered and initialized stays false, so the next
                    // charge calls init again.
                    if (!result.isSuccess() || iabHelper == null) {
                        // Oh noes, there was a problem.

                        return;
                    }

                    receiver = new JCLabBroadcastReceiver(GooglePayHelper.this);
                    // Listens for purchase changes made outside the app's own flow, which trigger
                    // onBroadcast.
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    activity.registerReceiver(receiver, broadcastFilter);

                    Logger.log("Setup successful. Querying inventory.");
                    initialized = true;
                    try {
                        iabHelper.queryInventoryAsync(inventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Logger.log("Error querying inventory. Another async operation in progress.");
                    }

                }
            });
        }
    }


    /**
     * Rewrites the make_order JSON array, keeping every order whose order_id differs from the
     * purchase's developer payload. For example, stored [{order_id:A},{order_id:B}] with payload B
     * leaves [{order_id:A}]. Empty storage is only logged. Malformed JSON or an order missing
     * order_id stops the rewrite, leaving storage unchanged.
     */
    protected void removeConsumedOrder(Purchase finishedPurchase) {

        Logger.log("delete finished orderid");

        if (finishedPurchase == null) {
            return;
        }

        String orders = PrefsStore.getString(activity, "make_order");

        if (TextUtils.isEmpty(orders)) {
            Logger.log(" finished orderid is null");
        } else {
            try {
                JSONArray keptOrders = new JSONArray(orders);
                JSONArray remainingOrders = new JSONArray();
                for (int i = 0; i < keptOrders.length(); i++) {
                    JSONObject order = keptOrders.getJSONObject(i);

                    if (!order.getString("order_id").equals(finishedPurchase.getDeveloperPayload())) {
                        remainingOrders.put(order);
                    }
                }

                Logger.log(" finished orderid all:" + keptOrders.toString());

                PrefsStore.putString(activity, "make_order", remainingOrders.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.log("Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) {
                return;
            }

            verifyPurchase(purchase, result);

            if (result.isFailure()) {
                if (UserSession.getInstance().callback != null) {
                    UserSession.getInstance().callback.chargeOnFinish("charge failure!", -1);
                }
                AccountStore.showMessage(activity, result.getMessage());
                return;
            } else {
                if (UserSession.getInstance().callback != null) {
                    UserSession.getInstance().callback.chargeOnFinish("charge failure!", 0);
                }
            }


            Logger.log("Purchase successful." + purchase.getSku());

            try {
                iabHelper.consumeAsync(purchase, consumeListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }

    };


    /**
     * Only logs a successful consume. Nothing is retried here, but the next inventory query
     * consumes any product still owned from listProductIds.
     */
    private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                Logger.log("onConsumeFinished  :" + purchase.getOrderId());
            }
        }
    };


    /**
     * Runs after setup, after each charge and on each broadcast. It keeps the latest inventory and
     * consumes every owned product named in the init info.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Logger.log("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Logger.log("Query inventory was successful.");

            inventory = inv;
            // 消耗已购买但未消耗的商品
            if (inv == null || initInfo == null || initInfo.listProductIds == null) {
                return;
            }

            // Products that are not owned return null from getPurchase and are skipped.
            for (int i = 0; i < initInfo.listProductIds.size(); i++) {
                Purchase purchase = inv.getPurchase(initInfo.listProductIds.get(i));
                if (purchase != null) {
                    try {
                        iabHelper.consumeAsync(purchase, consumeListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Logs the error and shows it in an alert on the last stored activity, passing both flags
     * unchanged to AlertHelper.
     */
    void logError(String error) {
        Logger.log("**** TrivialDrive Error: " + error);

        // We're dizzy, we show an error message
        AlertHelper.showAlert(activity, error, true, false);
    }

    /**
     * Sends one request per stored order url, then clears make_order right away without waiting
     * for replies, so a failed send is not kept for retry. If the JSON fails to parse partway, the
     * requests already sent stay sent and storage is not cleared.
     */
    public void sendHistoryOrders() {

        Logger.log("send history order");

        String orders = PrefsStore.getString(activity, "make_order");

        if (TextUtils.isEmpty(orders)) {
            Logger.log(" history order is null");
        } else {
            Logger.log("history all:" + orders);
            try {
                JSONArray keptOrders = new JSONArray(orders);

                for (int i = 0; i < keptOrders.length(); i++) {

                    JSONObject order = keptOrders.getJSONObject(i);

                    String orderId = order.getString("order_id");

                    Logger.log("send id:" + orderId);

                    ApiClient.getInstance().sendRequest(order.getString("url"), new ApiCallback() {
                        @Override
                        public void onResult(String result) {
                            // An empty reply is ignored, and a reply with code 0 is only logged.
                            if (TextUtils.isEmpty(result)) {


                            } else {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    int code = json.optInt("code", -1);

                                    if (code == 0) {
                                        Logger.log("send history success");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }

                PrefsStore.putString(activity, "make_order", "");

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * Reports the purchase, the result and the current ChargeState. If the reply has a code key of
     * any value and the purchase succeeded, the matching stored order is removed. An empty or
     * non-JSON reply leaves it for sendHistoryOrders.
     */
    protected void verifyPurchase(final Purchase purchase, final IabResult result) {

        ApiClient.getInstance().reportPurchase(purchase, result, ChargeState.getInstance(), new ApiCallback() {
            @Override
            public void onResult(String response) {
                Logger.log("pay result:" + response);
                if (TextUtils.isEmpty(response)) {
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("code")) {
                            if (result.isSuccess()) {
                                removeConsumedOrder(purchase);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });


    }

    /**
     * Any purchase-update broadcast re-queries inventory so newly owned products get consumed. If
     * the helper is busy, an error alert is shown.
     */
    @Override
    public void onBroadcast() {
        Logger.log("Received broadcast notification. Querying inventory.");

        try {
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            logError("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Both steps run only when initialized, because the receiver is registered only after setup
     * succeeds. Exceptions are swallowed so repeated calls are harmless. Afterwards init can set
     * up a new helper.
     */
    public void destroy() {

        try {
            if (receiver != null && initialized) {
                activity.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }

        Logger.log("Destroying helper.");
        if (iabHelper != null && initialized) {
            try {
                iabHelper.dispose();
                iabHelper = null;
                initialized = false;
            } catch (Exception e) {
            }
        }
    }
}
