// Stand-in for the app's back-end servers (mobile platform and version check); see the class comment.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's back-end servers (the mobile platform at STRURL and the version-check
 * service), built on the JDK's com.sun.net.httpserver only. The app reaches it through the JVM
 * proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=stub.port), so requests arrive in
 * absolute form (GET http://host:port/path?query) and are dispatched by path, whatever the host.
 *
 * Served paths (answers come from the files under the data directory):
 *   /rsmas2/vd/vdroot?appid=X    root view config: vd/X.json
 *   /rsmas2/vd/vdcode?vduuid=X   view config: vd/X.json (its "id" is X); unknown id: {}
 *   /rsmas2/mdm/login?user=&password=...   checks users.tsv; LoginModel with a JSESSIONID cookie
 *   /rsmas2/mdm/loginout?user=   ends that user's sessions
 *   /yhyd/public/risen/parser/control/doProcess.action?parserKey=IF_GETSYSVERSION  version.json
 *
 * Run standalone: java standin.StandInServer [port] [dataDir]  (default 18080, stubs/server/data).
 */
public class StandInServer {
    private final HttpServer server;
    private final File data;
    private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    /** Paths of all requests received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        requests.add(path);
        int status = 200;
        String body;
        if (path.equals("/rsmas2/vd/vdroot")) {
            body = config(q.get("appid"));
        } else if (path.equals("/rsmas2/vd/vdcode")) {
            body = config(q.get("vduuid"));
        } else if (path.equals("/rsmas2/mdm/login")) {
            body = login(ex, q);
        } else if (path.equals("/rsmas2/mdm/loginout")) {
            sessions.values().removeAll(Collections.singleton(String.valueOf(q.get("user"))));
            body = "{\"success\":\"true\"}";
        } else if (path.equals("/yhyd/public/risen/parser/control/doProcess.action")) {
            body = "IF_GETSYSVERSION".equals(q.get("parserKey")) ? read("version.json") : "{\"success\":\"true\"}";
        } else {
            status = 404;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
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

    /**
     * users.tsv: a header row, then one row per user; the columns user, password and authenticated
     * (the code a successful login answers, normally 1) are followed by the fields of the user map.
     */
    private String login(HttpExchange ex, Map<String, String> q) throws IOException {
        List<String> lines = Files.readAllLines(new File(data, "users.tsv").toPath(), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] row = line.split("\t", -1);
            if (!row[0].equals(q.get("user"))) {
                continue;
            }
            if (!row[1].equals(q.get("password"))) {
                break;
            }
            StringBuilder user = new StringBuilder("{");
            for (int i = 3; i < head.length; i++) {
                user.append(i > 3 ? "," : "").append(json(head[i])).append(':').append(json(i < row.length ? row[i] : ""));
            }
            String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sessions.put(token, row[Arrays.asList(head).indexOf("uuid")]);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
            return "{\"success\":\"true\",\"error\":\"\",\"verified\":\"\",\"authenticated\":" + json(row[2])
                    + ",\"user\":" + user.append('}') + ",\"support\":null}";
        }
        return "{\"success\":\"true\",\"error\":\"用户名或密码错误\",\"verified\":\"\",\"authenticated\":\"0\",\"user\":null,\"support\":null}";
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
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

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18080);
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        new StandInServer(port, data).start();
        System.out.println("stand-in server on 127.0.0.1:" + port + ", data " + data.getAbsolutePath());
    }
}
