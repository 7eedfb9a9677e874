// Stand-in for the app-update service and the app centre of the mobile platform (part of the stand-in server).
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Served paths:
 *   /yhyd/public/risen/parser/control/doProcess.action?parserKey=IF_GETSYSVERSION   the latest release,
 *       data/version.json; -Dstub.version=N stands for a newer release N published on the update server
 *   /yhyd/download/NAME.apk     the installer file data/apk/NAME.apk
 *   /rsmas2/app/center          the app centre's list (InfoValueModel) from data/rows/apps.json: each row
 *       with an install (addAPP) or delete (deleteAPP) action after its state
 *   /rsmas2/app/center/done?app=ID&act=add|del   records that the app was installed or removed
 * Links in the answers point at the origin the app asked (the same server, reached the same way).
 */
public class Apps implements StandInServer.Area {
    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        String origin = origin(r);
        if (r.path.equals("/yhyd/public/risen/parser/control/doProcess.action")) {
            if (!"IF_GETSYSVERSION".equals(r.q.get("parserKey"))) {
                return "{\"success\":\"true\"}";
            }
            Map<String, String> v = StandInServer.GSON.fromJson(server.read("version.json"), Map.class);
            v.put("version", System.getProperty("stub.version", v.get("version")));
            v.put("downloadURL", origin + v.get("downloadURL"));
            return StandInServer.GSON.toJson(v);
        } else if (r.path.startsWith("/yhyd/download/")) {
            File apk = new File(server.data, "apk/" + new File(r.path).getName());
            if (!apk.isFile()) {
                return null;
            }
            r.ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            StandInServer.send(r.ex, 200, Files.readAllBytes(apk.toPath()));
            return "";
        } else if (r.path.equals("/rsmas2/app/center")) {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> app : server.rows("apps")) {
                Map<String, String> row = new LinkedHashMap<String, String>(app);
                String done = origin + "/rsmas2/app/center/done?app=" + app.get("id") + "&act=";
                row.put("onClick", "true".equals(app.get("installed"))
                        ? "deleteAPP('','','" + done + "del'" + (app.containsKey("package") ? ",'k=" + app.get("package") + "')" : ")")
                        : "addAPP('" + origin + "/yhyd/download/" + app.get("apk") + "','','" + done + "add')");
                rows.add(row);
            }
            return "{\"success\":\"true\",\"error\":\"\",\"recordcount\":\"" + rows.size() + "\",\"data\":" + StandInServer.GSON.toJson(rows) + "}";
        } else if (r.path.equals("/rsmas2/app/center/done")) {
            for (Map<String, String> app : server.rows("apps")) {
                if (app.get("id").equals(r.q.get("app"))) {
                    app.put("installed", String.valueOf("add".equals(r.q.get("act"))));
                    return "{\"success\":\"true\"}";
                }
            }
            return "{\"success\":\"false\"}";
        }
        return null;
    }

    /** scheme://host:port of the request (proxied requests carry it in their URI, others in Host). */
    static String origin(StandInServer.Request r) {
        URI u = r.ex.getRequestURI();
        return u.getHost() != null ? u.getScheme() + "://" + u.getRawAuthority()
                : "http://" + r.ex.getRequestHeaders().getFirst("Host");
    }
}
