// Stand-in for the portal's address-book service (PHONEBOOK, PHONEBOOKDETAIL), part of the stand-in server.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The address book of data/rows/org.json: a row per unit (cmmNodeType O or D, its crorgUuid and
 * crorgParentUuid) or per person (cmmNodeType U, the unit in cractCrorgUuid).
 *   /portal/public/apps/findChildrenOrgMixedAccount.action?parentUuid=&text=&page.start=&page.limit=
 *       the units and people directly under parentUuid (empty: the top units), or, with text, those
 *       whose name or code contains it; a JSON array, [] for an unknown unit
 *   /portal/public/apps/getAccountToJson.action?itemUuid=   {"success":"true","records":row}; unknown {}
 */
public class PhoneBook implements StandInServer.Area {
    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        List<Map<String, String>> org = server.rows("org");
        if (r.path.equals("/portal/public/apps/findChildrenOrgMixedAccount.action")) {
            String parent = value(r.q.get("parentUuid"));
            String text = value(r.q.get("text"));
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            synchronized (org) {
                for (Map<String, String> row : org) {
                    String up = row.get("U".equals(row.get("cmmNodeType")) ? "cractCrorgUuid" : "crorgParentUuid");
                    if (text.isEmpty() ? parent.equals(value(up)) : has(row, text, "cractName", "crorgFullName", "cractCode")) {
                        found.add(row);
                    }
                }
            }
            int start = Math.min(number(r.q.get("page.start"), 0), found.size());
            int end = Math.min(start + number(r.q.get("page.limit"), found.size()), found.size());
            return StandInServer.GSON.toJson(found.subList(start, end));
        } else if (r.path.equals("/portal/public/apps/getAccountToJson.action")) {
            synchronized (org) {
                for (Map<String, String> row : org) {
                    if (row.get("uuid").equals(r.q.get("itemUuid"))) {
                        return "{\"success\":\"true\",\"records\":" + StandInServer.GSON.toJson(row) + "}";
                    }
                }
            }
            return "{}";
        }
        return null;
    }

    private static boolean has(Map<String, String> row, String text, String... keys) {
        for (String k : keys) {
            if (value(row.get(k)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
