// Stand-in for the field sign-in service of the mobile platform (part of the stand-in server), with the
// equipment check of a scanned code.
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-in points of data/rows/gpspoints.json (uuid, title, lon, lat) and the sign-ins made at them:
 *   /rsmas2/app/gps/points                  the points, {"success":"true","data":[...]}
 *   /rsmas2/app/gps/sign  pointUuid=, user=  keeps a sign-in at that point with the time; an unknown
 *                                            point is refused
 *   /rsmas2/app/gps/signs?user=             that user's sign-ins, as the points above
 *   /rsmas2/app/scan?code=                  a scanned code (the home tile's openQRCodeView): an item of
 *                                            data/rows/equipment.json is kept as checked (scans) with the
 *                                            time; an unknown code is refused
 * Form values arrive URL-encoded once more by the app, so they are decoded again.
 */
public class Places implements StandInServer.Area {
    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        List<Map<String, String>> points = server.rows("gpspoints");
        List<Map<String, String>> signs = server.rows("gpssigns");
        if (r.path.equals("/rsmas2/app/gps/points")) {
            return data(points);
        } else if (r.path.equals("/rsmas2/app/gps/signs")) {
            List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
            synchronized (signs) {
                for (Map<String, String> s : signs) {
                    if (s.get("user").equals(r.q.get("user"))) {
                        mine.add(s);
                    }
                }
            }
            return data(mine);
        } else if (r.path.equals("/rsmas2/app/gps/sign")) {
            String point = decode(r.q.get("pointUuid"));
            synchronized (points) {
                for (Map<String, String> p : points) {
                    if (p.get("uuid").equals(point)) {
                        Map<String, String> s = new LinkedHashMap<String, String>(p);
                        s.put("uuid", "S" + (signs.size() + 1));
                        s.put("pointUuid", point);
                        s.put("user", decode(r.q.get("user")));
                        s.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                        signs.add(s);
                        return "{\"success\":\"true\",\"msg\":\"签到成功\"}";
                    }
                }
            }
            return "{\"success\":\"false\",\"msg\":\"没有这个签到点\"}";
        } else if (r.path.equals("/rsmas2/app/scan")) {
            for (Map<String, String> e : server.rows("equipment")) {
                if (e.get("code").equals(r.q.get("code"))) {
                    Map<String, String> s = new LinkedHashMap<String, String>(e);
                    s.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    server.rows("scans").add(s);
                    return "{\"success\":\"true\",\"msg\":" + StandInServer.json("已登记巡检：" + e.get("name") + "（" + e.get("place") + "）") + "}";
                }
            }
            return "{\"success\":\"false\",\"msg\":\"没有这个设备\"}";
        }
        return null;
    }

    private static String data(List<Map<String, String>> rows) {
        synchronized (rows) {
            return "{\"success\":\"true\",\"data\":" + StandInServer.GSON.toJson(rows) + "}";
        }
    }

    static String decode(String s) throws IOException {
        return s == null ? "" : URLDecoder.decode(s, "UTF-8");
    }
}
