// Stand-in for the list and record services of the mobile platform (part of the stand-in server).
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The rows of data/rows/NAME.json as lists and records, kept in memory so that changes show in later
 * answers. URL scheme:
 *   GET  /rsmas2/list/NAME?page=P&count=C&searchWhere=W&searchType=T&FIELD=V...
 *        FromListData (also read as InfoValueModel): {success,error,msg,recordcount,data:[rows]}; rows
 *        whose FIELD equals V (an empty V or a key that no row has is ignored) and, with W, whose
 *        field T (any field when T is empty) contains W; page P (1-based) of C rows (20).
 *   POST /rsmas2/list/NAME/save    form FIELD=V...: updates the row whose id is the form's id, or adds
 *        a row (new id when none is given) at the top; answers {success:"true",msg}.
 *   POST /rsmas2/list/NAME/delete  form id=ID[,ID...]: removes those rows.
 * Form values of the app's actionServer arrive URL-encoded twice, a search word too: a value that
 * still holds %XX after the first decoding is decoded once more.
 */
public class Lists implements StandInServer.Area {
    private static final List<String> PAGING = Arrays.asList("page", "count", "searchWhere", "searchType");

    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        String[] p = r.path.split("/");
        if (p.length < 4 || !r.path.startsWith("/rsmas2/list/")) {
            return null;
        }
        Map<String, String> q = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : r.q.entrySet()) {
            q.put(e.getKey(), again(e.getValue()));
        }
        List<Map<String, String>> rows = server.rows(p[3]);
        synchronized (rows) {
            if (p.length == 4) {
                return list(rows, q);
            } else if (p[4].equals("save")) {
                return save(rows, q);
            } else if (p[4].equals("delete")) {
                int before = rows.size();
                List<String> ids = Arrays.asList(String.valueOf(q.get("id")).split(","));
                rows.removeIf(row -> ids.contains(row.get("id")));
                return done(rows.size() < before, "删除成功", "没有这条记录");
            }
        }
        return null;
    }

    private static String list(List<Map<String, String>> rows, Map<String, String> q) {
        String where = q.getOrDefault("searchWhere", "");
        String type = q.getOrDefault("searchType", "");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows) {
            boolean ok = where.isEmpty();
            for (Map.Entry<String, String> f : row.entrySet()) {
                ok |= (type.isEmpty() || type.equals(f.getKey())) && String.valueOf(f.getValue()).contains(where);
            }
            for (Map.Entry<String, String> e : q.entrySet()) {
                boolean field = rows.stream().anyMatch(x -> x.containsKey(e.getKey()));
                ok &= PAGING.contains(e.getKey()) || e.getValue().isEmpty() || !field || e.getValue().equals(row.get(e.getKey()));
            }
            if (ok) {
                found.add(row);
            }
        }
        int count = number(q.get("count"), 20);
        int from = Math.min(found.size(), (Math.max(number(q.get("page"), 1), 1) - 1) * count);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("success", "true");
        out.put("error", "");
        out.put("msg", "");
        out.put("recordcount", String.valueOf(found.size()));
        out.put("data", found.subList(from, Math.min(found.size(), from + count)));
        return StandInServer.GSON.toJson(out);
    }

    private static String save(List<Map<String, String>> rows, Map<String, String> q) {
        q.remove("id", "");
        for (Map<String, String> row : rows) {
            if (q.containsKey("id") && q.get("id").equals(row.get("id"))) {
                row.putAll(q);
                return done(true, "保存成功", "");
            }
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", UUID.randomUUID().toString().replace("-", ""));
        row.putAll(q);
        rows.add(0, row);
        return done(true, "保存成功", "");
    }

    private static String done(boolean ok, String msg, String error) {
        return "{\"success\":\"" + ok + "\",\"msg\":" + StandInServer.json(ok ? msg : error) + "}";
    }

    private static int number(String s, int otherwise) {
        return s != null && s.matches("\\d+") ? Integer.parseInt(s) : otherwise;
    }

    private static String again(String v) throws IOException {
        return v != null && v.matches("(?s).*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(v, "UTF-8") : v;
    }
}
