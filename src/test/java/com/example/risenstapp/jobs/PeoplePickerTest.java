package com.example.risenstapp.jobs;

import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectMuchActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** A form's people fields: several people across units (SelectMuchActivity), one person (SelectActivity); names back in the fields. */
public class PeoplePickerTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        // 办公室 is picked, then tvBack returns so that 信息科 can be added, so the people come from two
        // units.
        steps("click:派车申请;click:乘车人;click:市政府;click:办公室;click:list_right");
        assertTrue(top() instanceof SelectMuchActivity);
        assertTrue(steps("click:tvBack;click:信息科;click:list_right;click:ivRight").contains("张三"));
        List<String> form = steps("back;click:btn_selected");
        assertTrue(top() instanceof FromActivity);
        // Several names are joined with the full-width semicolon ；.
        assertTrue(form.contains("张三；李四"));

        steps("click:审核人;click:市政府;click:信息科");
        assertTrue(top() instanceof SelectActivity);
        // Only one person is ticked; the single picker fills 审核人 and leaves the 乘车人 value
        // unchanged.
        form = steps("click:chk_Select;click:btn_selected");
        assertTrue(top() instanceof FromActivity);
        assertTrue(form.contains("李四") && form.contains("张三；李四"));
    }
}
