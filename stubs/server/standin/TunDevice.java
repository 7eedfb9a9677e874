// Stand-in for the device's VPN interface: a Robolectric shadow of VpnService.Builder (registered in
// src/test/resources/robolectric.properties). Robolectric's Builder takes addresses given as text
// through Android's InetAddress.parseNumericAddress, which the JVM lacks, and its establish() has no
// interface to give (null). Here the text forms parse as numeric addresses, and establish() gives the
// tun interface: the file target/standin/tun/<first address>, read and written at one offset as the
// app's tun descriptor is. Packets the app writes (from the tunnel to the device) are appended to it;
// a packet appended by someone else (the device's network stack sending into the tunnel) is what the
// app reads next. Handing the descriptor over (detachFd) gives its number, which Robolectric's
// ParcelFileDescriptor can't (it needs FileDescriptor.getOwnerId$, which the JVM lacks).
package standin;

import android.net.LinkAddress;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

@Implements(VpnService.Builder.class)
public class TunDevice {
    @RealObject
    private VpnService.Builder real;

    /** The tun file of an address. */
    public static File tun(String address) {
        return new File("target/standin/tun", address);
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        return real.addAddress(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return real.addRoute(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws IOException {
        return real.addDnsServer(numeric(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        List<LinkAddress> addresses = ReflectionHelpers.getField(real, "mAddresses");
        if (addresses.isEmpty()) {
            throw new IllegalArgumentException("no address");
        }
        File tun = tun(addresses.get(0).getAddress().getHostAddress());
        tun.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    private static InetAddress numeric(String address) throws IOException {
        if (!address.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
            throw new IllegalArgumentException("not a numeric address: " + address);
        }
        return InetAddress.getByName(address);
    }

    /** The descriptor handed over by number. */
    @Implements(ParcelFileDescriptor.class)
    public static class Fd extends ShadowParcelFileDescriptor {
        @RealObject
        private ParcelFileDescriptor fd;

        @Implementation
        protected int detachFd() {
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(fd, "mGuard"), "close"); // no longer its owner
            return getFd();
        }
    }
}
