package com.example.risenstapp.jobs;

import com.example.risenstapp.activity.TELCallActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Address book search: the 找人 box finds people by name and opens the one chosen. */
public class PhoneBookSearchTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        List<String> found = steps("click:通讯录;click:找人;type:edtSearch=李;click:btnClear");
        assertTrue(found.contains("李四"));
        // Only names containing 李 remain after the search.
        assertTrue(!found.contains("张三") && !found.contains("王五"));
        assertTrue(steps("click:李四").contains("lisi@example.com"));
        assertTrue(top() instanceof TELCallActivity);
        // The detail receives the chosen person's uuid.
        assertEquals("U0002", top().getIntent().getStringExtra("uuid"));
    }
}
