package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's listener of a billing flow's outcome. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
