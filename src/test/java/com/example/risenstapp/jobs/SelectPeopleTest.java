package com.example.risenstapp.jobs;

import android.app.Activity;

import com.example.risenstapp.activity.SelectActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** openPeopleView: the one-person picker hands the chosen name and code back as its result. */
public class SelectPeopleTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        steps("click:选择人员;click:市政府;click:信息科;click:chk_Select");
        Activity picker = top();
        assertTrue(picker instanceof SelectActivity);
        steps("click:btn_selected");
        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("李四&&&lisi", shadowOf(picker).getResultIntent().getStringExtra("result"));
    }
}
