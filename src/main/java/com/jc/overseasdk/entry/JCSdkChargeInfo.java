/*
 * Adds the SDK's order id to the common charge info; it is null until setOrderId runs, and nothing
 * here checks the value.
 */
package com.jc.overseasdk.entry;

import com.draritro.overseasdk.entry.CommonSdkChargeInfo;

/** A charge the game asks for: the product, its price, the role that pays and the SDK's order. */
public class JCSdkChargeInfo extends CommonSdkChargeInfo {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
