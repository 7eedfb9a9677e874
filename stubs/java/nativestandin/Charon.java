// Stand-in for the native libraries of the VPN service com.torbezo.vpn (TKHook, androidbridge, auth;
// the vendor's can't be had). stubs/native/TKHook/tkhook.c forwards CharonVpnService's twelve native
// methods here, each with the service that called it. A login goes to the VSG gateway stand-in
// (stubs/server/standin/Vsg) at the settings vsg.gateway.host / vsg.gateway.port (Shared.vsgGateway()),
// whatever gateway address the app names: by user name and password, by a certificate that its private
// key signs, or (start, the shared login) by the cookie of another app's session. The gateway's answer
// sets up the tunnel interface through the service's BuilderAdapter (address, routes, DNS servers, MTU,
// establish) and is reported through the service's upcalls authUpdateStatus, tunnelUpdateStatus and
// sharedLoginUpdateStatus. Each service keeps its session (cookie, gateway, port, session name) for the
// getters and for other apps' shared login; userLogOut(1) ends it at the gateway, userLogOut(0) (another
// app still uses it) only here. One JSON object a line each way.
package nativestandin;

import com.torbezo.vpn.logic.CharonVpnService;
import com.torbezo.vpn.logic.VSGService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class Charon {
    /** The code of an unreachable gateway (CharonVpnService's AUTH_GATEWAY_UNREACHABLE_ERROR). */
    static final int UNREACHABLE = -1879048196;

    /** Each service's session (the gateway's answer, with the gateway and port the app named). */
    private static final Map<Object, JSONObject> sessions = Collections.synchronizedMap(new IdentityHashMap<Object, JSONObject>());
    private static final Map<Object, Integer> modes = Collections.synchronizedMap(new IdentityHashMap<Object, Integer>());
    /** The last session that came up, for getIntergation. */
    private static volatile JSONObject last = null;

    private Charon() {
    }

    public static int userPwdAuth(Object svc, Object builder, String ip, String port, String user, String pwd, String log) {
        return login(svc, builder, ip, port, json("op", "login", "user", user, "password", pwd));
    }

    public static int userCertAuth(Object svc, Object builder, String ip, String port, String certFile, String keyFile, String log) {
        JSONObject q = json("op", "cert");
        try {
            byte[] der = Files.readAllBytes(Paths.get(certFile));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(keyFile)))));
            s.update(der);
            q = json("op", "cert", "cert", Base64.getEncoder().encodeToString(der), "sign", Base64.getEncoder().encodeToString(s.sign()));
        } catch (Exception e) {
            // no usable certificate: the gateway refuses the empty one
        }
        return login(svc, builder, ip, port, q);
    }

    /** The shared login: another app's session, by its cookie. */
    public static void start(Object svc, String ip, String port, String cookie, String session, String log) {
        CharonVpnService s = (CharonVpnService) svc;
        JSONObject r = ask(json("op", "resume", "cookie", cookie));
        int code = r.optInt("code", UNREACHABLE);
        if (code == 0) {
            keep(svc, r, ip, port);
        }
        s.sharedLoginUpdateStatus(code);
        if (code == 0) {
            tunnel(s, s.new BuilderAdapter(session == null ? "vpn" : session), r);
        }
    }

    public static void userLogOut(Object svc, int exitTray) {
        JSONObject r = sessions.remove(svc);
        if (r != null && exitTray == 1) {
            ask(json("op", "logout", "cookie", r.optString("cookie")));
        }
        if (r != null && r == last) {
            last = null;
        }
    }

    public static void setAccessResourceMode(Object svc, int mode) {
        modes.put(svc, mode);
    }

    /** The package whose hardware key (Sansec) the library would use: the stand-in has none. */
    public static void setPkgNameForSansecKey(Object svc, String pkg) {
    }

    public static int isAuthSucceed(Object svc) {
        return sessions.containsKey(svc) ? 1 : 0;
    }

    /** getCookie, getGateway, getPort, getSessionIdName: the service's session value of that name. */
    public static String get(Object svc, String name) {
        JSONObject r = sessions.get(svc);
        return r == null ? null : r.optString(name);
    }

    /** The last session's user, address and resources. */
    public static String getIntergation() {
        JSONObject r = last;
        return r == null ? "" : json("username", r.optString("username"), "address", r.optString("address"),
                "resources", r.optJSONArray("resources")).toString();
    }

    private static int login(Object svc, Object builder, String ip, String port, JSONObject q) {
        CharonVpnService s = (CharonVpnService) svc;
        put(q, "mode", modes.containsKey(svc) ? modes.get(svc) : VSGService.MODENC);
        JSONObject r = ask(q);
        int code = r.optInt("code", UNREACHABLE);
        s.authUpdateStatus(code);
        if (code != 0) {
            return code;
        }
        keep(svc, r, ip, port);
        tunnel(s, (CharonVpnService.BuilderAdapter) builder, r);
        return 0;
    }

    private static void keep(Object svc, JSONObject r, String ip, String port) {
        put(r, "gateway", ip);
        put(r, "port", port);
        sessions.put(svc, r);
        last = r;
    }

    /** The tunnel interface of the gateway's answer: up when the device establishes it. */
    private static void tunnel(CharonVpnService s, CharonVpnService.BuilderAdapter b, JSONObject r) {
        String[] address = r.optString("address").split("/");
        boolean ok = b.addAddress(address[0], Integer.parseInt(address[1]));
        JSONArray routes = r.optJSONArray("routes");
        for (int i = 0; routes != null && i < routes.length(); i++) {
            String[] route = routes.optString(i).split("/");
            ok &= b.addRoute(route[0], Integer.parseInt(route[1]));
        }
        JSONArray dns = r.optJSONArray("dns");
        for (int i = 0; dns != null && i < dns.length(); i++) {
            ok &= b.addDnsServer(dns.optString(i));
        }
        ok &= b.setMtu(r.optInt("mtu", 1400));
        s.tunnelUpdateStatus(ok && b.establish() >= 0 ? 0 : 20);
    }

    /** One request to the gateway and its answer; {} when it can't be reached. */
    private static JSONObject ask(JSONObject q) {
        try (Socket socket = new Socket()) {
            socket.connect(Shared.vsgGateway(), 5000);
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write((q + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new JSONObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
