/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry here serves.
 * Only the members HandleBilling calls. It always answers unpaid: no purchase history, and a
 * launched purchase comes back cancelled.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String signature;

    public Purchase(String sku, String signature) {
        this.sku = sku;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getSignature() {
        return signature;
    }
}
