package com.lorvinia;

import android.content.Intent;

import com.TCApplication;
import com.lorvinia.mainfun.filemanager.FileManagerActivity;
import com.lorvinia.util.XmppConnectTool;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Files in a chat: send one (upload and message), download and open a received one. */
public class FileTest extends ImStart {
    /** A picked file is uploaded to the file server and lisi gets a file message pointing at it. */
    @Test
    @Override
    public void run() throws Exception {
        // The file is written before start, so the pick step finds it on disk.
        File report = new File("target/test-files/report.txt");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), "本周工作小结".getBytes(StandardCharsets.UTF_8));
        start();
        // lisi's file message can only come after zhangsan's chat service has logged in; until
        // gives it up to 20 s.
        until(() -> XmppConnectTool.getConnection().isAuthenticated());
        // lisi logs in before the send, because her listener collects only what arrives after she
        // logs in.
        lisi();
        step("click:lisi");
        step("click:btnAddFile");
        show(step("pick:" + report.getPath()));
        until(() -> !lisiGot.isEmpty());
        String xml = lisiGot.get(0).toXML();
        assertTrue(xml, xml.contains("<type>file</type>"));
        // The url is matched exactly as the app builds it, double slash included.
        assertTrue(xml, xml.contains("<url>http://10.71.80.21:81//report.txt</url>"));
        assertTrue(server.calls.toString().contains("POST http://10.71.80.21:81/upload/upload.action"));
        assertTrue(show(top()).contains("report.txt"));
    }

    /** A file message of lisi opens the file screen; its download lands on the phone and opens in a viewer. */
    @Test
    public void download() throws Exception {
        start();
        until(() -> XmppConnectTool.getConnection().isAuthenticated());
        Message m = new Message("zhangsan@gsqzf", Message.Type.chat);
        m.setBody("##mediadata##");
        // The anonymous toXML sends the media data exactly as written here, with the body marking
        // the message as media.
        m.addExtension(new DefaultPacketExtension("x", "linktime:x:msg") {
            @Override
            public String toXML() {
                return "<x xmlns=\"linktime:x:msg\"><mediadata><id>1</id><protocol>http</protocol>"
                        + "<url>http://10.71.80.21:81/meeting-notes.txt</url><size>40</size><type>file</type>"
                        + "<name>bWVldGluZy1ub3Rlcy50eHQ=</name></mediadata></x>";
            }
        });
        lisi().sendPacket(m);
        until(() -> show(top()).contains("lisi"));
        step("click:lisi");
        assertTrue(step("click:meeting-notes.txt") instanceof FileManagerActivity);
        // The first btnAction downloads the file and the button then reads 打开; the second press
        // opens it.
        step("click:btnAction");
        until(() -> show(top()).contains("打开"));
        File got = new File(TCApplication.photoPath, "meeting-notes.txt");
        assertEquals("Meeting notes: Friday 15:00, room 302.\n", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
        step("click:btnAction");
        // The viewer intent is the latest one that left the app.
        Intent view = elsewhere.get(elsewhere.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }
}
