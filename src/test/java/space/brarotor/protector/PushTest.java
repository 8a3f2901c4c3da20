/*
 * Tests what opening a push notification starts, by handing OneSignal an open result and reading
 * the activity it launched. A launch URL opens a browser view in a new task, and without one the
 * main activity is brought forward. Only a payload asking for the purchase screen passes that
 * extra on, and MainActivity then turns it into the purchase dialog.
 */
package space.brarotor.protector;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends RobolectricBase {

    /** Opens a push as the device would and returns what it started. */
    private Intent open(String launchUrl, String showPurchaseScreen) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification.payload.launchURL = launchUrl;
        // A null argument leaves the payload without additional data, covering pushes that carry
        // no custom fields.
        if (showPurchaseScreen != null) {
            result.notification.payload.additionalData = new JSONObject().put("SHOW_PURCHASE_SCREEN", showPurchaseScreen);
        }
        OneSignal.openNotification(result);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushOpensItsLaunchUrlOrBringsTheAppForward() throws Exception {
        // With a launch URL, the URL is opened even though the payload asks for the purchase
        // screen, and the flags must be exactly NEW_TASK.
        Intent browser = open("https://example.com/news", "true");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, browser.getFlags());

        Intent app = open(null, "false");
        assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
        // Only the reorder bit is checked, so other flags may also be set.
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertFalse(app.hasExtra("SHOW_PURCHASE_SCREEN"));
        // An empty URL with no additional data gives an intent without the purchase extra.
        assertFalse(open("", null).hasExtra("SHOW_PURCHASE_SCREEN"));
    }

    @Test
    public void pushForThePurchaseScreenShowsItOnceDetailsArriveAndNotToAPaidUser() throws Exception {
        Intent purchase = open(null, "true");
        assertTrue(purchase.getBooleanExtra("SHOW_PURCHASE_SCREEN", false));

        // An unpaid monthly subscription in the store, so the model receives the details it
        // formats into the message.
        store("P1M", false, 0);
        start(purchase);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Protect your device for $2.99 a month.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ShadowDialog.reset();
        store("P1M", true, 0);
        // The same intent for a paid user shows no dialog at all.
        start(purchase);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
