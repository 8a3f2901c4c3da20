/*
 * Tests the Status screen's items, each an icon, green or red, with a description and an enable
 * link. In every case checked here the link shows only while the icon is red. Each test starts
 * from release build tags, so the first root check finds no test keys, and opens the Status screen
 * from the menu. The tests show that a change to the shared VPN value updates items at once, while
 * root, fingerprint and screen lock are read again only when check now is clicked.
 */
package space.brarotor.protector;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusFragmentTest extends RobolectricBase {

    /**
     * Drawable resources the icons are expected to be created from, compared through the
     * drawable's recorded resource id.
     */
    private static final int GREEN = R.drawable.ic_check_circle_green_800_48dp;
    private static final int RED = R.drawable.ic_error_red_800_48dp;
    private MainActivity activity;

    @Before
    public void openStatusScreen() {
        // Set before start because the root status is already shown when the screen first appears.
        ShadowBuild.setTags("release-keys");
        activity = start();
        shadowOf(activity).clickMenuItem(R.id.nav_status);
        idle();
    }

    /** Asserts an item's icon, its description and whether its enable link shows. */
    private void assertItem(int icon, int iconId, int description, int descriptionId, int linkId, boolean linkShown) {
        // Robolectric records the resource a drawable was created from, which is how green and red
        // icons are told apart.
        assertEquals(icon, shadowOf(((ImageView) activity.findViewById(iconId)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(description), ((TextView) activity.findViewById(descriptionId)).getText().toString());
        // Hidden links must be GONE, not INVISIBLE, so they take no space.
        assertEquals(linkShown ? View.VISIBLE : View.GONE, activity.findViewById(linkId).getVisibility());
    }

    private void checkNow() {
        // Each test changes the device state first and then clicks, so the new readings come only
        // from this button.
        click(activity.findViewById(R.id.check_now_button));
    }

    @Test
    public void statusScreenShowsEachItem() {
        assertEquals("Status", activity.getSupportActionBar().getTitle());
        // Initial state: not rooted, the three VPN-driven items red because protection is off, and
        // no screen lock.
        assertItem(GREEN, R.id.os_system_status_view, R.string.device_not_rooted, R.id.os_status_desc, R.id.enable_unroot, false);
        assertItem(RED, R.id.protector_view, R.string.protector_disabled, R.id.protector_desc, R.id.enable_protect, true);
        assertItem(RED, R.id.ads_blocking_view, R.string.ads_desc_off, R.id.ads_desc_label, R.id.enable_block_ads, true);
        assertItem(RED, R.id.trackers_blocking_view, R.string.trackers_desc_off, R.id.trackers_desc_label, R.id.enable_block_trackers, true);
        assertItem(RED, R.id.passcode_view, R.string.passcode_set_off, R.id.pass_desc, R.id.enable_pass, true);
    }

    @Test
    public void protectionItemsFollowTheActiveVpn() {
        // Setting the shared LiveData on the main thread updates the observing items immediately,
        // with no click or idle.
        app.getActiveVpn().setValue(true);
        assertItem(GREEN, R.id.protector_view, R.string.protector_enabled, R.id.protector_desc, R.id.enable_protect, false);
        assertItem(GREEN, R.id.ads_blocking_view, R.string.ads_desc_on, R.id.ads_desc_label, R.id.enable_block_ads, false);
        assertItem(GREEN, R.id.trackers_blocking_view, R.string.trackers_desc_on, R.id.trackers_desc_label, R.id.enable_block_trackers, false);

        // The rebuilt screen must read the current value again rather than start red.
        activity = rotate();
        assertItem(GREEN, R.id.protector_view, R.string.protector_enabled, R.id.protector_desc, R.id.enable_protect, false);
    }

    @Test
    public void checkNowReadsRootFingerprintAndScreenLockAgain() {
        ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(Context.FINGERPRINT_SERVICE));
        // Test keys alone make the device count as rooted after check now.
        ShadowBuild.setTags("test-keys");
        fingerprints.setIsHardwareDetected(false);
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        checkNow();
        assertItem(RED, R.id.os_system_status_view, R.string.device_rooted, R.id.os_status_desc, R.id.enable_unroot, true);
        // With no fingerprint hardware the item is green with the missing description, and no link
        // shows.
        assertItem(GREEN, R.id.touch_id_view, R.string.touch_desc_missing, R.id.touchIdDescription, R.id.enable_finger, false);
        assertItem(GREEN, R.id.passcode_view, R.string.passcode_set_on, R.id.pass_desc, R.id.enable_pass, false);

        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(false);
        checkNow();
        // Hardware present but no fingerprint enrolled turns the item red and shows its link.
        assertItem(RED, R.id.touch_id_view, R.string.touch_desc_off, R.id.touchIdDescription, R.id.enable_finger, true);

        fingerprints.setHasEnrolledFingerprints(true);
        checkNow();
        assertItem(GREEN, R.id.touch_id_view, R.string.touch_desc_on, R.id.touchIdDescription, R.id.enable_finger, false);
    }

    @Test
    public void linksToggleProtectionOrOpenTheirScreens() {
        // Each of the three protection links must open a dialog while protection is off. The reset
        // before each click keeps one link's dialog from satisfying the next link's assertion.
        for (int link : new int[]{R.id.enable_protect, R.id.enable_block_ads, R.id.enable_block_trackers}) {
            ShadowDialog.reset();
            click(activity.findViewById(link));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }

        // The passcode link starts the new-password screen, the fingerprint link the security
        // settings, and the unroot link a view of the configured instructions URL.
        click(activity.findViewById(R.id.enable_pass));
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity.findViewById(R.id.enable_finger));
        assertEquals(android.provider.Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity.findViewById(R.id.enable_unroot));
        Intent unroot = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, unroot.getAction());
        assertEquals(app.getSettings().getUnRootUrl(), unroot.getDataString());

        // Once Robolectric checks that started activities resolve, the new-password intent finds
        // no handler. The screen then shows a not-supported toast instead of failing.
        shadowOf(app).checkActivities(true);
        click(activity.findViewById(R.id.enable_pass));
        assertEquals(activity.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
    }
}
