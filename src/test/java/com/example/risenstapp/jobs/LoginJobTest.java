package com.example.risenstapp.jobs;

import android.app.Activity;
import android.widget.EditText;

import com.example.risenstapp.R;
import com.example.risenstapp.StartApp;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.LoginActivity;

import org.junit.Test;

import java.util.List;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in from the start; the answers of the login service that LoginActivity handles. */
public class LoginJobTest extends StartApp {

    /** A good user reaches home; with 记住密码 the login screen after logging out still holds the user and password, and home loads again. */
    @Test
    @Override
    public void run() throws Exception {
        start();
        step("type:edtUserName=zhangsan");
        step("type:edtPassword=123456");
        step("click:cbPassword");
        Activity home = step("click:btnLogin");
        assertTrue(home instanceof HomePageActivity);
        assertTrue(show(home).contains("通知公告"));
        step("click:我的");
        step("click:tvOutLogin");
        Activity login = step("click:btnConfirm");
        assertTrue(login instanceof LoginActivity);
        assertTrue(server.calls.toString().contains("/rsmas2/mdm/loginout?user=U0001"));
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.edtUserName)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.edtPassword)).getText().toString());
        List<String> again = show(step("click:btnLogin"));
        assertTrue(again.contains("通知公告"));
        assertFalse(again.contains("正在加载数据,请稍候..."));
    }

    /** Empty fields, a wrong password, a disabled device, an SMS code (wrong, then right). */
    @Test
    public void answers() throws Exception {
        start();
        step("click:btnLogin");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        step("type:edtUserName=zhangsan");
        step("click:btnLogin");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        step("type:edtPassword=000000");
        step("click:btnLogin");
        assertEquals("用户名与密码不匹配", ShadowToast.getTextOfLatestToast());
        step("type:edtUserName=wangwu");
        step("type:edtPassword=111111");
        step("click:btnLogin");
        assertEquals("该设备被禁用", ShadowToast.getTextOfLatestToast());
        step("type:edtUserName=zhaoliu");
        step("type:edtPassword=222222");
        step("click:btnLogin");
        assertEquals("验证码已发送,请输入验证码", ShadowToast.getTextOfLatestToast());
        step("type:edtCode=000000");
        step("click:btnLogin");
        assertEquals("短信验证码验证失败", ShadowToast.getTextOfLatestToast());
        step("type:edtCode=@target/standin/outbox/13800000004.txt");
        assertTrue(step("click:btnLogin") instanceof HomePageActivity);
    }
}
