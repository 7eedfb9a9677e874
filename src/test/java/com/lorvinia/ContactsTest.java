package com.lorvinia;

import android.app.Activity;
import android.content.Intent;

import com.lorvinia.mainfun.detail.PersonalInfoActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import com.risen.tclibrary.R;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts of the IM module's own screen (MActivity): own unit, department tree, search, a person's info. */
public class ContactsTest extends ImStart {
    /** The department tree opens a unit, and a person there opens the personal info with a chat button. */
    @Test
    @Override
    public void run() throws Exception {
        start();
        step("click:通讯录");
        assertEquals(Arrays.asList("办公室", "信息科"), texts(R.id.lv_Org));
        step("click:信息科");
        assertTrue(texts(R.id.lv_Org).containsAll(Arrays.asList("lisi", "wangwu")));
        assertFalse(texts(R.id.lv_Org).contains("zhangsan"));
        Activity info = step("click:lisi");
        assertTrue(info instanceof PersonalInfoActivity);
        List<String> texts = show(info);
        assertTrue(texts.contains("13800000002"));
        assertTrue(step("click:xx") instanceof ToChatActivity);
        assertEquals("lisi@gsqzf", top().getIntent().getStringExtra("friendName1"));
    }

    /** The own-unit page lists everyone; search by pinyin initials narrows it. */
    @Test
    public void search() throws Exception {
        start();
        step("click:部门");
        assertTrue(texts(R.id.lv_ContactsAct).containsAll(Arrays.asList("zhangsan", "lisi", "wangwu")));
        step("click:ib_right");
        step("type:search_act=ww");
        List<String> found = texts(R.id.lv_ContactsAct);
        assertTrue(found.contains("wangwu"));
        assertFalse(found.contains("lisi"));
    }

    /** Call and SMS from the personal info go to the phone's dialer and messages with the mobile number. */
    @Test
    public void callAndSms() throws Exception {
        start();
        step("click:部门");
        step("click:lisi");
        step("click:dh");
        step("click:dx");
        assertEquals("tel:13800000002", elsewhere.get(0).getData().toString());
        assertEquals(Intent.ACTION_SENDTO, elsewhere.get(1).getAction());
        assertEquals("smsto:13800000002", elsewhere.get(1).getData().toString());
    }

    /** Without the person's details (the server is down) the buttons do nothing; a closed personal info listens no more. */
    @Test
    public void personalInfoWithoutDetails() throws Exception {
        start();
        step("click:部门");
        server.stop();
        assertTrue(step("click:lisi") instanceof PersonalInfoActivity);
        assertTrue(step("click:xx") instanceof PersonalInfoActivity);
        step("click:dh");
        assertTrue(elsewhere.isEmpty());
        step("back");
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction("ServiceHead"));
        }
    }
}
