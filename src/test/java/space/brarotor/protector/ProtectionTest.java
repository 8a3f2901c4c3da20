/*
 * Robolectric tests of starting and stopping the DNS tunnel from the Protector screen. Each test
 * runs as a paid user whose DNS server is the loopback address. runStartedService drives by hand
 * the service start that the screen requests, and the tunnel's descriptor in App tells whether the
 * tunnel is up (non-negative) or released (-1). Each test ends by waiting for the service's worker
 * to log quit, so no worker thread is left running into the next test.
 */
package space.brarotor.protector;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import space.brarotor.protector.shadows.ShadowVpnServiceBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProtectionTest extends RobolectricBase {

    @Before
    public void paidWithLocalDns() {
        // A paid monthly subscription, bought at time zero; the first test checks that this makes
        // isPaid true before it taps protect.
        store("P1M", true, 0);
        app.getSettings().setDnsServer("127.0.0.1");
    }

    /** Runs the service that the screen asked for, as Android would, until its tunnel is up. */
    private ServiceController<DnsService> runStartedService() throws InterruptedException {
        // Robolectric only records startService, so the recorded intent is replayed into a real
        // service instance. Asserting the class first gives a clear failure if something else was
        // started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DnsService.class.getName(), started.getComponent().getClassName());
        // Creates the service, then delivers one start command with flags 0 and start id 1.
        ServiceController<DnsService> service = Robolectric.buildService(DnsService.class, started).create().startCommand(0, 1);
        // The tunnel comes up on the service's own thread, so the descriptor is polled up to 100
        // times at 50 ms, five seconds in all, stopping early once it is non-negative.
        for (int i = 0; i < 100 && app.getFd() < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(app.getFd() >= 0);
        return service;
    }

    /** Waits, at most five seconds, for the service's worker to end. */
    private static void awaitQuit() throws InterruptedException {
        // Same five-second budget as above; the final assertion fails the test if quit never
        // appears in the log.
        for (int i = 0; i < 100 && !logged(DnsService.class.getName(), "quit"); i++) {
            Thread.sleep(50);
        }
        assertTrue(logged(DnsService.class.getName(), "quit"));
    }

    @Test
    public void toggleRunsTheTunnelWithTheSetDnsServerAndToggleAgainReleasesIt() throws Exception {
        // A null prepare result means VPN consent is already given, so the tap goes straight to
        // starting the service.
        ShadowVpnService.setPrepareResult(null);
        MainActivity activity = start();
        assertTrue(app.getSettings().isPaid());

        click(activity.findViewById(R.id.protect_button));
        ServiceController<DnsService> service = runStartedService();
        // The builder records what the service established: the DNS server from settings and the
        // session name.
        assertEquals("127.0.0.1", ShadowVpnServiceBuilder.establishedDnsServer);
        assertEquals("Protector", ShadowVpnServiceBuilder.establishedSession);
        assertEquals(activity.getString(R.string.device_protected),
                ((TextView) activity.findViewById(R.id.protector_label)).getText().toString());
        assertEquals(activity.getString(R.string.disable_protection),
                ((TextView) activity.findViewById(R.id.protect_button)).getText().toString());
        // The rebuilt activity must still show the running state, read here from the button label.
        activity = rotate();
        assertEquals(activity.getString(R.string.disable_protection),
                ((TextView) activity.findViewById(R.id.protect_button)).getText().toString());

        click(activity.findViewById(R.id.protect_button));
        // The second tap releases the descriptor at once, before the service is destroyed, and
        // asks Android to stop the service.
        assertEquals(-1, app.getFd());
        assertEquals(DnsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop request, so the service is destroyed by hand to end
        // its worker.
        service.destroy();
        awaitQuit();
    }

    /** Robolectric's VpnService asks for consent until told that it was given. */
    @Test
    public void consentIsAskedFirstAndOnlyGrantedConsentStartsTheService() throws Exception {
        MainActivity activity = start();

        click(activity.findViewById(R.id.protect_button));
        // A cancelled consent result must start nothing, so no service start is recorded.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());

        click(activity.findViewById(R.id.protect_button));
        // Only after RESULT_OK is the service request recorded; runStartedService fails if it is
        // missing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        runStartedService().destroy();
        awaitQuit();
    }

    @Test
    public void revokeEndsTheTunnel() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivity activity = start();
        click(activity.findViewById(R.id.protect_button));
        ServiceController<DnsService> service = runStartedService();

        // Called directly, as the system does when the user revokes VPN permission. The service
        // must stop itself, log protection as off and release the descriptor.
        service.get().onRevoke();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(logged("OneSignal", "isProtectorEnabled=false"));
        assertEquals(-1, app.getFd());
        awaitQuit();
    }
}
