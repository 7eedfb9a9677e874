package com.example.risenstapp;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp_jzdj.JZDJApplication;
import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The program starts from its launcher and reaches the login screen with the root config of the stand-in. */
public class StartAppTest extends StartApp {

    @Test
    @Override
    public void run() throws Exception {
        Activity login = start();
        show(login);
        // The launcher is the first activity recorded and login comes later, so index 0 proves the
        // run began at the launcher, not at login.
        Activity first = activities.get(0).get();
        assertEquals(launcher, first.getClass().getName());
        assertTrue(first.getApplication() instanceof JZDJApplication);
        assertTrue(server.requests.contains("/rsmas2/vd/vdroot"));
        assertTrue(login instanceof LoginActivity);
        // The root config reaches the login screen as JSON in RSUIViewVD_ID; its id must match the
        // copy MyApplication keeps under "rsapp".
        ConfigModel root = new Gson().fromJson(login.getIntent().getStringExtra("RSUIViewVD_ID"), ConfigModel.class);
        assertEquals("rsapp", root.id);
        assertEquals(root.id, new Gson().fromJson(MyApplication.getRsViewVD("rsapp"), ConfigModel.class).id);
        assertTrue(login.findViewById(R.id.edtUserName).isShown());
        assertTrue(login.findViewById(R.id.edtPassword).isShown());
        View button = login.findViewById(R.id.btnLogin);
        assertTrue(button.isShown());
        assertEquals("登录", ((Button) button).getText().toString());
    }
}
