package com.lorvinia;

import com.lorvinia.mainfun.addgroupmember.AddGroupMember;
import com.lorvinia.mainfun.msg.activity.GroupMemberActivity;
import com.risen.tclibrary.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A group's members (GroupMemberActivity): list, add from the contacts or a QR code, remove. */
public class MemberTest extends ImStart {
    /** The members are listed; the manager adds one picked in the contacts. */
    @Test
    @Override
    public void run() throws Exception {
        officeGroup();
        assertTrue(step("click:ib_right") instanceof GroupMemberActivity);
        // Exactly the manager and then the member, in this order.
        assertEquals(Arrays.asList("zhangsan", "lisi"), texts(R.id.lvGroupMember));
        assertTrue(step("click:lvGroupMember/2") instanceof AddGroupMember);
        step("click:wangwu");
        step("click:btnSend");
        until(() -> texts(R.id.lvGroupMember).contains("wangwu"));
        // The new member list goes to the server joined by $, with the manager first.
        assertTrue(server.calls.toString().contains("members=zhangsan$lisi$wangwu"));
    }

    /** A long press turns on removal; a member tapped then and confirmed leaves the group. */
    @Test
    public void remove() throws Exception {
        officeGroup();
        step("click:ib_right");
        // The long press only turns on removal; the next tap on lisi is what picks her.
        step("longclick:lisi");
        step("click:lisi");
        step("click:确定");
        until(() -> !texts(R.id.lvGroupMember).contains("lisi"));
        assertTrue(server.calls.toString().contains("act=updateGroup&groupid=6f1c2a9e4b7d4e0f9a3b5c7d9e1f2a3b"));
    }

    /** The manager scans a person's vCard QR code (from a picture) and the person joins. */
    @Test
    public void addByQr() throws Exception {
        officeGroup();
        step("click:ib_right");
        // The second ib_right is pressed on the member screen.
        step("click:ib_right");
        step("click:btnAlbum");
        step("pick:stubs/data/wangwu-vcard.png");
        // The member joins asynchronously, so the list is polled.
        until(() -> texts(R.id.lvGroupMember).contains("wangwu"));
        assertFalse(server.calls.toString().contains("linktimegroupgroupid"));
    }
}
