package com.example.risenstapp.jobs;

import android.content.Intent;

import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.PhoneBookDetailActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Configured address book (FT_PBK_001 → FT_PBKD_001): units, openCallView/openSMSView on a person, the detail and its call. */
public class PhoneBookViewsTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        List<String> people = steps("click:单位通讯录;click:市政府;click:办公室");
        assertTrue(top() instanceof PhoneBookListActivity);
        assertTrue(people.contains("张三") && people.contains("主任"));
        // The row's two right-menu buttons hand off to other apps, recorded in elsewhere in order:
        // dial first, then SMS.
        steps("click:llRightMenu/0;click:llRightMenu/1");
        // ACTION_DIAL only fills the dialer and places no call.
        assertEquals(Intent.ACTION_DIAL, elsewhere.get(0).getAction());
        assertEquals("tel:13800000001", elsewhere.get(0).getDataString());
        assertEquals("smsto:13800000001", elsewhere.get(1).getDataString());

        List<String> detail = steps("click:张三");
        assertTrue(top() instanceof PhoneBookDetailActivity);
        assertTrue(detail.contains("示例市人民政府/办公室") && detail.contains("13800000001"));
        steps("click:tvCallPhone");
        // This is the third intent handed off, after the two menu actions.
        assertEquals("tel:13800000001", elsewhere.get(2).getDataString());

        // From the detail, back and then tvBack climb one level to the unit list.
        assertTrue(steps("back;click:tvBack").contains("信息科"));
        // Two more levels reach home.
        steps("click:tvBack;click:tvBack");
        assertTrue(top() instanceof HomePageActivity);
    }
}
