package com.example.risenstapp.jobs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.AppCenterActivity;
import com.example.risenstapp.fragment.ApplicationFragment;
import com.example.risenstapp.fragment.ApplicationTwoFragment;
import com.example.risenstapp.fragment.ListFormFragment1;
import com.example.risenstapp.fragment.MessageFragment;
import com.example.risenstapp.fragment.MyCenterFragment;
import com.example.risenstapp.fragment.NewsTabFragment;
import com.example.risenstapp.fragment.PhoneBookFragment;
import com.example.risenstapp.fragment.TabFormFragment;
import com.example.risenstapp.fragment.UserFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The root config's bottom menu opens every nav kind; the app grid shows the home data and a tile opens its view. */
public class HomeJobTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        assertTrue(steps("").contains("应用中心"));
        Activity home = top();
        Object[][] tabs = {{"资讯", NewsTabFragment.class}, {"待办", TabFormFragment.class}, {"列表", ListFormFragment1.class},
                {"应用", ApplicationTwoFragment.class}, {"消息", MessageFragment.class}, {"通讯录", PhoneBookFragment.class},
                {"个人", MyCenterFragment.class}, {"我的", UserFragment.class}, {"首页", ApplicationFragment.class}};
        for (Object[] tab : tabs) {
            step("click:" + tab[0]);
            Fragment shown = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.layout_content);
            assertEquals(tab[1], shown.getClass());
        }
        Activity app = step("click:应用中心");
        assertTrue(app instanceof AppCenterActivity);
        assertTrue(show(app).contains("移动审批"));
    }

    /** The user opens another screen from the home page and comes back: the carousel holds each of its pictures once, as before. */
    @Test
    public void carouselAfterComingBack() throws Exception {
        steps("");
        int pictures = ((ViewGroup) top().findViewById(R.id.layout_appcontent)).getChildCount();
        assertTrue(pictures > 1);
        steps("click:通知公告;back;click:通知公告;back");
        assertEquals(pictures, ((ViewGroup) top().findViewById(R.id.layout_appcontent)).getChildCount());
    }
}
