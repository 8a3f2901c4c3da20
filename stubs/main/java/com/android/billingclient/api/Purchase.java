package com.android.billingclient.api;

import java.util.List;

/** Stand-in for a store purchase: the SKU bought and when. */
public class Purchase {

    private final String sku;
    private final long purchaseTime;

    /**
     * Play Billing builds a Purchase from its JSON and signature instead.
     */
    public Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase " + sku + " at " + purchaseTime;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        public PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
