// What the native stand-ins (stubs/java) and the gateway stand-ins (stubs/server/standin/Gateway, Vsg)
// share, free of Android classes so that the gateways also run outside Robolectric: the settings of
// the gateways' addresses, the one-time password algorithm of tokens, the accept loop of their servers.
package nativestandin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Shared {
    private Shared() {
    }

    /** The gateway stand-in's address: sp.gateway.host (127.0.0.1), sp.gateway.port (18400 + stub.port % 100). */
    public static InetSocketAddress gateway() {
        int port = Integer.getInteger("sp.gateway.port", 18400 + Integer.getInteger("stub.port", 18080) % 100);
        return new InetSocketAddress(System.getProperty("sp.gateway.host", "127.0.0.1"), port);
    }

    /** The VSG gateway stand-in's address: vsg.gateway.host (127.0.0.1), vsg.gateway.port (18500 + stub.port % 100). */
    public static InetSocketAddress vsgGateway() {
        int port = Integer.getInteger("vsg.gateway.port", 18500 + Integer.getInteger("stub.port", 18080) % 100);
        return new InetSocketAddress(System.getProperty("vsg.gateway.host", "127.0.0.1"), port);
    }

    /** RFC 6238 time-based one-time password of a Base32 key: HMAC-SHA1, or SHA256 / SHA512 when algo names them. */
    public static String totp(String base32Key, long timeSec, int step, int digits, String algo) throws Exception {
        String a = String.valueOf(algo).toUpperCase(Locale.ENGLISH);
        String alg = a.contains("256") ? "HmacSHA256" : a.contains("512") ? "HmacSHA512" : "HmacSHA1";
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(base32(base32Key), alg));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(timeSec / step).array());
        int o = h[h.length - 1] & 0x0F;
        int bin = ((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF);
        return String.format(Locale.ENGLISH, "%0" + digits + "d", bin % (long) Math.pow(10, digits));
    }

    private static byte[] base32(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buf = 0;
        int bits = 0;
        for (char c : s.toUpperCase(Locale.ENGLISH).replaceAll("[^A-Z2-7]", "").toCharArray()) {
            buf = (buf << 5) | (c >= 'A' ? c - 'A' : c - '2' + 26);
            bits += 5;
            if (bits >= 8) {
                out.write((buf >> (bits - 8)) & 0xFF);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }

    /** What a server does with one connection; the connection is closed when this throws. */
    public interface Handler {
        void handle(Socket client) throws Exception;
    }

    /** Accepts the connections of ss until it is closed, each handled on a daemon thread of its own. */
    public static ServerSocket serve(final ServerSocket ss, final Handler handler) {
        daemon(new Runnable() {
            @Override
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket client = ss.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handler.handle(client);
                                } catch (Exception e) {
                                    try {
                                        client.close();
                                    } catch (IOException closed) {
                                        // already closed
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return ss;
    }

    public static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        t.start();
    }
}
