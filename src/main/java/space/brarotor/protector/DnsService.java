/*
 * Runs the tunnel as a started VpnService. Each start command reads the DNS server from Settings
 * and, if no worker exists, starts one thread that establishes a /24 tunnel with that server, then
 * sleeps in one-second steps while started stays true. onDestroy, onRevoke and the worker leaving
 * its loop all go through stopVpn. app and dnsKey must be set by onStartCommand before the worker
 * reads them in startVPN.
 */
package space.brarotor.protector;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.onesignal.OneSignal;

public class DnsService extends VpnService implements Runnable {

    private static final String TAG = DnsService.class.getName();
    protected static String VPN = "vpn";
    protected static String FD = "fd";
    protected static String DNS = "dns";

    private App app;
    private PendingIntent pendingIntent;
    /**
     * Static, so the address counter carries on across service instances in the same process.
     */
    private static int lastHost = 0;
    private ParcelFileDescriptor parcelFileDescriptor;
    private String dnsKey = null;
    /**
     * volatile because the worker reads it in its loop while onDestroy and onRevoke clear it on
     * the main thread.
     */
    private volatile boolean started = true;
    private Thread thread = null;

    private void startVPN() {
        Builder builder = new Builder();
        // Each call takes the next last octet, counting up from 0; when the counter reaches 254 it
        // is reset to 0 instead, so the octet stays within 0 to 253.
        String host = "10.0.0." + ((lastHost == 254) ? lastHost = 0 : lastHost++);
        try {
            // Closes a descriptor left by an earlier establish before building a new one; close
            // failures are ignored.
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
        } catch (Exception e) {
        }


        try {
            builder.addAddress(host, 24);
            Log.i(TAG, "tun0 addr is " + host);

            builder.addDnsServer(dnsKey);

            // establish returns null when the app is not prepared or permission was revoked, and
            // getFd then throws; any such failure is rethrown unchecked, so run logs it and stops
            // the service.
            parcelFileDescriptor = builder.setSession(getString(R.string.app_name)).setConfigureIntent(pendingIntent).establish();


            app.setFd(parcelFileDescriptor.getFd());

            started = true;
            OneSignal.sendTag("isProtectorEnabled", "true");
            Log.i(TAG, "VPN Started");

        } catch (Throwable t) {
            throw new IllegalArgumentException(t);
        }

    }

    /**
     * Called from onDestroy, onRevoke and run's finally, so it can run more than once. Nulling the
     * descriptor prevents a second close, and clearing App's number keeps fragments from closing
     * it after it is gone. Clearing started ends the run loop, and clearing thread lets the next
     * start command create a new worker.
     */
    private void stopVpn() {

        try {
            if (parcelFileDescriptor != null) {
                app.setFd(-1);
                parcelFileDescriptor.close();
                parcelFileDescriptor = null;
            }
        } catch (Exception e) {
        }
        Log.i(TAG, "stopVpn");
        stopSelf();
        started = false;
        thread = null;
        OneSignal.sendTag("isProtectorEnabled", "false");
        Log.i(TAG, "Stop vpn stop");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVpn();
    }

    @Override
    public void onRevoke() {
        Log.i(TAG, "revoked");
        stopVpn();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = (App) getApplication();
        Log.i(TAG, "Thread is null: " + (thread == null));
        dnsKey = app.getSettings().getDnsServer();
        // A later start command while the worker lives only refreshes dnsKey; the running tunnel
        // keeps the server it was built with.
        if (thread == null) {
            thread = new Thread(this, "Protector");
            thread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        try {
            startVPN();
            while (started) {
                Thread.sleep(1000);
            }
        } catch (Exception t) {
            Log.e(TAG, t.toString(), t);
            t.printStackTrace();
        } finally {
            Log.i(TAG, "quit");
            stopVpn();
        }
    }


}
