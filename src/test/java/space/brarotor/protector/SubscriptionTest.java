/*
 * Tests how the model combines remote config and billing at startup, and how purchases turn into
 * paid state. Server values and the store are set before start, since they are read while the
 * activity is created. Each test then checks the model, the app settings, the log or the purchase
 * dialog. The dialog's message gives the price and the subscription period as a week, month or
 * year, and only a completed purchase marks the user paid and starts the DNS service.
 */
package space.brarotor.protector;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import space.brarotor.protector.model.DataViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubscriptionTest extends RobolectricBase {

    /**
     * Used as the purchase time. The test fixes the default zone to UTC so the logged end times
     * come out at midnight.
     */
    private static final long MARCH_10_2026_UTC = 1773100800000L;

    private static DataViewModel model(MainActivity activity) {
        // The same instance the activity holds, since the provider is scoped to that activity.
        return ViewModelProviders.of(activity).get(DataViewModel.class);
    }

    /** Toggles protection while unpaid and returns the purchase dialog's message. */
    private static String purchaseMessage(MainActivity activity) {
        // Callers make sure no update is pending, since otherwise the tap shows the update prompt
        // instead of the purchase dialog.
        click(activity.findViewById(R.id.protect_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void remoteConfigIsAppliedThenBillingStarts() {
        serverValues("SUBSCRIPTION_ID", "sub.remote", "VALID_BUILD_LINK", "https://example.com/build",
                "LAST_BUILD_VALID", "2", "DNS_SERVER_IP", "127.0.0.1",
                "UNROOT_INSTRUCTIONS_URL", "https://example.com/unroot");
        // The store sells only the remote id, not the default one, so the yearly details in the
        // message can only come from a billing query made after the remote id was applied.
        BillingClient.setStore(Arrays.asList(subscription("sub.remote", "P1Y")), Collections.<Purchase>emptyList());
        MainActivity activity = start();
        DataViewModel model = model(activity);

        assertEquals("sub.remote", model.getSubscriptionId());
        assertEquals("https://example.com/build", model.getValidBuildLink());
        // getValue() is unboxed, so a null flag fails here just as false does.
        assertTrue(model.getNeedUpdate().getValue());
        assertEquals("127.0.0.1", app.getSettings().getDnsServer());
        assertEquals("https://example.com/unroot", app.getSettings().getUnRootUrl());
        assertTrue(logged("OneSignal", "isPremiumUser=false"));
        // Clears the pending update so the protect tap reaches the purchase dialog.
        model.getNeedUpdate().setValue(false);
        // The P1Y period reads as a year in the message.
        assertEquals("Protect your device for $2.99 a year.", purchaseMessage(activity));
    }

    @Test
    public void failedFetchKeepsTheDefaultsAndStillStartsBilling() {
        // With no server values set, this default must survive startup unchanged.
        String dnsServer = app.getSettings().getDnsServer();
        store("P1W", false, 0);
        MainActivity activity = start();

        assertEquals(SUBSCRIPTION, model(activity).getSubscriptionId());
        // No update value was fetched, so the flag stays null rather than false.
        assertNull(model(activity).getNeedUpdate().getValue());
        assertEquals(dnsServer, app.getSettings().getDnsServer());
        assertFalse(app.getSettings().isPaid());
        assertEquals("Protect your device for $2.99 a week.", purchaseMessage(activity));
    }

    @Test
    public void existingSubscriptionMarksPaidAndTagsItsEnd() {
        TimeZone zone = TimeZone.getDefault();
        // The logged end is formatted in the default zone, so it is fixed to UTC and restored in
        // finally for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            store("P1M", true, MARCH_10_2026_UTC);
            start();
            assertTrue(app.getSettings().isPaid());
            // A P1M purchase is logged as ending one calendar month after its purchase time.
            assertTrue(logged("OneSignal", "subscription end=2026-04-10T00:00:00.000+0000"));

            store("P1W", true, MARCH_10_2026_UTC);
            // A second model built directly queries billing again, now with the weekly store.
            // Idling lets its callbacks finish, and the logged end moves to seven days after
            // purchase.
            new DataViewModel(app);
            idle();
            assertTrue(logged("OneSignal", "subscription end=2026-03-17T00:00:00.000+0000"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void onlyACompletedPurchaseMarksPaidStartsProtectionAndIsLogged() {
        ShadowVpnService.setPrepareResult(null);
        store("P1M", false, 0);
        DataViewModel model = model(start());

        // A cancelled response with no purchases leaves the user unpaid and starts no service.
        model.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
        idle();
        assertFalse(app.getSettings().isPaid());
        assertNull(shadowOf(app).getNextStartedService());

        // An OK response listing the subscription marks the user paid and starts DnsService at
        // once, because consent is preset. It also logs the price, 2.99, from the 2990000
        // micro-units in the store's details.
        model.onPurchasesUpdated(BillingClient.BillingResponse.OK, Arrays.asList(new Purchase(SUBSCRIPTION, 0)));
        idle();
        assertTrue(app.getSettings().isPaid());
        assertEquals(DnsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(logged("Answers", "itemPrice=2.99"));
        assertTrue(logged("FirebaseAnalytics", "in_app_purchase_subs"));
    }

    @Test
    public void purchaseDialogContinueLaunchesTheFlowAndCancelClosesIt() {
        store("P1M", false, 0);
        MainActivity activity = start();

        purchaseMessage(activity);
        // Continue logs the start of the purchase flow. The billing client in these tests answers
        // that billing is unavailable, so the user stays unpaid.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(logged("Answers", "start, user launch the purchase flow"));
        assertFalse(app.getSettings().isPaid());

        purchaseMessage(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must dismiss the dialog and log the cancel.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertTrue(logged("Answers", "cancel, user cancel app purchase dialog"));
    }
}
