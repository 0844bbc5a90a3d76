/*
 * Keeps one process-wide record of the charge in progress; getInstance builds it on the first call
 * under the class lock, so concurrent first calls share one object.
 */
package com.jc.overseasdk.api;

import com.jc.overseasdk.entry.JCSdkChargeInfo;

/**
 * The charge in progress: its order id and charge info.
 */
public class ChargeState {

    public String orderId;
    public JCSdkChargeInfo chargeInfo;

    private static ChargeState instance;

    public static synchronized ChargeState getInstance() {
        if (instance == null) {
            instance = new ChargeState();
        }
        return instance;
    }
}
