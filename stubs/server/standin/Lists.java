// Stand-in for the list and record services of the mobile platform (part of the stand-in server).
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The rows of data/rows/NAME.json as lists and records, kept in memory so that changes show in later
 * answers. URL scheme (any method; query and form parameters alike):
 *   /rsmas2/list/NAME?page=P&count=C&searchWhere=W&searchType=T&FIELD=V...
 *        {success,error,msg,recordcount,data:[rows]}, read by the app as FromListData, InfoValueModel
 *        or IndexDataModel: rows whose FIELD equals V (an empty V, a V still holding the app's "this."
 *        placeholder, or a key that no row has is no filter) and, with W, whose field T (any field when
 *        T is empty) contains W; page P (1-based) of C rows (20). Options:
 *        group=FIELD&into=KEY  one row per value of FIELD with its rows under KEY and their count
 *                              (paged by these rows);
 *        as=KEY                the rows under KEY instead of data;
 *        record=LIST&recordId=ID  also the row ID of LIST as records.
 *   /rsmas2/list/NAME/save    FIELD=V...: updates the row whose id is the given id, or adds a row at
 *        the top (a new id when none is given, the time now when it has no time); {success:"true",msg}.
 *   /rsmas2/list/NAME/add     id=ID&FIELD=N...: adds the numbers N to those fields of row ID.
 *   /rsmas2/list/NAME/delete  id=ID[,ID...]: removes those rows.
 * Form values of the app's actionServer arrive URL-encoded twice, a search word too: a value that
 * still holds %XX after the first decoding is decoded once more.
 */
public class Lists implements StandInServer.Area {
    private static final List<String> OPTIONS = Arrays.asList("page", "count", "searchWhere", "searchType",
            "group", "into", "as", "record", "recordId");

    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        String[] p = r.path.split("/");
        if (p.length < 4 || !r.path.startsWith("/rsmas2/list/")) {
            return null;
        }
        Map<String, String> q = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : r.q.entrySet()) {
            String v = again(e.getValue());
            q.put(e.getKey(), v.startsWith("this.") ? "" : v);
        }
        List<Map<String, String>> rows = server.rows(p[3]);
        synchronized (rows) {
            if (p.length == 4) {
                return list(server, rows, q);
            }
            Map<String, String> row = null;
            for (Map<String, String> x : rows) {
                row = q.containsKey("id") && q.get("id").equals(x.get("id")) ? x : row;
            }
            if (p[4].equals("save")) {
                if (row == null) {
                    row = new LinkedHashMap<String, String>();
                    row.put("id", UUID.randomUUID().toString().replace("-", ""));
                    row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    rows.add(0, row);
                }
                q.remove("id", "");
                row.putAll(q);
                return done(true, "保存成功");
            } else if (p[4].equals("add") && row != null) {
                for (Map.Entry<String, String> e : q.entrySet()) {
                    if (!e.getKey().equals("id")) {
                        row.put(e.getKey(), String.valueOf(number(row.get(e.getKey()), 0) + number(e.getValue(), 0)));
                    }
                }
                return done(true, "");
            } else if (p[4].equals("delete")) {
                List<String> ids = Arrays.asList(String.valueOf(q.get("id")).split(","));
                return rows.removeIf(x -> ids.contains(x.get("id"))) ? done(true, "删除成功") : done(false, "没有这条记录");
            }
        }
        return done(false, "没有这条记录");
    }

    private static String list(StandInServer server, List<Map<String, String>> rows, Map<String, String> q) throws IOException {
        String where = q.getOrDefault("searchWhere", "");
        String type = q.getOrDefault("searchType", "");
        List<Map<String, ?>> found = new ArrayList<Map<String, ?>>();
        Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
        for (Map<String, String> row : rows) {
            boolean ok = where.isEmpty();
            for (Map.Entry<String, String> f : row.entrySet()) {
                ok |= (type.isEmpty() || type.equals(f.getKey())) && String.valueOf(f.getValue()).contains(where);
            }
            for (Map.Entry<String, String> e : q.entrySet()) {
                boolean field = rows.stream().anyMatch(x -> x.containsKey(e.getKey()));
                ok &= OPTIONS.contains(e.getKey()) || e.getValue().isEmpty() || !field || e.getValue().equals(row.get(e.getKey()));
            }
            if (ok && q.containsKey("group")) {
                groups.computeIfAbsent(String.valueOf(row.get(q.get("group"))), k -> new ArrayList<Map<String, String>>()).add(row);
            } else if (ok) {
                found.add(row);
            }
        }
        for (Map.Entry<String, List<Map<String, String>>> g : groups.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put(q.get("group"), g.getKey());
            row.put("count", String.valueOf(g.getValue().size()));
            row.put(q.getOrDefault("into", "rows"), g.getValue());
            found.add(row);
        }
        int count = number(q.get("count"), 20);
        int from = Math.min(found.size(), (Math.max(number(q.get("page"), 1), 1) - 1) * count);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("success", "true");
        out.put("error", "");
        out.put("msg", "");
        out.put("recordcount", String.valueOf(found.size()));
        out.put(q.getOrDefault("as", "data"), found.subList(from, Math.min(found.size(), from + count)));
        if (q.containsKey("record")) {
            for (Map<String, String> row : server.rows(q.get("record"))) {
                if (String.valueOf(row.get("id")).equals(q.get("recordId"))) {
                    out.put("records", row);
                }
            }
        }
        return StandInServer.GSON.toJson(out);
    }

    private static String done(boolean ok, String msg) {
        return "{\"success\":\"" + ok + "\",\"msg\":" + StandInServer.json(msg) + "}";
    }

    private static int number(String s, int otherwise) {
        return s != null && s.matches("-?\\d+") ? Integer.parseInt(s) : otherwise;
    }

    private static String again(String v) throws IOException {
        return v != null && v.matches("(?s).*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(v, "UTF-8") : v;
    }
}
