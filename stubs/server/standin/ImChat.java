// Stand-in for the IM server's chat-history plugin (part of the stand-in server).
package standin;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * /plugins/linktimechathistory/linktimechathistory (the IM server's :9090): the history of chat
 * messages in rows/im_messages.json (from, to, body, fromname, sendtime, the media fields type, url,
 * size, name, protocol, and readby, the users who have read it as $a$b$).
 *   act=record (POST, a message stanza)   prosody's mod_linktime_history and the GroupComponent add one
 *   act=presence&user=&online=1|0         prosody's mod_linktime_history: who is connected
 *   type=userlist&owner=&count=           the owner's conversations: last message, unread count
 *   act=msglist&owner=&userid=            the owner's messages with userid (a user's or group's JID), XML
 *   act=msgrecvreceipt&owner=&userid=     marks them read by the owner
 */
public class ImChat implements StandInServer.Area {
    public static final String DOMAIN = "@gsqzf";
    public static final String GROUPS = "@linktimegroup.gsqzf";
    private final Set<String> online = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        if (!r.path.equals("/plugins/linktimechathistory/linktimechathistory")) {
            return null;
        }
        String act = String.valueOf(r.q.get("act"));
        String owner = String.valueOf(r.q.get("owner"));
        if (act.equals("record")) {
            record(server, message(new String(r.body, StandardCharsets.UTF_8)));
            return "{\"success\":true}";
        } else if (act.equals("presence")) {
            if ("1".equals(r.q.get("online"))) {
                online.add(r.q.get("user"));
            } else {
                online.remove(r.q.get("user"));
            }
            return "{\"success\":true}";
        } else if ("userlist".equals(r.q.get("type"))) {
            return userList(server, owner, r.q.containsKey("count") ? Integer.parseInt(r.q.get("count")) : 20);
        }
        List<Map<String, String>> rows = server.rows("im_messages");
        StringBuilder xml = new StringBuilder("<messages>");
        synchronized (rows) {
            for (Map<String, String> m : rows) {
                if (!String.valueOf(r.q.get("userid")).equals(peer(server, m, owner))) {
                    continue;
                }
                if (act.equals("msgrecvreceipt") && !m.get("readby").contains("$" + owner + "$")) {
                    m.put("readby", m.get("readby") + owner + "$");
                } else if (act.equals("msglist")) {
                    boolean mine = m.get("from").equals(owner + DOMAIN);
                    // a group's message reaches each member from the group, as the component sends it
                    String from = m.get("to").endsWith(GROUPS) && !mine ? m.get("to") : m.get("from");
                    String to = from.equals(m.get("from")) ? m.get("to") : owner + DOMAIN;
                    xml.append("<message id=\"").append(m.get("id")).append("\" to=\"").append(to)
                            .append("\" from=\"").append(from).append("\"><body>").append(StringUtils.escapeForXML(m.get("body")))
                            .append("</body><fromname>").append(StringUtils.escapeForXML(m.get("fromname")))
                            .append("</fromname><sendtime>").append(m.get("sendtime")).append("</sendtime>");
                    for (String k : new String[] {"type", "url", "size", "name", "protocol"}) {
                        if (!m.get(k).isEmpty()) {
                            xml.append('<').append(k).append('>').append(StringUtils.escapeForXML(m.get(k))).append("</").append(k).append('>');
                        }
                    }
                    xml.append("</message>");
                }
            }
        }
        return act.equals("msglist") ? xml.append("</messages>").toString() : "{\"success\":true}";
    }

    /** The conversations of the owner, last first: a user or group with its last message and unread count. */
    private String userList(StandInServer server, String owner, int count) throws IOException {
        Map<String, Map<String, Object>> list = new LinkedHashMap<String, Map<String, Object>>();
        List<Map<String, String>> rows = server.rows("im_messages");
        synchronized (rows) {
            for (Map<String, String> m : rows) {
                String peer = peer(server, m, owner);
                if (peer == null) {
                    continue;
                }
                Map<String, Object> c = list.remove(peer);
                if (c == null) {
                    c = new LinkedHashMap<String, Object>();
                    boolean group = peer.endsWith(GROUPS);
                    String id = peer.substring(0, peer.indexOf('@'));
                    c.put("id", id);
                    c.put("type", group ? "1" : "0");
                    c.put("isonline", online.contains(id) ? "1" : "0");
                    c.put("name", group ? ImGroups.group(server, id).get("desc") : name(server, id));
                    c.put("avatarid", group ? "" : ImFiles.avatar(server, id));
                    c.put("unreadcount", 0);
                }
                c.put("lasttime", m.get("sendtime"));
                c.put("lastmsg", m.get("body"));
                if (!m.get("from").equals(owner + DOMAIN) && !m.get("readby").contains("$" + owner + "$")) {
                    c.put("unreadcount", (Integer) c.get("unreadcount") + 1);
                }
                list.put(peer, c);
            }
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(list.values());
        Collections.reverse(data);
        for (Map<String, Object> c : data) {
            c.put("unreadcount", String.valueOf(c.get("unreadcount")));
        }
        return "{\"data\":" + StandInServer.GSON.toJson(data.subList(0, Math.min(count, data.size()))) + "}";
    }

    /** The JID of the other side of a message for the owner (a group for a group's message), or null if not the owner's. */
    private static String peer(StandInServer server, Map<String, String> m, String owner) throws IOException {
        String me = owner + DOMAIN;
        if (m.get("to").endsWith(GROUPS)) {
            Map<String, String> g = ImGroups.group(server, m.get("to").replace(GROUPS, ""));
            return m.get("from").equals(me) || g != null && ImGroups.members(g).contains(owner) ? m.get("to") : null;
        }
        return m.get("from").equals(me) ? m.get("to") : m.get("to").equals(me) ? m.get("from") : null;
    }

    /** Parses one message stanza; its linktime:x:msg extension's fields come back flattened, as Smack reads them. */
    public static Message message(String xml) throws IOException {
        try {
            XmlPullParser p = new MXParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(new StringReader(xml));
            p.nextTag();
            return (Message) PacketParserUtils.parseMessage(p);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Keeps a chat message (bare JIDs, the sender's name, the time now) and returns its row. */
    public static Map<String, String> record(StandInServer server, Message msg) throws IOException {
        DefaultPacketExtension x = (DefaultPacketExtension) msg.getExtension("x", "linktime:x:msg");
        Map<String, String> m = new LinkedHashMap<String, String>();
        List<Map<String, String>> rows = server.rows("im_messages");
        String from = StringUtils.parseBareAddress(msg.getFrom());
        m.put("id", String.valueOf(rows.size() + 1));
        m.put("from", from);
        m.put("to", StringUtils.parseBareAddress(msg.getTo()));
        m.put("body", String.valueOf(msg.getBody()));
        m.put("fromname", name(server, StringUtils.parseName(from)));
        m.put("sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String k : new String[] {"type", "url", "size", "name", "protocol"}) {
            m.put(k, x == null || x.getValue(k) == null ? "" : x.getValue(k));
        }
        m.put("readby", "$");
        rows.add(m);
        return m;
    }

    /** A user's display name (users.tsv's name), or the id itself. */
    public static String name(StandInServer server, String id) throws IOException {
        for (Map<String, String> u : server.users()) {
            if (u.get("user").equals(id)) {
                return u.get("name");
            }
        }
        return id;
    }
}
