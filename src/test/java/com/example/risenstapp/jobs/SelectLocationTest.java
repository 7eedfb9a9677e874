package com.example.risenstapp.jobs;

import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.SelectLocationActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A form's place field (openMap): places near the device, a keyword search, the chosen place back in the form. */
public class SelectLocationTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        List<String> near = steps("click:派车申请;click:上车地点");
        assertTrue(top() instanceof SelectLocationActivity);
        assertEquals("天安门", near.get(near.indexOf("[搜索地点]") + 1));
        List<String> found = steps("click:tvSearchTitle;type:edtSearch=博物馆");
        assertTrue(found.contains("中国国家博物馆") && !found.contains("天安门"));
        List<String> form = steps("click:中国国家博物馆;click:确定");
        assertTrue(top() instanceof FromActivity);
        assertTrue(form.contains("北京市东城区东长安街16号中国国家博物馆"));
    }

    /** After the places nearby, the user searches a place of the city beyond them by its name: the search finds it. */
    @Test
    public void keywordSearchReachesTheWholeCity() throws Exception {
        List<String> near = steps("click:派车申请;click:上车地点");
        assertTrue(near.contains("天安门") && !near.contains("北京站"));
        List<String> found = steps("click:tvSearchTitle;type:edtSearch=北京站");
        assertTrue(found.contains("北京市东城区毛家湾胡同甲13号"));
    }
}
