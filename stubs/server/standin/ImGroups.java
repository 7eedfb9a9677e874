// Stand-in for the IM server's group plugin (part of the stand-in server).
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /plugins/linktimegroup/linktimegroup (the IM server's :9090): the discussion groups of
 * rows/im_groups.json (id, desc, members and managers as a$b), which GroupComponent fans messages
 * out to.
 *   act=getGroupsAndUsers&owner=                  the owner's groups with their members
 *   act=createGroup|updateGroup&groupid=&groupname=&members=&managers=   a group as given
 *   act=deleteGroup&groupid=
 */
public class ImGroups implements StandInServer.Area {
    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        if (!r.path.equals("/plugins/linktimegroup/linktimegroup")) {
            return null;
        }
        String act = String.valueOf(r.q.get("act"));
        List<Map<String, String>> rows = server.rows("im_groups");
        Map<String, String> g = group(server, r.q.get("groupid"));
        if (act.equals("getGroupsAndUsers")) {
            List<Object> groups = new ArrayList<Object>();
            synchronized (rows) {
                for (Map<String, String> row : rows) {
                    if (!members(row).contains(r.q.get("owner"))) {
                        continue;
                    }
                    List<Object> members = new ArrayList<Object>();
                    for (String id : members(row)) {
                        Map<String, String> m = new LinkedHashMap<String, String>();
                        m.put("id", id);
                        m.put("name", ImChat.name(server, id));
                        m.put("type", Arrays.asList(row.get("managers").split("\\$")).contains(id) ? "1" : "0");
                        m.put("avatarid", ImFiles.avatar(server, id));
                        members.add(m);
                    }
                    Map<String, Object> out = new LinkedHashMap<String, Object>();
                    out.put("id", row.get("id"));
                    out.put("desc", row.get("desc"));
                    out.put("name", row.get("managers"));
                    out.put("members", members);
                    groups.add(out);
                }
            }
            return "{\"groups\":" + StandInServer.GSON.toJson(groups) + "}";
        } else if (act.equals("createGroup") || act.equals("updateGroup")) {
            if (g == null) {
                g = new LinkedHashMap<String, String>();
                g.put("id", r.q.get("groupid"));
                rows.add(g);
            }
            g.put("desc", String.valueOf(r.q.get("groupname")));
            g.put("members", String.valueOf(r.q.get("members")));
            g.put("managers", String.valueOf(r.q.get("managers")));
        } else if (act.equals("deleteGroup")) {
            rows.remove(g);
        } else {
            return null;
        }
        return "{\"success\":true}";
    }

    /** The group with that id (no domain), or null. */
    public static Map<String, String> group(StandInServer server, String id) throws IOException {
        List<Map<String, String>> rows = server.rows("im_groups");
        synchronized (rows) {
            for (Map<String, String> g : rows) {
                if (g.get("id").equals(id)) {
                    return g;
                }
            }
        }
        return null;
    }

    /** The user names of a group's members (a$b, empty parts left out). */
    public static List<String> members(Map<String, String> g) {
        List<String> out = new ArrayList<String>();
        for (String m : g.get("members").split("\\$")) {
            if (!m.isEmpty()) {
                out.add(m);
            }
        }
        return out;
    }
}
