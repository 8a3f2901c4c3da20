package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's listener of a catalogue query. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
