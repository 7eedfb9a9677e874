package com.example.risenstapp.jobs;

import com.example.risenstapp.activity.SecondFromListActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** openPeopleView on a work item's people view (LTST_STR_001): the picked person is submitted for that item and listed. */
public class SelectPeopleTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        steps("click:工作指派;click:会签信息化建设方案;click:指派;click:市政府;click:信息科;click:chk_Select");
        assertTrue(steps("click:btn_selected").contains("李四"));
        assertTrue(top() instanceof SecondFromListActivity);
        // The assignee is kept with both the person and the work item it was picked for.
        Map<String, String> row = server.rows("assignees").get(0);
        assertEquals("李四", row.get("personCode"));
        // J02 is the prjdtUuid of the item the person was picked on.
        assertEquals("J02", row.get("prjdtUuid"));
        // Another item's people list must not show this person.
        assertFalse(steps("back;click:审核年度预算草案").contains("李四"));
    }
}
