// Stand-in for the form, upload and survey services of the mobile platform (part of the stand-in server).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Form records are the rows of data/rows/form.json (listed and deleted through the Lists area),
 * survey answers those of survey.json, photo sign-ins those of scansign.json. actionServer sends its values URL-encoded inside the form body,
 * so they are decoded once more here.
 *   POST /rsmas2/form/save      fields of a record; with the id of a record it updates that record
 *                               (the uploads in fj and yy are added to the record's), else adds one
 *   GET  /rsmas2/form/get?id=   the record as InfoValueModel, with its uploads as attachment lists
 *                               (fjlist, yylist: fileName, fileUrl, fileSize, downloadType)
 *   GET  /rsmas2/form/pictures?id=   the record's pictures: {records:{list:[{fileUrl}]}}
 *   GET  /rsmas2/form/scansign?file= a photo sign-in: true when that upload is stored
 *   POST /rsmas2/survey/submit  the answers of a survey
 *   GET  /rsmas2/user/settings?user=   the user's settings rows (the head photo, its upload action)
 *   GET  /rsmas2/user/photo?user=&path=  sets the user's head photo to that upload (rows of photo.json)
 *   POST /upload/upload.action  multipart (savePath, risenUpload): keeps the bytes under savePath
 *   GET  /upload/PATH           an upload, or a file of data/files/PATH
 */
public class Forms implements StandInServer.Area {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<String, byte[]>());

    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        String p = r.path;
        if (p.equals("/upload/upload.action")) {
            return upload(r);
        } else if (p.startsWith("/upload/")) {
            byte[] file = file(p.substring(8), server);
            if (file == null) {
                return null;
            }
            r.ex.getResponseHeaders().set("Content-Type", String.valueOf(URLConnection.guessContentTypeFromName(p)));
            StandInServer.send(r.ex, 200, file);
            return "";
        } else if (p.equals("/rsmas2/survey/submit")) {
            server.rows("survey").add(values(r.q));
            return ok("提交成功");
        } else if (p.equals("/rsmas2/form/scansign")) {
            if (file(String.valueOf(r.q.get("file")), server) == null) {
                return "{\"success\":\"false\",\"msg\":\"图片未上传\"}";
            }
            server.rows("scansign").add(values(r.q));
            return ok("签到成功");
        } else if (p.equals("/rsmas2/user/photo")) {
            if (file(String.valueOf(r.q.get("path")), server) == null) {
                return "{\"success\":\"false\",\"msg\":\"图片未上传\"}";
            }
            server.rows("photo").add(values(r.q));
            return ok("头像已更新");
        } else if (p.equals("/rsmas2/user/settings")) {
            String user = String.valueOf(r.q.get("user"));
            String photo = "";
            for (Map<String, String> m : server.rows("photo")) {
                photo = m.get("user").equals(user) ? "http://" + r.ex.getRequestHeaders().getFirst("Host") + "/upload/" + m.get("path") : photo;
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("title", "头像");
            row.put("icontype", "1");
            row.put("iconurl", photo);
            row.put("action", "openPictureHeadUpload('头像','http://" + r.ex.getRequestHeaders().getFirst("Host")
                    + "/rsmas2/user/photo?user=" + user + "&path=[this.filePath]')");
            return "{\"success\":\"true\",\"data\":[" + StandInServer.GSON.toJson(row) + "]}";
        } else if (!p.startsWith("/rsmas2/form/")) {
            return null;
        }
        List<Map<String, String>> rows = server.rows("form");
        synchronized (rows) {
            Map<String, String> row = null;
            for (Map<String, String> m : rows) {
                if (m.get("id").equals(r.q.get("id"))) {
                    row = m;
                }
            }
            if (p.equals("/rsmas2/form/save")) {
                Map<String, String> v = values(r.q);
                if (row == null) {
                    int id = 0;
                    for (Map<String, String> m : rows) {
                        id = Math.max(id, m.get("id").matches("\\d+") ? Integer.parseInt(m.get("id")) : 0);
                    }
                    row = new LinkedHashMap<String, String>();
                    row.put("id", String.valueOf(id + 1));
                    rows.add(0, row);
                }
                for (String key : new String[] {"fj", "yy"}) {
                    String old = String.valueOf(row.get(key)).replace("null", "");
                    String add = String.valueOf(v.get(key)).replace("null", "");
                    v.put(key, old.isEmpty() ? add : add.isEmpty() ? old : old + "@@@" + add);
                }
                v.remove("id");
                row.putAll(v);
                return ok("保存成功");
            } else if (row == null) {
                return "{\"success\":\"false\",\"error\":\"没有该记录\",\"data\":null}";
            } else if (p.equals("/rsmas2/form/get")) {
                Map<String, String> out = new LinkedHashMap<String, String>(row);
                String base = "http://" + r.ex.getRequestHeaders().getFirst("Host");
                out.put("fjlist", attachments(server, row.get("fj"), base, row.get("id")));
                out.put("yylist", attachments(server, row.get("yy"), base, row.get("id")));
                return "{\"success\":\"true\",\"data\":[" + StandInServer.GSON.toJson(out) + "]}";
            } else if (p.equals("/rsmas2/form/pictures")) {
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (String f : String.valueOf(row.get("fj")).split("@@@")) {
                    if (isPicture(f)) {
                        list.add(Collections.singletonMap("fileUrl", "http://" + r.ex.getRequestHeaders().getFirst("Host") + "/upload/" + f));
                    }
                }
                return "{\"success\":\"true\",\"records\":{\"list\":" + StandInServer.GSON.toJson(list) + "}}";
            }
        }
        return null;
    }

    private static String ok(String msg) {
        return "{\"success\":\"true\",\"msg\":" + StandInServer.json(msg) + "}";
    }

    /** The form values, decoded the second time (actionServer encodes each value before the form encoding). */
    private static Map<String, String> values(Map<String, String> q) throws IOException {
        Map<String, String> v = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            v.put(e.getKey(), URLDecoder.decode(e.getValue(), "UTF-8"));
        }
        return v;
    }

    /**
     * Uploads (time/name joined by @@@) as the attachment list the form reads: PDF opens in the PDF
     * viewer (downloadType ""), pictures in the picture viewer (1, the record's picture list), others
     * are downloaded and opened by type (0).
     */
    private String attachments(StandInServer server, String paths, String base, String id) throws IOException {
        List<String> items = new ArrayList<String>();
        for (String f : String.valueOf(paths).split("@@@")) {
            byte[] bytes = f.isEmpty() || f.equals("null") ? null : file(f, server);
            if (bytes != null) {
                String type = f.toLowerCase().endsWith(".pdf") ? "" : isPicture(f) ? "1" : "0";
                String url = type.equals("1") ? base + "/rsmas2/form/pictures?id=" + id : base + "/upload/" + f;
                items.add("{fileName=" + f.substring(f.lastIndexOf('/') + 1) + ", fileUrl=" + url
                        + ", fileSize=" + Math.max(1, bytes.length / 1024) + "kb, downloadType=" + type + "}");
            }
        }
        return items.isEmpty() ? "" : items.toString();
    }

    private static boolean isPicture(String f) {
        return f.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)");
    }

    /** A stored upload, else a file of data/files; null when there is none. */
    private byte[] file(String path, StandInServer server) throws IOException {
        byte[] b = uploads.get(path);
        File f = new File(server.data, "files/" + path);
        if (b == null && !path.contains("..") && f.isFile()) {
            b = Files.readAllBytes(f.toPath());
        }
        return b;
    }

    /** multipart/form-data as UploadFile sends it: savePath, then the file part risenUpload. */
    private String upload(StandInServer.Request r) throws IOException {
        String type = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] sep = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String savePath = null;
        byte[] content = null;
        int at = indexOf(r.body, sep, 0);
        while (at >= 0) {
            int head = at + sep.length + 2;
            int next = indexOf(r.body, sep, head);
            int body = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            if (next < 0 || body < 0) {
                break;
            }
            Matcher m = NAME.matcher(new String(r.body, head, body - head, StandardCharsets.UTF_8));
            String name = m.find() ? m.group(1) : "";
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            part.write(r.body, body + 4, next - 2 - body - 4);
            if (name.equals("savePath")) {
                savePath = part.toString("UTF-8").replaceAll("^/+", "");
            } else if (name.equals("risenUpload")) {
                content = part.toByteArray();
            }
            at = next;
        }
        if (savePath == null || content == null) {
            return null;
        }
        uploads.put(savePath, content);
        return ok("上传成功");
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
