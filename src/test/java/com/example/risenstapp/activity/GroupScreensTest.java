package com.example.risenstapp.activity;

import com.lorvinia.ImStart;
import com.lorvinia.util.XmppConnectTool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main app's group screens: GroupActivity (its 政务通 entry is off in this flavour, so it starts
 * as -Dstart.activity) with OtherGroupFrament, the group chat and OtherGroupMemberActivity.
 */
public class GroupScreensTest extends ImStart {
    {
        // start() opens this screen directly instead of the launcher.
        activity = "com.example.risenstapp.activity.GroupActivity";
    }

    /** Groups are created and deleted on the server and the list follows. */
    @Test
    @Override
    public void run() throws Exception {
        start();
        step("click:ib_right");
        step("click:创建群组");
        step("type:edtGroupName=项目组");
        assertTrue(show(step("click:确定")).contains("项目组"));
        // A long press offers delete on a group row; after 确定 the group must be gone from the
        // list.
        step("longclick:办公室工作群");
        step("click:tvDel");
        assertFalse(show(step("click:确定")).contains("办公室工作群"));
        // The delete must also reach the server with the group's id, not only leave the list.
        assertTrue(server.calls.toString().contains("act=deleteGroup&groupid=6f1c2a9e4b7d4e0f9a3b5c7d9e1f2a3b"));
    }

    /** The group chat sends to the group's members; its members screen removes one. */
    @Test
    public void chatAndMembers() throws Exception {
        start();
        // Sending needs an authenticated XMPP connection; without this wait the message could go
        // out before login and lisi would get nothing.
        until(() -> XmppConnectTool.getConnection().isAuthenticated());
        // Called before sending so that what lisi receives is collected in lisiGot.
        lisi();
        assertTrue(step("click:办公室工作群") instanceof OtherToChatActivity);
        step("type:etContent=周五前交材料");
        step("click:btnSend");
        until(() -> !lisiGot.isEmpty());
        assertTrue(lisiGot.get(0).toXML().contains("<groupname>办公室工作群</groupname>"));
        assertTrue(step("click:成员") instanceof OtherGroupMemberActivity);
        step("longclick:lisi");
        step("click:lisi");
        step("click:确定");
        // Removal is asynchronous, so the member list is polled until lisi is gone.
        until(() -> !show(top()).contains("lisi"));
        // After the removal, the group update lists only zhangsan as member and manager.
        assertTrue(server.calls.toString().contains("members=zhangsan&managers=zhangsan"));
    }
}
