package com.example.risenstapp.jobs;

import android.app.Activity;
import android.content.Intent;

import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.WebViewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Plain actions of a configured view's buttons and top-right menu. */
public class ActionsJobTest extends JobTest {

    /** showMenu, openWebView, openRSBrowser, return() and exitApp from the 关于 view. */
    @Test
    @Override
    public void run() throws Exception {
        steps("");
        assertTrue(step("click:关于") instanceof FromActivity);
        assertTrue(show(step("click:更多")).contains("使用帮助"));
        Activity web = step("click:使用帮助");
        assertTrue(web instanceof WebViewActivity);
        assertEquals("http://203.0.113.10:4569/rsmas2/help.html", web.getIntent().getStringExtra("url"));
        step("click:返回");
        step("click:更多");
        step("click:官方网站");
        Intent browser = elsewhere.get(elsewhere.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/", browser.getDataString());
        assertTrue(step("click:返回") instanceof HomePageActivity);
        step("click:关于");
        step("click:更多");
        assertTrue(step("click:退出应用").isDestroyed());
    }

    @Test
    public void closeEndsTheProcess() throws Exception {
        steps("");
        step("click:关于");
        step("click:更多");
        step("click:关闭程序");
        assertTrue(exited);
    }
}
