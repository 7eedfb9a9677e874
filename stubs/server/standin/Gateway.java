// Stand-in for the secure-portal SDK's gateway (the vendor's server, which can't be had; part of the
// stand-in server). A TCP server at the address of the settings sp.gateway.host / sp.gateway.port
// (nativestandin.Shared.gateway()), reached through the SecurePortal stand-in's loopback proxy in
// plain TCP. Users, second factors, services and app packages come from data/gateway.json; sessions
// (tickets), sent codes, QR codes and host bindings are kept in memory; sessions outlive the run in the
// file of the setting sp.gateway.sessions, when given (the gateway outlives the app's process).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import nativestandin.Shared;

/**
 * The gateway's two protocols and its download page, told apart by the first bytes of a connection:
 * <ul>
 * <li>broker JSON: frames "PMSG" u32 len "msgid,json", answered u32 len {"errcode","errmsg","data"}
 * (sac_get_portal, sac_auth, sac_code_send, sac_auth_sub, sac_get_userdata, sac_bind_host,
 * sac_app_list, sac_logout, sac_qrcode_get, sac_qrcode_check);</li>
 * <li>agent TLV: u32 tag, u32 len, body (a JSON string), answered u32 tag|0x80000000, u32 len,
 * u32 errcode, body (getPortal, login and its renew, getUserdata, putHostbind, logout, heartbeat,
 * queryAppList);</li>
 * <li>HTTP or HTTPS (key target/standin/gateway.p12, setting sp.gateway.keystore): GET
 * /fw/down.php?id=N sends the package file of app N.</li>
 * </ul>
 * A second factor's code goes to the user's phone or mailbox: the file sp.outbox/&lt;target&gt;.txt
 * (default target/standin/outbox). Sessions idle longer than sp.gateway.idle seconds (0: never) end;
 * a renew with the same credentials takes such a ticket up again, a logged-out ticket stays dead.
 * Every message is logged in the stand-in server's requests ("gateway:msgid") and calls.
 */
public class Gateway implements StandInServer.Area, Closeable {
    public static final int ERR_GATEWAY = 0x0F000010;
    public static final int ERR_AUTHSVR = 0x02000402;
    public static final int ERR_SESSION = 0x02000404;
    public static final int ERR_AUTH = 0x02000405;
    public static final int ERR_UNSUPPORTED = 0x0F0000E0;

    private static final Map<Integer, String> TAGS = new HashMap<Integer, String>();
    static {
        TAGS.put(0x02000202, "getPortal");
        TAGS.put(0x02000203, "login");
        TAGS.put(0x02000205, "getUserdata");
        TAGS.put(0x02000206, "putHostbind");
        TAGS.put(0x02000207, "logout");
        TAGS.put(0x0200020A, "heartbeat");
        TAGS.put(0x0200020F, "queryAppList");
        TAGS.put(0x02000210, "comment");
        TAGS.put(0x01000002, "ncAuth");
    }

    /** A login: its user, whether every factor passed, the last code sent and when it was last used. */
    private static class Session {
        final JsonObject user;
        boolean active;
        String code;
        String codeTarget;
        long codeTime;
        long seen = System.currentTimeMillis();

        Session(JsonObject user, boolean active) {
            this.user = user;
            this.active = active;
        }
    }

    /** A refusal: the gateway's error code and text. */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final StandInServer server;
    private final JsonObject data;
    private final ServerSocket listener;
    private ServerSocket tlsListener;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = Collections.synchronizedMap(new HashMap<String, Session>());
    /** Tickets of sessions that ended idle (renewable), by ticket: the user name. */
    private final Map<String, String> idled = Collections.synchronizedMap(new HashMap<String, String>());
    /** QR codes handed out: token -> the user name that confirmed it in the SecID app ("" until then). */
    private final Map<String, String> qrcodes = Collections.synchronizedMap(new HashMap<String, String>());
    /** Devices bound per user name (sac_bind_host / putHostbind). */
    private final Map<String, JsonElement> bindings = Collections.synchronizedMap(new HashMap<String, JsonElement>());
    /** SecID sessions: access and refresh tokens -> user name. */
    private final Map<String, String> secidTokens = Collections.synchronizedMap(new HashMap<String, String>());
    /** App comments by "app id/user name". */
    private final Map<String, JsonObject> comments = Collections.synchronizedMap(new HashMap<String, JsonObject>());

    public Gateway(StandInServer server) throws IOException {
        this.server = server;
        this.data = JsonParser.parseString(server.read("gateway.json")).getAsJsonObject();
        loadSessions();
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(Shared.gateway());
        Shared.serve(listener, new Shared.Handler() {
            @Override
            public void handle(Socket s) throws Exception {
                serve(s);
            }
        });
    }

    /** The gateway speaks no path of the HTTP back end. */
    @Override
    public String answer(StandInServer server, StandInServer.Request r) {
        return null;
    }

    @Override
    public void close() throws IOException {
        saveSessions();
        listener.close();
        if (tlsListener != null) {
            tlsListener.close();
        }
    }

    private void serve(Socket s) throws Exception {
        try {
            PushbackInputStream in = new PushbackInputStream(s.getInputStream(), 4);
            byte[] head = new byte[4];
            int n = in.read(head);
            if (n <= 0) {
                return;
            }
            in.unread(head, 0, n);
            OutputStream out = s.getOutputStream();
            if (new String(head, 0, n, StandardCharsets.ISO_8859_1).equals("PMSG")) {
                broker(new DataInputStream(in), out);
            } else if (head[0] == 0x16) {
                // TLS: through the gateway's TLS listener, which the platform's provider serves
                final Socket inner = new Socket("127.0.0.1", tls().getLocalPort());
                final InputStream from = in;
                Shared.daemon(new Runnable() {
                    @Override
                    public void run() {
                        copy(from, inner);
                    }
                });
                copy(inner.getInputStream(), s);
                inner.close();
            } else if (Character.isLetter(head[0])) {
                http(in, out);
            } else {
                agent(new DataInputStream(in), out);
            }
        } finally {
            s.close();
        }
    }

    // ---- broker JSON ----

    private void broker(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            byte[] tag = new byte[4];
            try {
                in.readFully(tag);
            } catch (IOException e) {
                return;
            }
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            String p = new String(payload, StandardCharsets.UTF_8);
            String msgid = p.substring(0, Math.max(0, p.indexOf(',')));
            JsonObject q = JsonParser.parseString(p.substring(p.indexOf(',') + 1)).getAsJsonObject();
            log(msgid, q);
            JsonObject reply = new JsonObject();
            try {
                reply.add("data", broker(msgid, q));
                reply.addProperty("errcode", 0);
                reply.addProperty("errmsg", "");
            } catch (Refused r) {
                reply.add("data", new JsonObject());
                reply.addProperty("errcode", r.code);
                reply.addProperty("errmsg", r.getMessage());
            }
            byte[] b = reply.toString().getBytes(StandardCharsets.UTF_8);
            out.write(ByteBuffer.allocate(4 + b.length).putInt(b.length).put(b).array());
            out.flush();
        }
    }

    private JsonObject broker(String msgid, JsonObject q) throws Refused {
        switch (msgid) {
            case "sac_get_portal": {
                JsonObject d = data.getAsJsonObject("portal").deepCopy();
                d.add("authsvrs", data.get("authsvrs"));
                return d;
            }
            case "sac_auth": {
                JsonObject extras = new JsonObject();
                for (String k : q.keySet()) {
                    if (k.startsWith("extra_")) {
                        extras.add(k, q.get(k));
                    }
                }
                JsonObject user = authenticate(num(q, "auth_id"), str(q, "username"), str(q, "password"),
                        str(q, "auth_cert_base64"), str(q, "auth_cert_sign"), "1".equals(str(q, "qrcode_flag")) ? str(q, "qrcode_token") : "", extras);
                JsonObject second = user.has("second") ? user.getAsJsonObject("second") : null;
                String ticket = open(user, second == null);
                JsonObject d = userinfo(user, ticket);
                d.add("extra", extra(user, extras));
                JsonObject next = new JsonObject();
                next.addProperty("auth_sub_id", 0);
                if (second != null) {
                    next = secondFactor(num(second, "type")).deepCopy();
                    next.addProperty("verify_code_target", num(second, "ask") == 0 ? str(second, "target") : "");
                }
                d.add("next_auth", next);
                return d;
            }
            case "sac_code_send":
                sendCode(session(q, false), str(q, "code_type"), str(q, "code_target"));
                return new JsonObject();
            case "sac_auth_sub": {
                Session s = session(q, false);
                checkSecond(s, str(q, "verify_code"));
                JsonObject d = userinfo(s.user, str(q, "ticket"));
                JsonObject next = new JsonObject();
                next.addProperty("auth_sub_id", 0);
                d.add("next_auth", next);
                return d;
            }
            case "sac_get_userdata": {
                Session s = session(q, true);
                JsonObject d = userinfo(s.user, str(q, "ticket"));
                d.addProperty("domain", str(data, "hostname"));
                d.addProperty("gateway_version", "stand-in");
                d.addProperty("hostbind_needs", num(s.user, "bind") != 0 && !bindings.containsKey(str(s.user, "username")) ? 1 : 0);
                d.add("iphosts", data.get("iphosts"));
                JsonArray services = new JsonArray();
                for (JsonObject svc : services(s.user)) {
                    services.add(svc);
                }
                d.add("services", services);
                d.add("policy", s.user.has("policy") ? s.user.get("policy") : new JsonObject());
                return d;
            }
            case "sac_bind_host":
                bindings.put(str(session(q, true).user, "username"), q.get("hostbinds"));
                return new JsonObject();
            case "sac_app_list": {
                session(q, true);
                JsonObject d = new JsonObject();
                d.add("applist", apps(str(q, "package_name"), false));
                return d;
            }
            case "sac_logout":
                logout(str(q, "ticket"));
                return new JsonObject();
            case "sac_qrcode_get": {
                JsonObject d = new JsonObject();
                JsonObject svr = authsvr(num(q, "auth_sub_id"));
                if (svr == null || num(svr, "auth_qrcode_flag") == 0) {
                    d.addProperty("status", 403);
                    d.addProperty("message", "该认证方式不支持扫码登录");
                    return d;
                }
                String token = hex(16);
                qrcodes.put(token, "");
                d.addProperty("status", 200);
                d.addProperty("message", "");
                d.addProperty("token", token);
                d.addProperty("sid", token.substring(0, 8));
                d.addProperty("qrcode_data", "secid-authorize:" + str(data, "hostname") + ":" + token);
                d.addProperty("qrcode_url", "https://" + str(data, "hostname") + "/qrcode/" + token);
                return d;
            }
            case "sac_qrcode_check": {
                JsonObject d = new JsonObject();
                String who = qrcodes.get(str(q, "token"));
                d.addProperty("status", who == null ? 404 : who.isEmpty() ? 405 : 200);
                d.addProperty("message", who == null ? "二维码已失效" : who.isEmpty() ? "等待SecID确认" : "");
                d.addProperty("uid", who == null ? "" : who);
                return d;
            }
            case "secid_login":
            case "secid_get_userdata":
            case "secid_refresh_token":
                return secid(msgid, q);
            case "secid_logout":
                secidTokens.remove(str(q, "access_token"));
                secidTokens.remove(str(q, "refresh_token"));
                return new JsonObject();
            default:
                throw new Refused(ERR_GATEWAY, "网关不支持的消息 " + msgid);
        }
    }

    /**
     * The SecID server: a login by a password user's name and password, the user of an access token,
     * or new tokens for a refresh token. The user's data carries the key of the user's SecID token
     * (second factor 16 or 12) for the SecID app's one-time passwords.
     */
    private JsonObject secid(String msgid, JsonObject q) throws Refused {
        String name = msgid.equals("secid_login") ? str(q, "username")
                : secidTokens.get(str(q, msgid.equals("secid_refresh_token") ? "refresh_token" : "access_token"));
        JsonObject user = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            user = u.has("password") && str(u, "username").equals(name) ? u : user;
        }
        if (user == null || (msgid.equals("secid_login") && !str(user, "password").equals(str(q, "password")))) {
            throw new Refused(msgid.equals("secid_login") ? ERR_AUTH : ERR_SESSION, msgid.equals("secid_login") ? "用户名或密码错误" : "会话已失效，请重新登录");
        }
        JsonObject d = new JsonObject();
        if (!msgid.equals("secid_get_userdata")) {
            secidTokens.remove(str(q, "refresh_token"));
            for (String k : new String[] {"access_token", "refresh_token"}) {
                String token = hex(16);
                secidTokens.put(token, name);
                d.addProperty(k, token);
            }
        }
        d.addProperty("req_code", 0);
        d.addProperty("username", name);
        d.addProperty("secid_uname", str(user, "name"));
        d.addProperty("token_timeout", 7200);
        JsonObject second = user.getAsJsonObject("second");
        d.addProperty("otp_key", second == null ? "" : str(second, "otp_key"));
        d.addProperty("otp_step", 30);
        d.addProperty("otp_digits", 6);
        d.addProperty("otp_algo", "sha1");
        return d;
    }

    // ---- agent TLV ----

    private void agent(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            int tag;
            try {
                tag = in.readInt();
            } catch (IOException e) {
                return;
            }
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            ByteBuffer b = ByteBuffer.wrap(body);
            String name = TAGS.containsKey(tag) ? TAGS.get(tag) : String.format("0x%08X", tag);
            int errcode = 0;
            byte[] answer = new byte[0];
            Session tunnel = null;
            try {
                if (!TAGS.containsKey(tag)) {
                    log(name, new JsonObject());
                    throw new Refused(ERR_GATEWAY, "");
                }
                if (tag == 0x01000002) {
                    Session s = ncSession(b);
                    answer = ncConfig(s);
                    tunnel = s;
                } else {
                    byte[] js = new byte[b.getInt()];
                    b.get(js);
                    JsonObject q = JsonParser.parseString(new String(js, StandardCharsets.UTF_8)).getAsJsonObject();
                    log(name, q);
                    byte[] a = agent(tag, q).toString().getBytes(StandardCharsets.UTF_8);
                    answer = ByteBuffer.allocate(4 + (a.length + 3) / 4 * 4).putInt(a.length).put(a).array();
                }
            } catch (Refused r) {
                errcode = r.code;
            }
            out.write(ByteBuffer.allocate(12 + answer.length).putInt(tag | 0x80000000).putInt(4 + answer.length)
                    .putInt(errcode).put(answer).array());
            out.flush();
            if (tunnel != null) {
                packets(in, out, tunnel);
                return;
            }
        }
    }

    /** NC auth, TLV: the 32-byte ticket, the user name (version and compression follow): the user's active session. */
    private Session ncSession(ByteBuffer b) throws Refused {
        StringBuilder ticket = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            ticket.append(String.format("%02x", b.get() & 0xFF));
        }
        byte[] user = new byte[b.getInt()];
        b.get(user);
        JsonObject q = new JsonObject();
        q.addProperty("ticket", ticket.toString());
        q.addProperty("username", new String(user, StandardCharsets.UTF_8));
        log("ncAuth", q);
        Session s = session(q, true);
        if (!str(s.user, "username").equals(str(q, "username"))) {
            throw new Refused(ERR_SESSION, "会话已失效，请重新登录");
        }
        return s;
    }

    /**
     * The tunnel interface of the user, TLV: the address (data nc.address and the user's uid), the DNS
     * servers, no WINS server, the networks of the user's NC services (address and mask), route option,
     * routes not by services, the DNS suffix.
     */
    private byte[] ncConfig(Session s) throws IOException {
        JsonObject nc = data.getAsJsonObject("nc");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        java.io.DataOutputStream d = new java.io.DataOutputStream(bytes);
        tlv(d, str(nc, "address") + num(s.user, "uid") % 250);
        d.writeInt(nc.getAsJsonArray("dns").size());
        for (JsonElement e : nc.getAsJsonArray("dns")) {
            tlv(d, e.getAsString());
        }
        d.writeInt(0);
        java.util.List<String> routes = new java.util.ArrayList<String>();
        for (JsonObject svc : services(s.user)) {
            if (num(svc, "access") == 1) {
                routes.add(str(svc, "hostname"));
            }
        }
        d.writeInt(routes.size());
        for (String r : routes) {
            tlv(d, r.split("/")[0]);
            tlv(d, r.split("/")[1]);
        }
        d.writeInt(0);
        d.writeInt(0);
        tlv(d, str(nc, "dns_suffix"));
        return bytes.toByteArray();
    }

    private static void tlv(java.io.DataOutputStream d, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        d.writeInt(b.length);
        d.write(b);
        d.write(new byte[(4 - b.length % 4) % 4]);
    }

    /**
     * The tunnel's packet frames (u32 0x0100000A, u32 4 + n, u32 0, an IPv4 packet of n bytes) until the
     * stream ends: an ICMP echo request to an address of the user's NC services is answered.
     */
    private void packets(DataInputStream in, OutputStream out, Session s) throws IOException {
        while (true) {
            int tag = in.readInt();
            byte[] p = new byte[in.readInt() - 4];
            in.readInt();
            in.readFully(p);
            byte[] reply = tag == 0x0100000A ? echo(p, s) : null;
            server.calls.add("GATEWAY packet " + p.length + (reply == null ? " dropped" : " answered"));
            if (reply != null) {
                out.write(ByteBuffer.allocate(12 + reply.length).putInt(0x0100000A).putInt(4 + reply.length).putInt(0).put(reply).array());
                out.flush();
            }
        }
    }

    /** The echo reply to an ICMP echo request for an address of the user's NC services, or null. */
    private byte[] echo(byte[] p, Session s) {
        int ihl = (p[0] & 0x0F) * 4;
        if (p.length < ihl + 8 || (p[0] & 0xF0) != 0x40 || p[9] != 1 || p[ihl] != 8) {
            return null;
        }
        long dst = ByteBuffer.wrap(p, 16, 4).getInt() & 0xFFFFFFFFL;
        boolean granted = false;
        for (JsonObject svc : services(s.user)) {
            String[] range = str(svc, "ip").split("-");
            granted |= num(svc, "access") == 1 && range.length == 2 && dst >= ip(range[0]) && dst <= ip(range[1]);
        }
        if (!granted) {
            return null;
        }
        byte[] a = p.clone();
        System.arraycopy(p, 12, a, 16, 4);
        System.arraycopy(p, 16, a, 12, 4);
        a[ihl] = 0;
        checksum(a, ihl, a.length - ihl, ihl + 2);
        checksum(a, 0, ihl, 10);
        return a;
    }

    /** The Internet checksum of len bytes from off, written at at. */
    private static void checksum(byte[] b, int off, int len, int at) {
        b[at] = 0;
        b[at + 1] = 0;
        long sum = 0;
        for (int i = 0; i < len; i += 2) {
            sum += ((b[off + i] & 0xFF) << 8) | (i + 1 < len ? b[off + i + 1] & 0xFF : 0);
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        b[at] = (byte) (~sum >> 8);
        b[at + 1] = (byte) ~sum;
    }

    private static long ip(String s) {
        long v = 0;
        for (String x : s.trim().split("\\.")) {
            v = (v << 8) | (Long.parseLong(x) & 0xFF);
        }
        return v;
    }

    private JsonObject agent(int tag, JsonObject q) throws Refused {
        JsonObject d = new JsonObject();
        switch (tag) {
            case 0x02000202: {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("authsvrs")) {
                    list.add(renamed(e.getAsJsonObject(), "AuthID", "auth_id", "AuthName", "auth_name", "SubAuthID", "auth_sub_id",
                            "SubAuthName", "auth_sub_name", "SubAuthType", "auth_sub_type", "QrFlag", "auth_qrcode_flag"));
                }
                d.add("AuthList", list);
                JsonObject portal = data.getAsJsonObject("portal");
                d.addProperty("terminal_line_type", num(portal, "carrier_option"));
                d.addProperty("show_authen", num(portal, "show_authen"));
                d.addProperty("cert_flag", num(portal, "cert_policy"));
                d.addProperty("antivirus", num(portal, "antivirus"));
                return d;
            }
            case 0x02000203: {
                JsonObject user = authenticate(num(q, "AuthID"), str(q, "UserName"), str(q, "Password"),
                        str(q, "auth_cert_base64"), str(q, "auth_cert_sign"), "", q);
                if (num(q, "Renew") != 0) {
                    renew(user, str(q, "ticket"));
                    return d;
                }
                if (user.has("second")) {
                    throw new Refused(ERR_UNSUPPORTED, "该用户需要二次认证，请使用新版客户端登录");
                }
                boolean repeat = false;
                synchronized (sessions) {
                    for (Session s : sessions.values()) {
                        repeat |= s.user == user;
                    }
                }
                String ticket = open(user, true);
                d.addProperty("Ticket", ticket);
                d.addProperty("ThisUserName", str(user, "username"));
                d.addProperty("ThisUserID", num(user, "uid"));
                d.addProperty("eid", 1);
                d.add("extra", extra(user, q));
                d.addProperty("RepeatFlag", repeat ? 1 : 0);
                return d;
            }
            case 0x02000205: {
                Session s = session(q, true);
                d.addProperty("userpass", "");
                d.addProperty("need_bind", num(s.user, "bind") != 0 && !bindings.containsKey(str(s.user, "username")) ? 1 : 0);
                d.addProperty("machineid", str(q, "serverip"));
                d.addProperty("gateway_version", "stand-in");
                d.addProperty("domain", str(data, "hostname"));
                d.addProperty("username", str(s.user, "username"));
                JsonArray iphosts = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("iphosts")) {
                    JsonObject h = new JsonObject();
                    h.addProperty("realip", e.getAsString().split(" ")[0]);
                    h.addProperty("hostname", e.getAsString().split(" ")[1]);
                    iphosts.add(h);
                }
                d.add("iphost_list", iphosts);
                JsonArray list = new JsonArray();
                for (JsonObject svc : services(s.user)) {
                    list.add(renamed(svc, "id", "id", "name", "name", "accesstype", "access", "servicetype", "type",
                            "servername", "hostname", "serverip", "ip", "typeport", "port", "path", "path"));
                }
                d.add("servicelist", list);
                d.add("mpolicy", s.user.has("policy") ? s.user.get("policy") : new JsonObject());
                return d;
            }
            case 0x02000206:
                bindings.put(str(session(q, true).user, "username"), q.get("hb_list"));
                return d;
            case 0x02000207:
                logout(str(q, "ticket"));
                return d;
            case 0x0200020A:
                session(q, true);
                return d;
            case 0x02000210: {
                // a comment on an app (an empty one asks for the user's comment on it)
                Session s = session(q, true);
                boolean known = false;
                for (JsonElement e : data.getAsJsonArray("apps")) {
                    known |= str(e.getAsJsonObject(), "id").equals(str(q, "sid"));
                }
                if (!known) {
                    throw new Refused(ERR_GATEWAY, "没有这个应用");
                }
                String key = str(q, "sid") + "/" + str(s.user, "username");
                if (!str(q, "content").isEmpty()) {
                    JsonObject c = renamed(q, "sid", "sid", "time", "time", "content", "content", "star", "star");
                    c.addProperty("username", str(s.user, "username"));
                    comments.put(key, c);
                }
                return comments.containsKey(key) ? comments.get(key).deepCopy() : d;
            }
            default: // 0x0200020F
                session(q, true);
                d.add("applist", apps(str(q, "package_name"), true));
                return d;
        }
    }

    // ---- the gateway's rules ----

    /**
     * The user that the first factor names: by password (or a QR token that the user confirmed), by a
     * PKCS#12 certificate and its password (type 5), or by a certificate and its signature of itself
     * (type 19). An auth server marked yawei also wants one of the user's apps in extra_yawei_appid.
     */
    private JsonObject authenticate(int authId, String username, String password, String certB64, String sign,
                                    String qrToken, JsonObject extras) throws Refused {
        JsonObject svr = null;
        for (JsonElement e : data.getAsJsonArray("authsvrs")) {
            svr = num(e.getAsJsonObject(), "auth_id") == authId ? e.getAsJsonObject() : svr;
        }
        if (svr == null) {
            throw new Refused(ERR_AUTHSVR, "无效的认证服务器");
        }
        int type = num(svr, "auth_sub_type");
        String cn = null;
        if (type == 5) {
            cn = certCN(username, password);
        } else if (type == 19) {
            cn = signedCN(certB64, sign);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (num(u, "auth_id") != authId) {
                continue;
            }
            boolean ok = cn != null ? cn.equals(str(u, "cert_cn"))
                    : str(u, "username").equals(username) && (qrToken.isEmpty() ? !password.isEmpty() && password.equals(str(u, "password"))
                    : username.equals(qrcodes.get(qrToken)));
            if (!ok) {
                continue;
            }
            if (num(svr, "yawei") != 0 && (!username.equals(str(extras, "extra_yawei_accountname"))
                    || !u.getAsJsonArray("yawei_apps").contains(extras.get("extra_yawei_appid")))) {
                throw new Refused(ERR_AUTH, "应用未授权该账号");
            }
            return u;
        }
        throw new Refused(ERR_AUTH, type == 5 || type == 19 ? "证书无效或证书密码错误" : "用户名或密码错误");
    }

    /** The CN of the certificate in a PKCS#12 file (Base64) that opens with its password, or "". */
    private static String certCN(String pfxB64, String password) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(pfxB64)), password.toCharArray());
            return cn((X509Certificate) ks.getCertificate(ks.aliases().nextElement()));
        } catch (Exception e) {
            return "";
        }
    }

    /** The CN of a certificate (DER, Base64) whose key made the signature (Base64) of that certificate, or "". */
    static String signedCN(String certB64, String sign) {
        try {
            byte[] der = Base64.getMimeDecoder().decode(certB64);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(cert.getPublicKey());
            s.update(der);
            return s.verify(Base64.getMimeDecoder().decode(sign)) ? cn(cert) : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static String cn(X509Certificate cert) {
        for (String part : cert.getSubjectX500Principal().getName().split(",")) {
            if (part.trim().startsWith("CN=")) {
                return part.trim().substring(3);
            }
        }
        return "";
    }

    /** Sessions of an earlier run, from the file of sp.gateway.sessions: ticket -> user's index, active, last use. */
    private void loadSessions() throws IOException {
        String file = System.getProperty("sp.gateway.sessions");
        if (file == null || !new File(file).isFile()) {
            return;
        }
        JsonArray users = data.getAsJsonArray("users");
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(Files.readAllBytes(new File(file).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
            JsonArray v = e.getValue().getAsJsonArray();
            Session s = new Session(users.get(v.get(0).getAsInt()).getAsJsonObject(), v.get(1).getAsBoolean());
            s.seen = v.get(2).getAsLong();
            sessions.put(e.getKey(), s);
        }
    }

    /** Writes the sessions to the file of sp.gateway.sessions, when given, as loadSessions reads them. */
    private void saveSessions() throws IOException {
        String file = System.getProperty("sp.gateway.sessions");
        if (file == null) {
            return;
        }
        JsonArray users = data.getAsJsonArray("users");
        JsonObject out = new JsonObject();
        synchronized (sessions) {
            for (Map.Entry<String, Session> e : sessions.entrySet()) {
                JsonArray v = new JsonArray();
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i) == e.getValue().user) {
                        v.add(i);
                    }
                }
                v.add(e.getValue().active);
                v.add(e.getValue().seen);
                out.add(e.getKey(), v);
            }
        }
        Files.write(new File(file).toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A new session with a fresh ticket (64 hex digits); active unless a second factor is due. */
    private String open(JsonObject user, boolean active) {
        String ticket = hex(32);
        sessions.put(ticket, new Session(user, active));
        return ticket;
    }

    /**
     * The session of the request's ticket; an active one when asked. Sessions idle past
     * sp.gateway.idle seconds end here and may be renewed.
     */
    private Session session(JsonObject q, boolean active) throws Refused {
        String ticket = str(q, "ticket");
        Session s = sessions.get(ticket);
        long idle = Long.getLong("sp.gateway.idle", 0) * 1000;
        if (s != null && idle > 0 && System.currentTimeMillis() - s.seen > idle) {
            sessions.remove(ticket);
            idled.put(ticket, str(s.user, "username"));
            s = null;
        }
        if (s == null || (active && !s.active)) {
            throw new Refused(ERR_SESSION, "会话已失效，请重新登录");
        }
        s.seen = System.currentTimeMillis();
        return s;
    }

    /** Renew: the user's live session, or one that ended idle, goes on under the same ticket. */
    private void renew(JsonObject user, String ticket) throws Refused {
        Session s = sessions.get(ticket);
        if (s != null && s.user == user && s.active) {
            s.seen = System.currentTimeMillis();
        } else if (str(user, "username").equals(idled.remove(ticket))) {
            sessions.put(ticket, new Session(user, true));
        } else {
            throw new Refused(ERR_SESSION, "会话已失效，请重新登录");
        }
    }

    private void logout(String ticket) throws Refused {
        if (sessions.remove(ticket) == null) {
            throw new Refused(ERR_SESSION, "会话已失效，请重新登录");
        }
    }

    private JsonObject secondFactor(int type) {
        for (JsonElement e : data.getAsJsonArray("second_factors")) {
            if (num(e.getAsJsonObject(), "auth_sub_type") == type) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** An SMS (type 9) or e-mail (14) code to the user's registered target, written to the outbox. */
    private void sendCode(Session s, String codeType, String target) throws Refused {
        JsonObject second = s.user.getAsJsonObject("second");
        int type = second == null ? 0 : num(second, "type");
        if (!(type == 9 && codeType.equals("sms")) && !(type == 14 && codeType.equals("email"))) {
            throw new Refused(ERR_UNSUPPORTED, "该用户不使用此验证方式");
        }
        if (!target.equals(str(second, "target"))) {
            throw new Refused(ERR_AUTH, "接收验证码的号码或地址与登记的不一致");
        }
        s.code = String.format("%06d", random.nextInt(1000000));
        s.codeTarget = target;
        s.codeTime = System.currentTimeMillis();
        File outbox = new File(System.getProperty("sp.outbox", "target/standin/outbox"));
        outbox.mkdirs();
        try {
            Files.write(new File(outbox, target + ".txt").toPath(), s.code.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Refused(ERR_GATEWAY, "验证码发送失败");
        }
        System.out.println("[gateway] " + codeType + " to " + target + ": 验证码 " + s.code);
    }

    /** The second factor: the code last sent (5 minutes), or the TOTP of the user's key (one step either side). */
    private void checkSecond(Session s, String code) throws Refused {
        JsonObject second = s.user.getAsJsonObject("second");
        boolean ok = false;
        if (second != null && (num(second, "type") == 9 || num(second, "type") == 14)) {
            ok = s.code != null && s.code.equals(code) && System.currentTimeMillis() - s.codeTime < 300000;
        } else if (second != null) {
            long now = System.currentTimeMillis() / 1000;
            try {
                for (int i = -1; i <= 1; i++) {
                    ok |= Shared.totp(str(second, "otp_key"), now + 30L * i, 30, 6, "").equals(code);
                }
            } catch (Exception e) {
                ok = false;
            }
        }
        if (!ok) {
            throw new Refused(ERR_AUTH, "验证码错误");
        }
        s.active = true;
        s.code = null;
    }

    private JsonObject userinfo(JsonObject user, String ticket) {
        JsonObject d = new JsonObject();
        d.addProperty("uid", num(user, "uid"));
        d.addProperty("eid", 1);
        d.addProperty("username", str(user, "username"));
        d.addProperty("ticket", ticket);
        d.addProperty("pass_resetable", user.has("password") ? 1 : 0);
        return d;
    }

    /** The login's extra data: for a yawei login, its result as Base64 XML in xmldata. */
    private static JsonObject extra(JsonObject user, JsonObject extras) {
        JsonObject x = new JsonObject();
        x.addProperty("name", str(user, "name"));
        if (!str(extras, "extra_yawei_appid").isEmpty()) {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appid>" + str(extras, "extra_yawei_appid")
                    + "</appid><account>" + str(user, "username") + "</account><name>" + str(user, "name")
                    + "</name><extinfo>" + str(extras, "extra_yawei_extinfo") + "</extinfo></result>";
            x.addProperty("xmldata", Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
        }
        return x;
    }

    private Iterable<JsonObject> services(JsonObject user) {
        java.util.List<JsonObject> list = new java.util.ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("services")) {
            if (user.getAsJsonArray("services").contains(e.getAsJsonObject().get("id"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The app packages (of one package name, when given), in the broker's or the agent's names. */
    private JsonArray apps(String pkg, boolean agent) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if (!pkg.isEmpty() && !pkg.equals(str(a, "package_name"))) {
                continue;
            }
            JsonObject item = renamed(a, "id", "id", "package_name", "package_name", "version", "version", "mtime", "mtime",
                    "app_identify", "app_identify", agent ? "name" : "title", "title", agent ? "remark" : "comment", "comment",
                    agent ? "time" : "pub_time", "pub_time");
            item.addProperty(agent ? "app_size" : "file_size", new File(server.data, str(a, "file")).length());
            item.addProperty(agent ? "app_name" : "app_file", new File(str(a, "file")).getName());
            list.add(item);
        }
        return list;
    }

    private JsonObject authsvr(int subId) {
        for (JsonElement e : data.getAsJsonArray("authsvrs")) {
            if (num(e.getAsJsonObject(), "auth_sub_id") == subId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- the download page ----

    /** GET /fw/down.php?id=N: the package file of app N. */
    private void http(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int c; !head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
            head.write(c);
        }
        String line = head.toString("ISO-8859-1").split("\r\n")[0];
        log("http", new JsonObject());
        server.calls.add("GATEWAY " + line);
        String id = line.replaceFirst("^GET /fw/down\\.php\\?id=(\\d+) .*$", "$1");
        File file = null;
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (String.valueOf(num(e.getAsJsonObject(), "id")).equals(id)) {
                file = new File(server.data, str(e.getAsJsonObject(), "file"));
            }
        }
        byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        out.write(((file != null && file.isFile() ? "HTTP/1.1 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\n"
                : "HTTP/1.1 404 Not Found\r\n") + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** The TLS listener on loopback (key sp.gateway.keystore, password sp.gateway.keypass), started on first use. */
    private synchronized ServerSocket tls() throws Exception {
        if (tlsListener == null) {
            char[] pw = System.getProperty("sp.gateway.keypass", "standin").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("sp.gateway.keystore", "target/standin/gateway.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, random);
            tlsListener = Shared.serve(ctx.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1")),
                    new Shared.Handler() {
                        @Override
                        public void handle(Socket c) throws Exception {
                            http(c.getInputStream(), c.getOutputStream());
                            c.close();
                        }
                    });
        }
        return tlsListener;
    }

    private static void copy(InputStream in, Socket to) {
        byte[] buf = new byte[16384];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                to.getOutputStream().write(buf, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side ended
        }
    }

    // ---- helpers ----

    private void log(String name, JsonObject q) {
        server.requests.add("gateway:" + name);
        server.calls.add("GATEWAY " + name + " " + q);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    /** The fields of o under other names: pairs of new name, old name. */
    private static JsonObject renamed(JsonObject o, String... names) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < names.length; i += 2) {
            if (o.has(names[i + 1])) {
                r.add(names[i], o.get(names[i + 1]));
            }
        }
        return r;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
