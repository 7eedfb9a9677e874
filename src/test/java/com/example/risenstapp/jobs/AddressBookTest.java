package com.example.risenstapp.jobs;

import android.content.Intent;

import com.example.risenstapp.activity.AddressBookActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.TELCallActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Address book tab: unit tree, a person's detail with call and SMS, and the back stack of the tree. */
public class AddressBookTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        // 李四 must not appear: the list holds only this unit's people.
        List<String> people = steps("click:通讯录;click:全局通讯录;click:市政府;click:办公室");
        assertTrue(people.contains("张三") && people.contains("赵六") && !people.contains("李四"));

        assertTrue(steps("click:张三").contains("示例市人民政府/办公室"));
        assertTrue(top() instanceof TELCallActivity);
        // Opening a person fetches the account by the row's uuid.
        assertTrue(server.calls.toString().contains("getAccountToJson.action?itemUuid=U0001"));
        steps("click:calllo;click:sendmsglo");
        // The intents are in the order tapped: calllo first, then sendmsglo.
        Intent call = elsewhere.get(0), sms = elsewhere.get(1);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The same mobile number goes to the dialer as tel: and to messaging as smsto:.
        assertEquals("tel:13800000001", call.getDataString());
        assertEquals("smsto:13800000001", sms.getDataString());

        // back returns to the person list. Each tvBack then climbs one unit level, and the last
        // one reaches home.
        assertTrue(steps("back").contains("张三"));
        List<String> units = steps("click:tvBack");
        assertTrue(units.contains("办公室") && units.contains("信息科") && !units.contains("张三"));
        assertTrue(steps("click:tvBack").contains("市政府"));
        assertTrue(top() instanceof AddressBookActivity);
        steps("click:tvBack");
        assertTrue(top() instanceof HomePageActivity);
    }
}
