/*
 * Robolectric tests of the activity's screens: what shows on launch, switching between Protector
 * and Status from the menu, and the update dialog driven by the server's build values. Each test
 * starts the activity through the base class, which clears the server values and the store first.
 * The tests then inspect views, started intents and log output.
 */
package space.brarotor.protector;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import space.brarotor.protector.fragments.ProtectorFragment;
import space.brarotor.protector.fragments.StatusFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends RobolectricBase {

    /**
     * The cast fails if the id belongs to a view that is not a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheProtectorScreenUnprotected() {
        MainActivity activity = start();

        assertEquals("Protector", activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.device_not_protect), text(activity, R.id.protector_label));
        assertEquals(activity.getString(R.string.enable_protection), text(activity, R.id.protect_button));
        // getValue() is unboxed here, so the flag must have been set to false at startup, not left
        // null.
        assertFalse(app.getActiveVpn().getValue());
        // logged matches substrings of each message under the tag, so these lines check that the
        // version and build number were passed on.
        assertTrue(logged("OneSignal", "App Version=1.0"));
        assertTrue(logged("OneSignal", "Build Number=1"));
    }

    @Test
    public void menuMovesBetweenTheScreens() {
        // On a phone without a fingerprint reader, which has no such service.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.nav_status);
        // The menu click commits a fragment transaction that only runs when the main looper idles.
        idle();
        assertEquals("Status", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StatusFragment);
        // With the fingerprint service unavailable, the Status screen shows the missing-reader
        // description.
        assertEquals(activity.getString(R.string.touch_desc_missing), text(activity, R.id.touchIdDescription));

        shadowOf(activity).clickMenuItem(R.id.nav_protector);
        idle();
        assertEquals("Protector", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProtectorFragment);
    }

    @Test
    public void updateDialogOpensTheValidBuildAndComesBackOnToggle() {
        // Set before start so the values read while the activity is created already include them.
        serverValues("LAST_BUILD_VALID", "2", "VALID_BUILD_LINK", "https://example.com/build");
        MainActivity activity = start();

        // The dialog appears during start, from the needUpdate observer, without any click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/build", view.getDataString());

        // After the reset, getLatestDialog can only return a dialog opened from here on, so the
        // next assertion cannot pass on the first one.
        ShadowDialog.reset();
        // Tapping protect while an update is flagged brings the update prompt back, recognised by
        // its positive button text.
        click(activity.findViewById(R.id.protect_button));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_button), again.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }
}
