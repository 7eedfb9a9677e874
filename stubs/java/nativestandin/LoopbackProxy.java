// Stand-in for the loopback proxy of libsecure_portal (part of the SecurePortal stand-in). It listens
// on 127.0.0.1 at the port that nativeGetPort(0x10) gives and tells its clients apart by their first
// bytes:
//   "PMSG" + length + "msgid,json"   broker messages: relayed to the gateway stand-in;
//   POST /_inner/<cmd> {json}        the SDK's commands over loopback (ssl_fingerprint_put,
//                                    sys_drop_tunnel {app_port}); answer {"_errcode":n};
//   GET /_proxy/<hex(json{url})>     a URL to fetch for the SDK (one OEM's mode);
//   CONNECT host:port, METHOD http://host:port/...
//                                    the HTTP proxy: the gateway's own address goes to the gateway
//                                    stand-in; any other address only when a granted service of the
//                                    logged-in user covers it (and with the proxy credentials when the
//                                    session asks for them): the intranet's servers are played by the
//                                    stand-in server at the machine's HTTP proxy setting (the JVM's when
//                                    this proxy started), when there is one; an address of the
//                                    session's bypass list (session_set_bypass) is reached directly;
//   anything else                    the agent path (TLV messages, tunnel frames): relayed raw to the
//                                    gateway stand-in, keyed by the client's port for sys_drop_tunnel.
// nativeGetPort(0x11) maps host:port to a new loopback port that reaches it like CONNECT.
package nativestandin;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class LoopbackProxy {
    /** The machine's HTTP proxy (host, port) when this proxy started: the app may point the JVM's setting here later. */
    private static final String[] MACHINE_PROXY = {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort", "80")};
    private final ServerSocket server;
    /** Raw relays by the client's local port, for sys_drop_tunnel. */
    private final Map<Integer, Socket> relays = Collections.synchronizedMap(new HashMap<Integer, Socket>());

    LoopbackProxy() throws IOException {
        server = listen(new Shared.Handler() {
            @Override
            public void handle(Socket client) throws Exception {
                serve(client);
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    /** A new loopback port whose connections reach host:port like CONNECT does. */
    int map(final String host, final int port) throws IOException {
        return listen(new Shared.Handler() {
            @Override
            public void handle(Socket client) throws Exception {
                Socket target = target(host, port);
                if (target == null) {
                    client.close();
                } else {
                    relay(client, client.getInputStream(), target);
                }
            }
        }).getLocalPort();
    }

    private static ServerSocket listen(Shared.Handler handler) throws IOException {
        return Shared.serve(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")), handler);
    }

    private void serve(Socket client) throws Exception {
        PushbackInputStream in = new PushbackInputStream(client.getInputStream(), 8);
        byte[] head = new byte[8];
        int n = in.read(head);
        if (n <= 0) {
            client.close();
            return;
        }
        in.unread(head, 0, n);
        String start = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        if (start.matches("(?s)(CONNECT|GET|POST|PUT|HEAD|DELETE|OPTIONS) .*")) {
            http(client, in);
            return;
        }
        Socket gw = start.startsWith("PMSG") || !SecurePortal.vpn.optString("vpn_host").isEmpty() ? gateway() : null;
        if (gw == null) {
            client.close();
            return;
        }
        if (!start.startsWith("PMSG")) {
            relays.put(client.getPort(), client);
        }
        try {
            relay(client, in, gw);
        } finally {
            relays.remove(client.getPort());
        }
    }

    /** A connection to the gateway stand-in, or null (the error is kept for sys_get_error). */
    private static Socket gateway() {
        try {
            Socket s = new Socket();
            s.connect(Shared.gateway(), SecurePortal.timeoutConnect);
            if (SecurePortal.timeoutIO > 0) {
                s.setSoTimeout(SecurePortal.timeoutIO);
            }
            SecurePortal.lastError = 0;
            return s;
        } catch (IOException e) {
            SecurePortal.lastError = SecurePortal.ERR_NETWORK;
            return null;
        }
    }

    private void http(Socket client, InputStream in) throws Exception {
        String headers = readHead(in);
        String[] line = headers.substring(0, headers.indexOf("\r\n")).split(" ");
        OutputStream out = client.getOutputStream();
        String uri = line[1];
        if (uri.startsWith("/_inner/")) {
            byte[] body = readN(in, header(headers, "Content-Length"));
            JSONObject param = new JSONObject(new String(body, StandardCharsets.UTF_8));
            int rc = uri.equals("/_inner/ssl_fingerprint_put") ? SecurePortal.putFingerprint(param)
                    : uri.equals("/_inner/sys_drop_tunnel") ? drop(param.optInt("app_port")) : -1;
            answer(out, "200 OK", "{\"_errcode\":" + rc + "}");
            client.close();
            return;
        }
        if (uri.startsWith("/_proxy/")) {
            uri = new JSONObject(new String(hex(uri.substring(8)), StandardCharsets.UTF_8)).optString("url");
            headers = line[0] + " " + uri + " HTTP/1.1" + headers.substring(headers.indexOf("\r\n"));
        }
        boolean connect = line[0].equals("CONNECT");
        String authority = connect ? uri : uri.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("/.*$", "");
        boolean https = connect || uri.startsWith("https:");
        int colon = authority.lastIndexOf(':');
        String host = colon > 0 ? authority.substring(0, colon) : authority;
        int port = colon > 0 ? Integer.parseInt(authority.substring(colon + 1)) : https ? 443 : 80;
        boolean gw = gateway(host, port);
        if (!gw && !authorized(headers)) {
            answer(out, "407 Proxy Authentication Required", "");
            client.close();
            return;
        }
        Socket target = target(host, port);
        if (target == null) {
            answer(out, "403 Forbidden", "");
            client.close();
            return;
        }
        if (connect) {
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } else {
            String forward = !gw && MACHINE_PROXY[0] != null && !bypassed(host, port) ? headers
                    : headers.replaceFirst(" [a-zA-Z]+://[^/ ]+", " ").replaceFirst("  ", " /");
            target.getOutputStream().write(forward.getBytes(StandardCharsets.ISO_8859_1));
        }
        relay(client, in, target);
    }

    /**
     * A socket to host:port: the gateway's own address goes to the gateway stand-in; an address of the
     * bypass list directly; another address only when a granted service of the logged-in user covers
     * it, by way of the machine's HTTP proxy when there is one (the stand-in server plays the
     * intranet's servers); else null.
     */
    private static Socket target(String host, int port) throws IOException {
        if (gateway(host, port)) {
            return gateway();
        }
        boolean bypass = bypassed(host, port);
        if (!bypass && !covered(SecurePortal.services(), host, port)) {
            return null;
        }
        Socket s = new Socket();
        s.connect(!bypass && MACHINE_PROXY[0] != null ? new InetSocketAddress(MACHINE_PROXY[0], Integer.parseInt(MACHINE_PROXY[1]))
                : new InetSocketAddress(host, port), SecurePortal.timeoutConnect);
        return s;
    }

    private static boolean bypassed(String host, int port) {
        JSONArray a = SecurePortal.bypass.optJSONArray("address");
        return covered(a == null ? new JSONArray() : a, host, port);
    }

    /** host:port is the gateway of the session (session_set_vpn). */
    private static boolean gateway(String host, int port) {
        JSONObject vpn = SecurePortal.vpn;
        return host.equalsIgnoreCase(vpn.optString("vpn_host")) && port == vpn.optInt("vpn_port", 443);
    }

    /** An entry (a granted service, a bypass address) covers host (its name or an address in its range) and the TCP port. */
    private static boolean covered(JSONArray services, String host, int port) {
        for (int i = 0; i < services.length(); i++) {
            JSONObject svc = services.optJSONObject(i);
            String[] range = svc.optString("ip").split("-");
            boolean hostOk = host.equalsIgnoreCase(svc.optString("hostname"))
                    || (ip(host) >= ip(range[0]) && ip(host) <= ip(range[range.length - 1]) && ip(host) >= 0);
            for (String p : svc.optString("port").split(";")) {
                String[] pr = p.replaceFirst("^[a-z]+:", "").split("-");
                if (hostOk && !p.startsWith("udp") && !p.startsWith("icmp") && pr.length == 2
                        && port >= Integer.parseInt(pr[0]) && port <= Integer.parseInt(pr[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The session's proxy_option asks for Basic credentials: the request must carry them. */
    private static boolean authorized(String headers) {
        JSONObject opt = SecurePortal.userdata.optJSONObject("proxy_option");
        if (opt == null || opt.optInt("authen_enable") == 0) {
            return true;
        }
        String auth = header(headers, "Proxy-Authorization");
        String want = opt.optString("authen_user") + ":" + opt.optString("authen_pass");
        return auth != null && auth.startsWith("Basic ")
                && want.equals(new String(Base64.decode(auth.substring(6).trim(), Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    private int drop(int appPort) {
        Socket s = relays.remove(appPort);
        close(s);
        return s == null ? 1 : 0;
    }

    /** Copies both ways until either side ends, then closes both. */
    private static void relay(final Socket client, final InputStream in, final Socket target) throws IOException {
        Shared.daemon(new Runnable() {
            @Override
            public void run() {
                copy(in, client, target);
            }
        });
        copy(target.getInputStream(), target, client);
    }

    private static void copy(InputStream in, Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side ended
        }
        close(from);
        close(to);
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0; ) {
            b.write(c);
            if (b.size() >= 4 && b.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                break;
            }
        }
        return b.toString("ISO-8859-1");
    }

    private static String header(String headers, String name) {
        for (String h : headers.split("\r\n")) {
            if (h.toLowerCase(Locale.ENGLISH).startsWith(name.toLowerCase(Locale.ENGLISH) + ":")) {
                return h.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    private static byte[] readN(InputStream in, String length) throws IOException {
        byte[] b = new byte[length == null ? 0 : Integer.parseInt(length)];
        for (int off = 0, n; off < b.length && (n = in.read(b, off, b.length - off)) > 0; off += n) {
            continue;
        }
        return b;
    }

    private static void answer(OutputStream out, String status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + b.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }

    private static long ip(String s) {
        String[] p = s.trim().split("\\.");
        if (p.length != 4 || !s.trim().matches("[0-9.]+")) {
            return -1;
        }
        long v = 0;
        for (String x : p) {
            v = (v << 8) | (Long.parseLong(x) & 0xFF);
        }
        return v;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
