/*
 * Parses one purchase's JSON once in the constructor and keeps the text as received together with
 * its signature. Every getter returns a field fixed at construction, so a Purchase never changes
 * after it is built.
 */
package com.jc.overseasdk.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, as the billing service's signed purchase data describes it.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;

    /**
     * Throws JSONException when purchaseData is not a JSON object. optString turns missing keys
     * into empty strings, so an object without "orderId" still builds, with an empty order id.
     */
    public Purchase(String purchaseData, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        this.originalJson = purchaseData;
        this.signature = signature;
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        this.token = json.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
