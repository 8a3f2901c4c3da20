package space.brarotor.protector.shadows;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's VPN, which is not rebuilt here: a Robolectric shadow of
 * VpnService.Builder. It takes the tunnel's address, DNS server (a literal address only, as the
 * device demands) and session, and establish() hands back an open descriptor, on /dev/null, in
 * place of the device's tunnel. The last established tunnel's settings stay readable.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    public static String establishedAddress;
    public static String establishedDnsServer;
    public static String establishedSession;

    @RealObject
    private VpnService.Builder builder;
    private String address;
    private String dnsServer;
    private String session;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        this.address = literal(address) + "/" + prefixLength;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServer = literal(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws FileNotFoundException {
        establishedAddress = address;
        establishedDnsServer = dnsServer;
        establishedSession = session;
        return ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
    }

    private static String literal(String address) {
        if (address == null || !address.matches("\\d{1,3}(\\.\\d{1,3}){3}|[0-9a-fA-F:]*:[0-9a-fA-F:]*")) {
            throw new IllegalArgumentException("Bad address: " + address);
        }
        return address;
    }

    @Resetter
    public static void reset() {
        establishedAddress = null;
        establishedDnsServer = null;
        establishedSession = null;
    }
}
