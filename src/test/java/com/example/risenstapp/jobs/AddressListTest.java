package com.example.risenstapp.jobs;

import android.content.Intent;

import com.lorvinia.mainfun.msg.activity.ToChatActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** LT_ADDRESS_001 list of a unit's people; phoneAction calls, texts or chats with the line tapped. */
public class AddressListTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        List<String> rows = steps("click:部门通讯录");
        assertTrue(rows.contains("张三") && rows.contains("赵六") && !rows.contains("李四"));
        // The landline gives an ACTION_CALL. The mobile gives an intent of the SMS type that still
        // carries the number as tel:.
        steps("click:0571-80000001;click:13800000001");
        assertEquals(Intent.ACTION_CALL, elsewhere.get(0).getAction());
        assertEquals("tel:0571-80000001", elsewhere.get(0).getDataString());
        assertEquals("tel:13800000001", elsewhere.get(1).getDataString());
        assertEquals("vnd.android-dir/mms-sms", elsewhere.get(1).getType());

        // The account name opens a chat. friendName1 is the login name and receiveName the display
        // name.
        steps("click:zhangsan");
        assertTrue(top() instanceof ToChatActivity);
        assertEquals("zhangsan", top().getIntent().getStringExtra("friendName1"));
        assertEquals("张三", top().getIntent().getStringExtra("receiveName"));
    }
}
