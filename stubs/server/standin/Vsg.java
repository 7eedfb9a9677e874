// Stand-in for the VSG gateway of the VPN service com.torbezo.vpn (the vendor's server, which can't be
// had; part of the stand-in server). A TCP server at the settings vsg.gateway.host / vsg.gateway.port
// (nativestandin.Shared.vsgGateway()) that the stand-in of the service's native libraries
// (stubs/java/nativestandin/Charon) talks to, one JSON object a line each way:
//   {"op":"login","user","password","mode"}   a user of data/vsg.json by password;
//   {"op":"cert","cert","sign","mode"}        by a certificate (DER, Base64) and its signature of itself;
//   {"op":"resume","cookie"}                  another app's live session (shared login);
//   {"op":"logout","cookie"}                  ends that session.
// A login answers {"code":0,"cookie","session","username","address","routes","dns","mtu","resources"};
// a refusal {"code":<the service's AUTH_* error>}. Sessions are kept in memory. Every request is logged
// in the stand-in server's requests ("vsg:op") and calls ("VSG op {...}").
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nativestandin.Shared;

import static standin.Gateway.str;

public class Vsg implements StandInServer.Area, Closeable {
    static final int USER_NOT_FOUND = -2147483647;
    static final int PASSWORD_ERROR = -2147483646;
    static final int CERTIFICATE_ERROR = -2147483645;

    private final StandInServer server;
    private final JsonObject data;
    private final ServerSocket listener;
    private final SecureRandom random = new SecureRandom();
    /** Live sessions: cookie -> user. */
    private final Map<String, JsonObject> sessions = Collections.synchronizedMap(new HashMap<String, JsonObject>());

    public Vsg(StandInServer server) throws IOException {
        this.server = server;
        this.data = JsonParser.parseString(server.read("vsg.json")).getAsJsonObject();
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(Shared.vsgGateway());
        Shared.serve(listener, new Shared.Handler() {
            @Override
            public void handle(Socket s) throws Exception {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    JsonObject q = JsonParser.parseString(in.readLine()).getAsJsonObject();
                    server.requests.add("vsg:" + str(q, "op"));
                    server.calls.add("VSG " + str(q, "op") + " " + q);
                    s.getOutputStream().write((answer(q) + "\n").getBytes(StandardCharsets.UTF_8));
                } finally {
                    s.close();
                }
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
        listener.close();
    }

    private JsonObject answer(JsonObject q) {
        JsonObject user = null;
        int code = 0;
        switch (str(q, "op")) {
            case "login":
                user = user("username", str(q, "user"));
                code = user == null ? USER_NOT_FOUND : str(user, "password").equals(str(q, "password")) ? 0 : PASSWORD_ERROR;
                break;
            case "cert":
                user = user("cert_cn", Gateway.signedCN(str(q, "cert"), str(q, "sign")));
                code = user == null ? CERTIFICATE_ERROR : 0;
                break;
            case "resume":
                user = sessions.get(str(q, "cookie"));
                code = user == null ? USER_NOT_FOUND : 0;
                break;
            default: // logout
                sessions.remove(str(q, "cookie"));
                break;
        }
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        if (code == 0 && user != null) {
            String cookie = str(q, "op").equals("resume") ? str(q, "cookie") : cookie();
            sessions.put(cookie, user);
            a.addProperty("cookie", cookie);
            a.addProperty("session", str(data, "session_name"));
            a.addProperty("username", str(user, "username"));
            a.add("address", user.get("address"));
            for (String k : new String[] {"routes", "dns", "mtu"}) {
                a.add(k, data.get(k));
            }
            a.add("resources", user.get("resources"));
        }
        return a;
    }

    private JsonObject user(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (!value.isEmpty() && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String cookie() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }
}
