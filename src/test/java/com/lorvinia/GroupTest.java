package com.lorvinia;

import com.lorvinia.util.XmppConnectTool;
import com.risen.tclibrary.R;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Discussion groups on the IM module's own screen (MActivity, page 群组). */
public class GroupTest extends ImStart {
    static final String OFFICE = "6f1c2a9e4b7d4e0f9a3b5c7d9e1f2a3b@linktimegroup.gsqzf";

    /** A new group is created on the server and listed. */
    @Test
    @Override
    public void run() throws Exception {
        start();
        step("click:群组");
        step("click:ib_right");
        step("click:创建群组");
        step("type:edtGroupName=项目组");
        assertTrue(show(step("click:确定")).contains("项目组"));
        assertTrue(server.calls.toString().contains("act=createGroup"));
    }

    /** A group deleted with a long press and the confirmation leaves the server and the list. */
    @Test
    public void delete() throws Exception {
        start();
        assertTrue(show(step("click:群组")).contains("办公室工作群"));
        show(step("longclick:办公室工作群"));
        step("click:tvDel");
        assertFalse(show(step("click:确定")).contains("办公室工作群"));
        assertTrue(server.calls.toString().contains("act=deleteGroup&groupid=6f1c2a9e4b7d4e0f9a3b5c7d9e1f2a3b"));
    }

    /** A text to the group reaches its other member through the component, and hers shows in the chat. */
    @Test
    public void chat() throws Exception {
        officeGroup();
        until(() -> XmppConnectTool.getConnection().isAuthenticated());
        lisi();
        step("type:edtMsg=周五前交材料");
        step("click:btnSendMsg");
        until(() -> !lisiGot.isEmpty());
        Message m = lisiGot.get(0);
        assertTrue(m.getFrom().startsWith(OFFICE));
        assertTrue(m.toXML().contains("<fromid>zhangsan</fromid>"));
        assertTrue(m.toXML().contains("<groupname>办公室工作群</groupname>"));
        lisi.getChatManager().createChat(OFFICE, null).sendMessage("收到");
        until(() -> show(top()).contains("收到"));
    }

    /** A group named with a space is created under that whole name, and a member added to it joins while the name stays. */
    @Test
    public void nameWithSpace() throws Exception {
        start();
        step("click:群组");
        step("click:ib_right");
        step("click:创建群组");
        step("type:edtGroupName=项目 一组");
        assertTrue(show(step("click:确定")).contains("项目 一组"));
        step("click:项目 一组");
        step("click:ib_right");
        step("click:lvGroupMember/1");
        step("click:lisi");
        step("click:btnSend");
        until(() -> texts(R.id.lvGroupMember).contains("lisi"));
        Map<String, String> stored = server.rows("im_groups").stream().filter(g -> g.get("desc").startsWith("项目")).findFirst().get();
        assertEquals("项目 一组", stored.get("desc"));
        assertEquals("zhangsan$lisi", stored.get("members"));
    }
}
