// Stand-in for the app's back-end servers (mobile platform and version check); see the class comment.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's back-end servers (the mobile platform at STRURL and the version-check
 * service), built on the JDK's com.sun.net.httpserver and Gson. The app reaches it through the JVM
 * proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=stub.port), so requests arrive in
 * absolute form (GET http://host:port/path?query) and are dispatched by path, whatever the host.
 * Each area of the back end is an {@link Area} in this package; its answers come from the files
 * under the data directory and from what earlier requests changed.
 *
 * Served paths of this class:
 *   /rsmas2/vd/vdroot?appid=X    root view config: vd/X.json
 *   /rsmas2/vd/vdcode?vduuid=X   view config: vd/X.json (its "id" is X); unknown id: {}
 *   /rsmas2/mdm/login?user=&password=...   checks users.tsv; LoginModel with a JSESSIONID cookie
 *   /rsmas2/mdm/loginout?user=   ends that user's sessions
 *
 * Run standalone (after mvn test-compile):
 *   java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar standin.StandInServer [port] [dataDir]
 * (default 18080, stubs/server/data).
 */
public class StandInServer {
    /** One area of the back end: answers a request whose path it serves, or returns null. */
    public interface Area {
        String answer(StandInServer server, Request r) throws IOException;
    }

    /** A request: its path, its query and form parameters (decoded once), and the exchange. */
    public static class Request {
        public final HttpExchange ex;
        public final String path;
        public final Map<String, String> q;
        public final byte[] body;

        Request(HttpExchange ex, String path, Map<String, String> q, byte[] body) {
            this.ex = ex;
            this.path = path;
            this.q = q;
            this.body = body;
        }
    }

    public static final Gson GSON = new Gson();
    private final HttpServer server;
    public final File data;
    private final List<Area> areas = new ArrayList<Area>();
    private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    private List<Map<String, String>> users;
    private final Accounts accounts = new Accounts();
    private final Map<String, List<Map<String, String>>> rows = new HashMap<String, List<Map<String, String>>>();
    /** Paths of all requests received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** All requests received, in order, as "METHOD uri" followed by " body" for a form body. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // the areas of the back end, each in its own file of this package
        add(new Home());
        add(new Lists());
        add(accounts);
        add(new Apps());
        add(new PhoneBook());
        add(new Places());
        add(new Pay());
        add(new WifiPortal());
        add(new ImChat());
        add(new ImGroups());
        add(new ImFiles());
        add(new Gateway(this));
        add(new Vsg(this));
        add(new Forms());
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    /** Stops the server and the areas that run a server of their own (Closeable). */
    public void stop() {
        server.stop(0);
        for (Area a : areas) {
            if (a instanceof java.io.Closeable) {
                try {
                    ((java.io.Closeable) a).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String form = type.startsWith("application/x-www-form-urlencoded") ? new String(body, StandardCharsets.UTF_8) : "";
        q.putAll(query(form));
        requests.add(path);
        calls.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (form.isEmpty() ? "" : " " + form));
        int status = 200;
        String answer;
        try {
            answer = answer(new Request(ex, path, q, body));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = null;
            status = 500;
        }
        if (answer == null) {
            status = status == 200 ? 404 : status;
            answer = "{}";
        }
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        if (ex.getResponseCode() < 0) {
            send(ex, status, answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(Request r) throws IOException {
        String path = r.path;
        Map<String, String> q = r.q;
        if (path.equals("/rsmas2/vd/vdroot")) {
            return config(q.get("appid"));
        } else if (path.equals("/rsmas2/vd/vdcode")) {
            return config(q.get("vduuid"));
        } else if (path.equals("/rsmas2/mdm/login")) {
            return login(r.ex, q);
        } else if (path.equals("/rsmas2/mdm/loginout")) {
            sessions.values().removeAll(Collections.singleton(String.valueOf(q.get("user"))));
            return "{\"success\":\"true\"}";
        }
        for (Area a : areas) {
            String answer = a.answer(this, r);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    /** Sends a whole answer; an Area that sends its own (a file) returns "" after this. */
    public static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A view config by id; an unknown id gives an object without id, which the app reads as "not found". */
    private String config(String id) throws IOException {
        if (id == null || !id.matches("[\\w-]+") || !new File(data, "vd/" + id + ".json").isFile()) {
            return "{}";
        }
        return read("vd/" + id + ".json");
    }

    /** The user uuid of a JSESSIONID cookie of the request, or null when it has no live session. */
    public String sessionUser(HttpExchange ex) {
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        int at = cookie.indexOf("JSESSIONID=");
        return at < 0 ? null : sessions.get(cookie.substring(at + 11).split(";")[0].trim());
    }

    /**
     * users.tsv: a header row, then one row per user; the columns user, password and authenticated
     * (the code a successful login answers: 1, or 2 = an SMS code is needed first, 7 = not registered
     * yet, -1 = device disabled) are followed by the fields of the user map.
     */
    private String login(HttpExchange ex, Map<String, String> q) throws IOException {
        for (Map<String, String> u : users()) {
            String auth = u.get("authenticated");
            if (!u.get("user").equals(q.get("user")) || (!auth.equals("7") && !u.get("password").equals(q.get("password")))) {
                continue;
            }
            if (auth.equals("2")) {
                auth = accounts.smsLogin(u, q.get("registercode"));
            }
            Map<String, String> user = new LinkedHashMap<String, String>(u);
            user.keySet().removeAll(Arrays.asList("user", "password", "authenticated"));
            if (!auth.equals("1")) {
                return "{\"success\":\"true\",\"error\":\"\",\"verified\":\"\",\"authenticated\":" + json(auth) + ",\"user\":null,\"support\":null}";
            }
            String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sessions.put(token, u.get("uuid"));
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
            return "{\"success\":\"true\",\"error\":\"\",\"verified\":\"\",\"authenticated\":\"1\""
                    + ",\"user\":" + GSON.toJson(user) + ",\"support\":null}";
        }
        return "{\"success\":\"true\",\"error\":\"用户名或密码错误\",\"verified\":\"\",\"authenticated\":\"0\",\"user\":null,\"support\":null}";
    }

    /** The rows of users.tsv as maps by column name, read once and then kept in memory (changed passwords, registrations). */
    public synchronized List<Map<String, String>> users() throws IOException {
        if (users == null) {
            List<String> lines = Files.readAllLines(new File(data, "users.tsv").toPath(), StandardCharsets.UTF_8);
            String[] head = lines.get(0).split("\t");
            users = Collections.synchronizedList(new ArrayList<Map<String, String>>());
            for (String line : lines.subList(1, lines.size())) {
                String[] row = line.split("\t", -1);
                Map<String, String> u = new LinkedHashMap<String, String>();
                for (int i = 0; i < head.length; i++) {
                    u.put(head[i], i < row.length ? row[i] : "");
                }
                users.add(u);
            }
        }
        return users;
    }

    /** Adds an area of the back end; it is asked after this class's own paths, in the order added. */
    public StandInServer add(Area area) {
        areas.add(area);
        return this;
    }

    /**
     * The rows of data/rows/NAME.json (a JSON array of objects with string values), read once and
     * then kept in memory, so that what requests change shows in later answers. Synchronize on it.
     */
    public synchronized List<Map<String, String>> rows(String name) throws IOException {
        List<Map<String, String>> r = rows.get(name);
        if (r == null) {
            File f = new File(data, "rows/" + name + ".json");
            r = f.isFile() ? GSON.<List<Map<String, String>>>fromJson(read("rows/" + name + ".json"),
                    new TypeToken<List<Map<String, String>>>() { }.getType()) : new ArrayList<Map<String, String>>();
            r = Collections.synchronizedList(r);
            rows.put(name, r);
        }
        return r;
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    public static String json(String s) {
        return GSON.toJson(s);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18080);
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        new StandInServer(port, data).start();
        System.out.println("stand-in server on 127.0.0.1:" + port + ", data " + data.getAbsolutePath());
    }
}
