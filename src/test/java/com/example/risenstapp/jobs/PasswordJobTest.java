package com.example.risenstapp.jobs;

import android.app.Activity;
import android.widget.EditText;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.activity.RegisterActivity;
import com.example.risenstapp.activity.SetPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Change the password from the me screen; register with an SMS code and set a password. */
public class PasswordJobTest extends JobTest {

    /** After a change the old password no longer logs in and the new one does. */
    @Test
    @Override
    public void run() throws Exception {
        steps("");
        step("click:我的");
        step("click:tv_changePassword");
        step("type:edit_oldpassword=123456");
        step("type:edit_newpassword=abc123");
        step("type:edit_confirmpassword=abc123");
        assertTrue(show(step("click:btn_selected")).contains("密码修改成功，请重新登录"));
        Activity login = step("click:确定");
        assertTrue(login instanceof LoginActivity);
        step("type:edtUserName=zhangsan");
        step("type:edtPassword=123456");
        step("click:btnLogin");
        assertEquals("用户名与密码不匹配", ShadowToast.getTextOfLatestToast());
        step("type:edtPassword=abc123");
        assertTrue(step("click:btnLogin") instanceof HomePageActivity);
    }

    /** The configured me view's row (editPwd) sends the change to its own address; the new password logs in. */
    @Test
    public void changeFromTheConfiguredMeView() throws Exception {
        steps("click:个人;click:修改密码;type:edit_oldpassword=000000;type:edit_newpassword=abc789;type:edit_confirmpassword=abc789");
        assertTrue(show(step("click:btn_selected")).contains("原密码错误"));
        steps("click:确定;type:edit_oldpassword=123456;click:btn_selected;click:确定;type:edtUserName=zhangsan;type:edtPassword=abc789");
        assertTrue(step("click:btnLogin") instanceof HomePageActivity);
    }

    /** An unregistered user is sent to register, verifies the SMS code, sets a password and logs in with it. */
    @Test
    public void register() throws Exception {
        start();
        step("type:edtUserName=13800000005");
        step("type:edtPassword=x");
        Activity register = step("click:btnLogin");
        assertTrue(register instanceof RegisterActivity);
        assertEquals("13800000005", ((EditText) register.findViewById(R.id.edit_phone1)).getText().toString());
        step("click:btn_code");
        step("type:edit_code=@target/standin/outbox/13800000005.txt");
        assertTrue(step("click:btn_sure") instanceof SetPasswordActivity);
        step("type:edit_psd1=abc123");
        step("type:edit_psd2=abc123");
        assertTrue(step("click:btn_login") instanceof LoginActivity);
        step("type:edtUserName=13800000005");
        step("type:edtPassword=abc123");
        assertTrue(step("click:btnLogin") instanceof HomePageActivity);
    }
}
