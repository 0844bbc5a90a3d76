/*
 * Used in a fixed order: construct it with the base64 key, call startSetup and wait for a
 * successful result, then run launchPurchaseFlow, queryInventoryAsync or consumeAsync one at a
 * time, and finally dispose. The asyncOperation name acts as a claim: each start method takes it
 * or throws IabAsyncInProgressException, and it is freed when the result is delivered. Queries and
 * consumes make their blocking service calls on a fresh thread and post results through
 * mainHandler. A purchase stays claimed until the host activity forwards its onActivityResult to
 * handleActivityResult. service is set only when setup succeeds, and requireService turns its
 * absence into an error result.
 */
package com.jc.overseasdk.pay.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (bound by intent in package com.android.vending):
 * setup, owned purchases, the purchase flow and consumption. Purchase data is accepted only when
 * its signature verifies (SHA1withRSA) against the public key given here. One asynchronous
 * operation at a time; every listener is called on the main thread.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /**
     * Codes made up by this helper, kept negative so they stay apart from the service's
     * non-negative response codes.
     */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    /**
     * Only one-time in-app items are bought, listed and consumed.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    /**
     * volatile so worker threads and posted runnables see the write made by dispose.
     */
    private volatile boolean disposed;
    private ServiceConnection serviceConnection;
    /**
     * Non-null only after a successful setup check; volatile because the connection callbacks
     * write it and worker threads read it.
     */
    private volatile IInAppBillingService service;
    /**
     * Name of the operation holding the helper, null when none; changed only under the instance
     * lock.
     */
    private String asyncOperation;

    private int purchaseRequestCode;
    /**
     * Non-null only while a purchase screen is out; handleActivityResult clears it before calling
     * it, so a repeated result is ignored.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so binding and unbinding do not depend on an activity
        // that may be destroyed.
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * The listener hears from onServiceConnected once the bind completes, or directly below if the
     * bind is refused; a connection that arrives after dispose reports nothing.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) return;
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (billing == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.");
                } else {
                    try {
                        // The service is kept only if it supports API 3 for in-app items;
                        // otherwise service stays null and every later call fails in
                        // requireService.
                        int response = billing.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            service = billing;
                            result = new IabResult(response, "Setup successful.");
                        } else {
                            result = new IabResult(response, "In-app billing not supported.");
                        }
                    } catch (Exception e) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error checking billing support: " + e);
                    }
                }
                logDebug(result.toString());
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, every call fails in requireService until onServiceConnected
                // sets service again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, which bindService requires for services on
        // newer Android.
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            bound = false;
        }
        if (!bound) {
            // Cleared so dispose does not unbind a connection that was never bound.
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * A second call finds serviceConnection null and only sets the flags again; a purchase result
     * arriving afterwards is ignored because purchaseListener is gone.
     */
    public void dispose() {
        disposed = true;
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (RuntimeException e) {
                logDebug("unbind failed: " + e);
            }
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * The operation stays claimed until the host forwards the purchase screen's result to
     * handleActivityResult, so no query or consume can start meanwhile. Every failure before the
     * screen opens frees the claim and calls the listener at once, on the calling thread, with no
     * purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            IInAppBillingService billing = requireService();
            Bundle buyIntentBundle = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // A bundle without a response code counts as error 6.
            int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before launching so the result, which arrives later through act's
                // onActivityResult, finds the pending request.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item " + sku);
        } catch (Exception e) {
            // No setup, a dead service, a null bundle or a missing BUY_INTENT all end here as
            // error 6.
            failure = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to launch purchase flow: " + e);
        }
        purchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Takes the purchase screen's result; false when it is not the purchase flow's request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False lets the host try other handlers; true means this result was taken, even when it
        // reports a failure.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is detached and the claim freed before any check, so every return below has
        // already ended the operation.
        purchaseListener = null;
        flagEndAsync();

        // Missing data counts as error 6; data without a code counts as 0, so resultCode decides.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // For example, RESULT_CANCELED with code 0 is reported as 1, user canceled, while a
            // non-zero service code is passed on as it is.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                response = BILLING_RESPONSE_RESULT_USER_CANCELED;
            }
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase;
        try {
            // If the Purchase constructor throws on the data, -1002 is reported and no signature
            // is checked.
            purchase = new Purchase(purchaseData, signature);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
            return true;
        }
        // The signature is checked against the raw data string, which is exactly what it covers,
        // not against the parsed fields.
        if (!verify(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + purchase.getSku()), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /**
     * The blocking getPurchases call runs on a new thread; the claim is held until finishAsync,
     * which frees it before posting the result.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    Bundle owned = requireService().getPurchases(API_VERSION, context.getPackageName(),
                            ITEM_TYPE_INAPP, null);
                    int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        List<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // Null lists give an empty inventory that still reports success; a
                        // signature list shorter than the data list throws, and the whole query
                        // then reports error 6.
                        for (int i = 0; dataList != null && signatures != null && i < dataList.size(); i++) {
                            // A purchase whose signature fails is left out rather than failing the
                            // query.
                            if (verify(dataList.get(i), signatures.get(i))) {
                                inventory.addPurchase(new Purchase(dataList.get(i), signatures.get(i)));
                            } else {
                                logDebug("Skipping owned purchase whose signature does not verify.");
                            }
                        }
                        result = new IabResult(response, "Inventory refresh successful.");
                    } else {
                        result = new IabResult(response, "Error refreshing inventory.");
                    }
                } catch (Exception e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                // A failed query gives the listener a null inventory, never a partial one.
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes by the purchase's token; the service code, zero or not, becomes the result's
     * response, and the listener receives the same purchase back.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = requireService().consumePurchase(API_VERSION, context.getPackageName(),
                            purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                } catch (Exception e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming sku " + purchase.getSku() + ": " + e);
                }
                final IabResult finalResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * service is read once into a local so a disconnect between the check and the return cannot
     * hand back null; every caller catches the IllegalStateException and reports it as error 6.
     */
    private IInAppBillingService requireService() {
        IInAppBillingService billing = service;
        if (billing == null || disposed) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
        return billing;
    }

    /**
     * Synchronized with flagEndAsync so two threads cannot both see null and start; a refused call
     * changes nothing.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    /** Ends the running operation and gives its result to the main thread, unless disposed. */
    private void finishAsync(final Runnable deliver) {
        // The claim is freed on the worker thread before posting, so the listener may start the
        // next operation from its callback.
        flagEndAsync();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, so a dispose after the service call but before
                // delivery still silences the listener.
                if (!disposed) {
                    deliver.run();
                }
            }
        });
    }

    /**
     * The key is decoded from base64 X.509 form on every call; an empty input, a bad key or bad
     * base64 gives false instead of an exception.
     */
    private boolean verify(String signedData, String signature) {
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature check failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * info is null on every failure and set only on a verified success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
