/*
 * Keeps one purchase per sku: a second purchase of the same sku replaces the first, getPurchase
 * returns null for an unknown sku, and only this package can add.
 */
package com.jc.overseasdk.pay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases that a query of the billing service found, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
