/*
 * Holds the app's subscription and remote-configuration state for its screens and exposes it as
 * LiveData and getters. Construction starts a Firebase Remote Config fetch, and only once that
 * fetch completes, successfully or not, does it connect the Play Billing client, so billing
 * queries use the remotely supplied subscription id when one arrived. On connection it checks
 * existing subscriptions, marks the user paid or unpaid in Settings and OneSignal, and loads price
 * details that feed the purchase dialog and analytics. Purchases started by startSubs report back
 * through onPurchasesUpdated, which records payment and logs analytics events.
 */
package space.brarotor.protector.model;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.onesignal.OneSignal;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import space.brarotor.protector.App;
import space.brarotor.protector.DnsService;
import space.brarotor.protector.R;
import space.brarotor.protector.Settings;

/**
 * Registered as the billing client's purchase listener, so purchase results from startSubs arrive
 * in onPurchasesUpdated.
 */
public class DataViewModel extends AndroidViewModel implements PurchasesUpdatedListener {
    static private final String TAG = DataViewModel.class.getName();

    /**
     * Observable UI state; title uses setValue and so must be set on the main thread, while the
     * others are posted from billing and config callbacks with postValue.
     */
    private MutableLiveData<String> title = new MutableLiveData<>();
    private MutableLiveData<Boolean> protect = new MutableLiveData<>();
    private MutableLiveData<Boolean> needUpdate = new MutableLiveData<>();
    private MutableLiveData<Boolean> needShowBillDialog = new MutableLiveData<>();

    /**
     * Display defaults shown until querySubs replaces them with the store's details for
     * subscriptionId.
     */
    private String subscriptionPeriod  =  "P1M";
    private String subscriptionPrice = "$4.99";
    private String subscriptionTitle = "Subscription";
    private String subscriptionCurrency = "USD";

    /**
     * Defaults that a successful remote config fetch overwrites; lastBuildValid of 1 means no
     * update is requested until the fetched value exceeds the installed version code.
     */
    private String subscriptionId = "protector.subscription.by.5";
    private String validBuildLink = "https://play.google.com/store/apps/details?id=space.brarotor.protector";
    private long lastBuildValid = 1;

    private BillingClient mBillingClient;
    private FirebaseRemoteConfig remoteConfig;
    private Settings settings;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set by setShowPurchaseDialog and consumed by querySubs, which raises needShowBillDialog once
     * when the subscription's details arrive.
     */
    private boolean showPurchaseDialog = false;

    /**
     * Null until querySubs succeeds; sendAnalyticsData reads it.
     */
    private BigDecimal realPrice;

    public DataViewModel(@NonNull Application application) {
        super(application);

        settings = ((App)application).getSettings();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);

        remoteFbConfig(application);
    }

    /**
     * Called only from the remote config completion, so querySubs and purchase checks see any
     * subscriptionId fetched remotely.
     */
    private void startBilling(final Application  application) {
        mBillingClient = BillingClient.newBuilder(application).setListener(this).build();

        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    querySubs();

                    // Any subscription purchase counts as paid; only the first one in the list is
                    // used to compute the end date tag.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (purchasesResult.getPurchasesList().size() > 0) {
                        Log.i(TAG, "has subscription");
                        OneSignal.sendTag("isPremiumUser", "true");
                        settings.setPaid(true);

                        sendEndDate(purchasesResult.getPurchasesList().get(0));
                    } else {
                        Log.i(TAG, "has NOT subscription");
                        OneSignal.sendTag("isPremiumUser", "false");
                        settings.setPaid(false);

                        // Without a subscription, a running VPN is shut down so protection does
                        // not continue unpaid.
                        App app = ((App)application);
                        if (app.isActive()) {
                            stopVpn(app);
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "onBillingServiceDisconnected");
            }
        };
        mBillingClient.startConnection(billingClientStateListener);
    }

    /**
     * Does nothing when the stored descriptor is negative, so repeated calls after the first are
     * harmless no-ops.
     */
    public void stopVpn(App app) {
        if(app.getFd() >= 0) {
            try {
                // adoptFd takes ownership of the raw descriptor so closing it closes the tunnel;
                // resetting to -1 marks it closed. A failure to close is ignored, yet the service
                // is still stopped.
                ParcelFileDescriptor.adoptFd(app.getFd()).close();
                app.setFd(-1);
            } catch (Exception ignore) {
            }

            app.stopService(new Intent(app, DnsService.class));
        }
    }

    private void remoteFbConfig(final Application application) {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Developer mode makes the check below pick a cache expiration of 0, so every launch
        // fetches fresh values instead of using the one-hour cache.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();

        remoteConfig.setConfigSettings(configSettings);

        long cacheExpiration = 3600;

        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Values are read only after activating the fetched set, otherwise getString
                    // would return the previously active config.
                    remoteConfig.activateFetched();
                    subscriptionId = remoteConfig.getString("SUBSCRIPTION_ID");
                    validBuildLink = remoteConfig.getString("VALID_BUILD_LINK");
                    lastBuildValid = remoteConfig.getLong("LAST_BUILD_VALID");

                    // For example, a fetched LAST_BUILD_VALID of 12 with installed version code 10
                    // posts needUpdate true; equal or lower values leave it unchanged.
                    if (lastBuildValid > ((App)application).getCurrentVersionCode()) {
                        Log.i(TAG, "lastBuildValid=" + lastBuildValid + ", current=" + ((App) application).getCurrentVersionCode() + ", need update!");
                        needUpdate.postValue(true);
                    }

                    String dnsServerIp = remoteConfig.getString("DNS_SERVER_IP");
                    // Empty remote values are skipped so Settings keeps its current DNS server and
                    // un-root URL.
                    if(dnsServerIp != null && !dnsServerIp.isEmpty()) {
                        settings.setDnsServer(dnsServerIp);
                    }

                    String unRootUrl = remoteConfig.getString("UNROOT_INSTRUCTIONS_URL");
                    if(unRootUrl != null && !unRootUrl.isEmpty()) {
                        settings.setUnRootUrl(unRootUrl);
                    }

                    // Billing starts in both branches, once per fetch result; on failure the
                    // compiled-in subscriptionId is used.
                    startBilling(application);
                } else {
                    Log.i(TAG, "Fetch Failed");
                    startBilling(application);
                }
            }
        });
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public void setTitle(String ttl) {
        title.setValue(ttl);
    }

    public MutableLiveData<Boolean> getProtect() {
        return protect;
    }

    /**
     * Writes the paid flag and posts the same value to observers, so the UI and stored setting
     * stay in step.
     */
    public void setProtect(boolean isProtect) {
        settings.setPaid(isProtect);
        protect.postValue(isProtect);
    }


    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.i(TAG, "onPurchasesUpdated respCode:" + responseCode + ", purchases: " + purchases);

        // A null purchase list with an OK code falls through to the generic branch and is only
        // logged.
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i(TAG, "Handle an error caused by a user cancelling the purchase flow.");
            Answers.getInstance().logCustom(new CustomEvent(subscriptionId + " fail, user cancelling the purchase flow"));
        } else {
            // Handle any other error codes.
            Log.i(TAG, "Handle any other error codes.");
        }
    }

    /**
     * Each non-null purchase marks the user paid, updates the protect LiveData and logs purchase
     * analytics with the cached price details.
     */
    private void handlePurchase(Purchase purchase) {
        Log.i(TAG, "purchase: " + purchase);
        if(purchase != null) {
            settings.setPaid(true);
            setProtect(true);
            sendAnalyticsData();

            Answers.getInstance().logCustom(new CustomEvent(subscriptionId + " success"));
        }
    }

    /**
     * Derives the subscription end from the purchase time plus one store billing period and sends
     * it to OneSignal as a tag.
     */
    private void sendEndDate(final Purchase purchase) {
        List<String> skuList = new ArrayList<>();
        skuList.add(purchase.getSku());
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                            for(SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                // Only the details matching the purchased SKU are used; other
                                // entries are ignored.
                                if(purchase.getSku().equals(sku)) {
                                    String period = skuDetails.getSubscriptionPeriod();
                                    long buyDate = purchase.getPurchaseTime();

                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(new Date(buyDate));
                                    // Calendar.add clamps the day, so a purchase on a month's 31st
                                    // ends on the last day of a shorter next month; adding one
                                    // WEEK_OF_MONTH adds seven days. Any other period leaves the
                                    // end equal to the purchase time.
                                    if(period.equals("P1M")) {
                                        cal.add(Calendar.MONTH, 1);
                                    } else if(period.equals("P1W")) {
                                        cal.add(Calendar.WEEK_OF_MONTH, 1);
                                    }
                                    Date after = cal.getTime();

                                    // The Z pattern appends the device's numeric time zone offset,
                                    // such as +0300, to the tag value.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                                    String endDate = sdf.format(after);
                                    OneSignal.sendTag("subscription end", endDate);
                                    Log.i(TAG, "subscription end " + endDate);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Logs the same completed purchase to Answers and Firebase using the price, currency and title
     * cached by querySubs, so it relies on those details having loaded first.
     */
    public void sendAnalyticsData() {
        PurchaseEvent event = new PurchaseEvent().
                putItemPrice(realPrice).
                putCurrency(Currency.getInstance(subscriptionCurrency)).
                putItemName(subscriptionTitle).
                putItemType(BillingClient.SkuType.SUBS).
                putItemId(subscriptionId).
                putSuccess(true);

        Bundle eventParams = new Bundle();
        eventParams.putString(FirebaseAnalytics.Param.ITEM_ID, subscriptionId);
        eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, subscriptionTitle);
        eventParams.putDouble(FirebaseAnalytics.Param.PRICE, realPrice.doubleValue());
        eventParams.putString(FirebaseAnalytics.Param.CURRENCY, subscriptionCurrency);
        eventParams.putBoolean("success", true);
        eventParams.putString("type", BillingClient.SkuType.SUBS);

        Answers.getInstance().logPurchase(event);
        mFirebaseAnalytics.logEvent("in_app_purchase_subs", eventParams);
    }

    /**
     * Loads store details for subscriptionId and replaces the display defaults and realPrice with
     * them.
     */
    private void querySubs() {
        List<String> skuList = new ArrayList<>();
        skuList.add(subscriptionId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                            for(SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                if (subscriptionId.equals(sku)) {
                                    subscriptionPrice = price;
                                    subscriptionCurrency = skuDetails.getPriceCurrencyCode();
                                    subscriptionTitle = skuDetails.getTitle();
                                    subscriptionPeriod  = skuDetails.getSubscriptionPeriod();
                                    // Micros go through a float and are rounded to two places;
                                    // 4990000 micros gives 4.99f, which widens to about 4.98999977
                                    // and HALF_DOWN rounds back to 4.99.
                                    realPrice = BigDecimal.valueOf(skuDetails.getPriceAmountMicros() / 1000000f).setScale(2, BigDecimal.ROUND_HALF_DOWN);

                                    // The dialog request fires at most once per
                                    // setShowPurchaseDialog call, and only if that call came
                                    // before these details arrived.
                                    if(showPurchaseDialog) {
                                        needShowBillDialog.postValue(true);
                                        showPurchaseDialog = false;
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Opens the Play purchase sheet for the current subscriptionId; the outcome arrives
     * asynchronously in onPurchasesUpdated.
     */
    public void startSubs(Activity activity) {
        try {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSku(subscriptionId)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();

            mBillingClient.launchBillingFlow(activity, flowParams);
            Answers.getInstance().logCustom(new CustomEvent(subscriptionId + " start, user launch the purchase flow"));
        } catch (Exception e) {
            Log.e(TAG, "Start purchase dialog error", e);
            // Any exception while building or launching the flow is shown to the user as an
            // unsupported message rather than propagating.
            Toast.makeText(activity, R.string.not_support, Toast.LENGTH_LONG).show();
        }
    }

    public String getValidBuildLink() {
        return validBuildLink;
    }

    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public MutableLiveData<Boolean> getNeedUpdate() {
        return needUpdate;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public MutableLiveData<Boolean> getNeedShowBillDialog() {
        return needShowBillDialog;
    }

    /**
     * The flag stays set until a later querySubs response for subscriptionId consumes it.
     */
    public void setShowPurchaseDialog() {
        this.showPurchaseDialog = true;
    }

}
