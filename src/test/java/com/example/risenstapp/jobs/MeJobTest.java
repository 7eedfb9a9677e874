package com.example.risenstapp.jobs;

import android.app.Activity;
import android.widget.Switch;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.lorvinia.mainfun.unlock.MainActivity;
import com.lorvinia.mainfun.unlock.ShareUtils;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The me screens: the user with avatar, gesture lock, fingerprint lock, and the logout row of the configured me view. */
public class MeJobTest extends JobTest {
    private static final String PATTERN = "drag:lockView=0.17 0.17,0.5 0.17,0.83 0.17,0.83 0.5";

    @Test
    @Override
    public void run() throws Exception {
        System.setProperty("start.fingerprint", "true");
        try {
            steps("");
            List<String> me = show(step("click:个人"));
            assertTrue(me.contains("办公室 主任"));
            assertTrue(server.requests.contains("/rsmas2/app/avatar"));
            Activity home = step("click:我的");
            assertTrue(step("click:wiperSwitch") instanceof MainActivity);
            step(PATTERN);
            step(PATTERN);
            assertTrue(ShareUtils.getIsLock(home));
            assertTrue(((Switch) home.findViewById(R.id.wiperSwitch)).isChecked());
            step("click:wiperSwitch_fingerprint");
            assertTrue(ShareUtils.getIsFingerprintLock(home));
            assertFalse(((Switch) home.findViewById(R.id.wiperSwitch)).isChecked());
            step("click:个人");
            step("click:退出登录");
            assertTrue(step("click:btnConfirm") instanceof LoginActivity);
            assertFalse(ShareUtils.getIsFingerprintLock(home));
        } finally {
            System.clearProperty("start.fingerprint");
        }
    }

    /** The logout row of the configured me view still works after a logout from 我的 and a new login. */
    @Test
    public void logoutRowAfterLoggingInAgain() throws Exception {
        steps("click:个人;click:我的;click:tvOutLogin;click:btnConfirm;type:edtUserName=zhangsan;type:edtPassword=123456;click:btnLogin");
        Activity home = top();
        steps("click:个人;click:退出登录;click:btnConfirm");
        assertTrue(top() instanceof LoginActivity);
        assertTrue(home.isDestroyed());
    }

    /** The home page opens again when the user turns the device on the configured me view. */
    @Test
    public void turnTheDevice() throws Exception {
        assertTrue(steps("click:个人;turn").contains("个人"));
        assertTrue(top() instanceof HomePageActivity);
    }
}
