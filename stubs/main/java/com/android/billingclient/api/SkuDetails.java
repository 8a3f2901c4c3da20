package com.android.billingclient.api;

/** Stand-in for a subscription in the store's catalogue. */
public class SkuDetails {

    private final String sku;
    private final String title;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String subscriptionPeriod;

    /**
     * Play Billing builds SkuDetails from a JSON string; this stub takes each field directly.
     */
    public SkuDetails(String sku, String title, String price, long priceAmountMicros,
                      String priceCurrencyCode, String subscriptionPeriod) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
