// Stand-in for the IM server's file service and its file and user-info plugins (part of the stand-in server).
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM server's file service on :81 and two of its :9090 plugins.
 *   :81 POST /upload/upload.action   multipart savePath=/NAME and the file risenUpload: kept as NAME
 *   :81 GET /PATH                    an uploaded file, else data/im81/PATH (group files lie there)
 *   /plugins/linktimefile/linktimefile?act=getGroupFiles&groupid=     rows/im_files.json with that groupid
 *   ...act=getFavoriteFiles&owner=   {"data":[...]} the owner's favourites (rows with that owner)
 *   ...act=addFavoriteFile&fileid=&filename=&filetype=&fileurl=&filesize=&owner=&sender=&sendername=&recvtime=
 *   ...act=deleteFavoriteFile&fileid=   removes that file
 *   /plugins/linktimeuserinfo/linktimeuserinfo?act=getAvatar|setAvatar&userid=[&avatarid=]
 *   ...linktimeuserinfo?cractUuid=   a user's contact record from users.tsv (the module's contact detail)
 */
public class ImFiles implements StandInServer.Area {
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<String, byte[]>());

    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        String act = String.valueOf(r.q.get("act"));
        if (r.ex.getRequestURI().getPort() == 81) {
            return r.path.equals("/upload/upload.action") ? upload(r) : download(server, r);
        } else if (r.path.equals("/plugins/linktimeuserinfo/linktimeuserinfo")) {
            if (r.q.containsKey("cractUuid")) {
                return person(server, r.q.get("cractUuid"));
            } else if (act.equals("setAvatar")) {
                server.rows("im_avatars").add(row("userid", r.q.get("userid"), "avatarid", r.q.get("avatarid")));
                return "{\"success\":true}";
            }
            return "{\"data\":[" + StandInServer.GSON.toJson(row("avatarid", avatar(server, r.q.get("userid")))) + "]}";
        } else if (!r.path.equals("/plugins/linktimefile/linktimefile")) {
            return null;
        }
        List<Map<String, String>> rows = server.rows("im_files");
        if (act.equals("addFavoriteFile")) {
            Map<String, String> f = new LinkedHashMap<String, String>(r.q);
            f.remove("act");
            f.put("filesiez", String.valueOf(f.remove("filesize")));
            f.put("submittime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            rows.add(f);
            return "{\"success\":true}";
        }
        synchronized (rows) {
            if (act.equals("deleteFavoriteFile")) {
                rows.removeIf(f -> f.get("fileid").equals(r.q.get("fileid")));
                return "{\"success\":true}";
            }
            boolean group = act.equals("getGroupFiles");
            String key = group ? "groupid" : "owner";
            List<Map<String, String>> out = new java.util.ArrayList<Map<String, String>>();
            for (Map<String, String> f : rows) {
                if (String.valueOf(r.q.get(key)).equals(f.get(key))) {
                    out.add(f);
                }
            }
            return group ? StandInServer.GSON.toJson(out) : "{\"data\":" + StandInServer.GSON.toJson(out) + "}";
        }
    }

    /** A user's contact record, as the phone book's detail gives it, by the uuid of users.tsv. */
    private static String person(StandInServer server, String uuid) throws IOException {
        for (Map<String, String> u : server.users()) {
            if (u.get("uuid").equals(uuid)) {
                Map<String, String> p = row("cractName", u.get("name"), "cractPost", u.get("post"), "cractMobile", u.get("mobile"),
                        "cractVirtualNum", u.get("virtualNum"), "cractEmail", u.get("email"), "cractOfficeNum", u.get("officeNum"),
                        "relevanceOrgPath", u.get("department"), "cractCode", u.get("user"));
                return "{\"success\":true,\"records\":" + StandInServer.GSON.toJson(p) + "}";
            }
        }
        return "{\"success\":false}";
    }

    /** The user's avatar id, the last one set (none: ""). */
    public static String avatar(StandInServer server, String userid) throws IOException {
        String id = "";
        for (Map<String, String> a : server.rows("im_avatars")) {
            id = a.get("userid").equals(userid) ? a.get("avatarid") : id;
        }
        return id;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Keeps the file of a multipart upload under the name of its savePath. */
    private String upload(StandInServer.Request r) {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String savePath = null;
        byte[] file = null;
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String content = part.substring(head + 4, Math.max(head + 4, part.lastIndexOf("\r\n")));
            if (part.substring(0, head).contains("name=\"savePath\"")) {
                savePath = content;
            } else if (part.substring(0, head).contains("name=\"risenUpload\"")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (savePath == null || file == null) {
            return null;
        }
        uploads.put(savePath.replaceAll("^/+", ""), file);
        return "{\"success\":true}";
    }

    private String download(StandInServer server, StandInServer.Request r) throws IOException {
        String name = r.path.replaceAll("/+", "/").replaceAll("^/", "");
        byte[] bytes = uploads.get(name);
        File f = new File(server.data, "im81/" + name);
        if (bytes == null && !name.contains("..") && f.isFile()) {
            bytes = Files.readAllBytes(f.toPath());
        }
        if (bytes == null) {
            return null;
        }
        r.ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        StandInServer.send(r.ex, 200, bytes);
        return "";
    }
}
