package com.lorvinia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.util.XmppConnectTool;
import com.risen.tclibrary.R;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat from the IM module's own screen (MActivity): log in, receive, send a text. */
public class ChatTest extends ImStart {
    /** The chat service logs zhangsan in to prosody and tells the app so. */
    @Test
    @Override
    public void run() throws Exception {
        start();
        until(() -> XmppConnectTool.getConnection().isAuthenticated());
        Context app = RuntimeEnvironment.getApplication();
        boolean told = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "ChatCL".equals(i.getStringExtra("type")) && app.getString(R.string.tsclcg).equals(i.getStringExtra("state"));
        }
        assertTrue(told);
        assertEquals("zhangsan@gsqzf/lkmobile", XmppConnectTool.getConnection().getUser());
    }

    /** A message of lisi is stored, notified and shows in the conversation list with its unread count. */
    @Test
    public void receive() throws Exception {
        show(start());
        until(() -> XmppConnectTool.getConnection().isAuthenticated());
        lisi().getChatManager().createChat("zhangsan@gsqzf", null).sendMessage("下午三点碰个头");
        Cursor c = new DBOpenHelper(top()).getReadableDatabase().rawQuery(
                "select sendUserId, receiveUserId, isreaded from UserMsg where msgContent=?", new String[] {"下午三点碰个头"});
        until(() -> c.requery() && c.moveToFirst() && show(top()).contains("下午三点碰个头"));
        assertEquals("lisi@gsqzf", c.getString(0));
        assertEquals("zhangsan@gsqzf", c.getString(1));
        assertEquals("false", c.getString(2));
        NotificationManager nm = (NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertTrue(show(top()).contains("1"));
    }

    /** A text typed on the chat screen reaches lisi. */
    @Test
    public void sendText() throws Exception {
        start();
        until(() -> XmppConnectTool.getConnection().isAuthenticated());
        lisi();
        Activity chat = step("click:lisi");
        assertTrue(chat instanceof ToChatActivity);
        step("type:edtMsg=文件已收到");
        show(step("click:btnSendMsg"));
        until(() -> !lisiGot.isEmpty());
        Message m = lisiGot.get(0);
        assertEquals("文件已收到", m.getBody());
        assertTrue(m.getFrom().startsWith("zhangsan@gsqzf"));
        assertTrue(show(top()).contains("文件已收到"));
    }

    /** A conversation this phone has no messages of shows the server's history, and its unread count goes. */
    @Test
    public void history() throws Exception {
        start();
        assertTrue(show(top()).contains("1"));
        Activity chat = step("click:办公室工作群");
        List<String> texts = show(chat);
        assertTrue(texts.contains("会议材料已上传到群文件"));
        assertTrue(texts.contains("lisi"));
        assertFalse(show(step("back")).contains("1"));
    }

    /** A message of lisi that comes while the user is on another page is notified; tapping the notification opens her conversation. */
    @Test
    public void openFromNotification() throws Exception {
        start();
        until(() -> XmppConnectTool.getConnection().isAuthenticated());
        step("click:群组");
        lisi().getChatManager().createChat("zhangsan@gsqzf", null).sendMessage("合同已签好");
        NotificationManager nm = (NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).size() == 1);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        settle();
        assertTrue(top() instanceof ToChatActivity);
        assertTrue(show(top()).contains("合同已签好"));
    }

    /** A history message with the picture marker in its text but no picture stays a text message, and the history still shows. */
    @Test
    public void markerWithoutPicture() throws Exception {
        start();
        Map<String, String> m = new HashMap<String, String>(server.rows("im_messages").get(3));
        m.put("id", "5");
        m.put("body", "见附件#img_1#");
        server.rows("im_messages").add(m);
        List<String> texts = show(step("click:办公室工作群"));
        assertTrue(texts.contains("会议材料已上传到群文件"));
        assertTrue(texts.contains("见附件#img_1#"));
    }
}
