// Stand-in for the IM server's discussion-group service: an external XMPP component (XEP-0114).
package standin;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The component linktimegroup.gsqzf of prosody (stubs/prosody, its component port, secret linktimegroup).
 * A chat message to GROUPID@linktimegroup.gsqzf is kept in the stand-in's history (ImChat) and sent
 * from the group to every member of that group (ImGroups), the sender too, with the children that
 * the app reads in &lt;x xmlns="linktime:x:msg"&gt;: fromid, fromname, groupname, sendtime, and the
 * media fields (url, size, type, name, ...) of a file message.
 */
public class GroupComponent implements Closeable {
    public static final String JID = "linktimegroup.gsqzf";
    private final Socket socket;
    private final Writer out;
    private final StandInServer server;

    public GroupComponent(StandInServer server, int port) throws Exception {
        this.server = server;
        socket = new Socket("127.0.0.1", port);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        final XmlPullParser p = new MXParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        send("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='" + JID + "'>");
        p.nextTag();
        send("<handshake>" + StringUtils.hash(p.getAttributeValue(null, "id") + "linktimegroup") + "</handshake>");
        p.nextTag();
        if (!"handshake".equals(p.getName())) {
            throw new IOException("prosody refused the component: " + p.getName());
        }
        Thread t = new Thread("GroupComponent") {
            @Override
            public void run() {
                try {
                    for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                        if (e == XmlPullParser.START_TAG && p.getName().equals("message")) {
                            fanOut((Message) PacketParserUtils.parseMessage(p));
                        }
                    }
                } catch (Exception e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private synchronized void send(String xml) throws IOException {
        out.write(xml);
        out.flush();
    }

    private void fanOut(Message in) throws IOException {
        String id = StringUtils.parseName(in.getTo());
        Map<String, String> group = ImGroups.group(server, id);
        if (group == null || in.getBody() == null) {
            return;
        }
        final Map<String, String> row = ImChat.record(server, in);
        final StringBuilder x = new StringBuilder("<x xmlns=\"linktime:x:msg\"><fromid>")
                .append(StringUtils.parseName(row.get("from"))).append("</fromid><fromname>")
                .append(StringUtils.escapeForXML(row.get("fromname"))).append("</fromname><groupname>")
                .append(StringUtils.escapeForXML(group.get("desc"))).append("</groupname><sendtime>")
                .append(row.get("sendtime")).append("</sendtime>");
        PacketExtension media = in.getExtension("x", "linktime:x:msg");
        if (media instanceof DefaultPacketExtension) {
            for (String k : ((DefaultPacketExtension) media).getNames()) {
                String v = ((DefaultPacketExtension) media).getValue(k);
                x.append('<').append(k).append('>').append(StringUtils.escapeForXML(v == null ? "" : v)).append("</").append(k).append('>');
            }
        }
        x.append("</x>");
        for (String member : ImGroups.members(group)) {
            Message m = new Message(member + ImChat.DOMAIN, Message.Type.chat);
            m.setFrom(id + "@" + JID);
            m.setBody(in.getBody());
            m.addExtension(new DefaultPacketExtension("x", "linktime:x:msg") {
                @Override
                public String toXML() {
                    return x.toString();
                }
            });
            send(m.toXML());
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
