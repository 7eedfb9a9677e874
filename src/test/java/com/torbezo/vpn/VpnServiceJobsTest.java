package com.torbezo.vpn;

import android.os.Bundle;

import com.example.risenstapp.StartApp;
import com.example.risenstapp.activity.LoginActivity;
import com.torbezo.vpn.logic.VSGService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import example.SecurePortalExample;
import standin.TunDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The VPN service's jobs (V1-V5), from the example host screen and the app's logout row, against the VSG gateway stand-in. */
public class VpnServiceJobsTest extends StartApp {
    private static final List<Integer> UP = Arrays.asList(VSGService.STATE_CONNECTING, VSGService.AUTH_SUCCESS, VSGService.STATE_CONNECTED);

    /** Starts the example host screen as a client of the VPN service, with its extras ("key=value"). */
    private SecurePortalExample example(String client, String... props) throws Exception {
        activity = SecurePortalExample.class.getName();
        extras.put("client", client);
        extras.put(VSGService.KEY_GATEWAY, "vsg.gateway.example");
        extras.put(VSGService.KEY_PORT, "443");
        for (String p : props) {
            extras.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        return (SecurePortalExample) start();
    }

    private SecurePortalExample login(String user, String password) throws Exception {
        return example("vsg", "vsg_mode=vsg_mode_nc", "vsg_authtype=vsg_auth_password", "vsg_username=" + user, "vsg_password=" + password);
    }

    /** The states the example was told, once the last one is there (up to 10 s). */
    private static List<Integer> states(SecurePortalExample ex, int last) throws Exception {
        List<Integer> states = new ArrayList<Integer>();
        for (int i = 0; i < 200 && (states.isEmpty() || states.get(states.size() - 1) != last); i++) {
            Thread.sleep(50);
            states.clear();
            for (String l : new ArrayList<String>(ex.lines)) {
                if (l.startsWith("VPN状态 ")) {
                    states.add(Integer.parseInt(l.substring(6)));
                }
            }
        }
        return states;
    }

    private long vsgCalls(String op) {
        return new ArrayList<String>(server.calls).stream().filter(c -> c.startsWith("VSG " + op + " ")).count();
    }

    @Test
    public void passwordLoginBringsTheTunnelUpAndAWrongPasswordIsRefused() throws Exception {
        SecurePortalExample ex = login("zhangsan", "123456");
        assertEquals(UP, states(ex, VSGService.STATE_CONNECTED));
        assertTrue(TunDevice.tun("10.40.1.11").isFile());
        Bundle wrong = new Bundle();
        for (String k : extras.keySet()) {
            wrong.putString(k, extras.get(k));
        }
        wrong.putString(VSGService.KEY_PASSWORD, "000000");
        VSGService.authStart(ex, wrong);
        settle();
        List<Integer> states = states(ex, VSGService.STATE_GENERIC_ERROR);
        assertEquals(Arrays.asList(VSGService.AUTH_USER_PASSWORD_ERROR, VSGService.STATE_GENERIC_ERROR), states.subList(states.size() - 2, states.size()));
    }

    @Test
    public void shortConstructorLogsInWithThePassword() throws Exception {
        SecurePortalExample ex = example("vsg", "vsg_username=lisi", "vsg_password=654321");
        assertEquals(UP, states(ex, VSGService.STATE_CONNECTED));
        assertTrue(server.calls.stream().anyMatch(c -> c.startsWith("VSG login ") && c.contains("\"user\":\"lisi\"") && c.contains("\"mode\":2")));
    }

    @Test
    public void certificateLoginNamesTheUserOfThePfx() throws Exception {
        SecurePortalExample ex = example("vsg", "vsg_mode=vsg_mode_nc", "vsg_authtype=vsg_auth_certificate",
                "vsg_cert=target/standin/zhouba.p12", "vsg_cert_password=123456");
        assertEquals(UP, states(ex, VSGService.STATE_CONNECTED));
        step("click:会话");
        assertTrue(ex.lines.get(ex.lines.size() - 1).startsWith("会话 {\"username\":\"zhouba\""));
    }

    @Test
    public void sharedLoginTakesUpTheSessionOfAnotherApp() throws Exception {
        with = "standin.VsgPeer";
        SecurePortalExample ex = example("vsg_shared", "vsg_action=com.torbezo.vpn.AUTH_INFO");
        assertEquals(Collections.singletonList(VSGService.STATE_CONNECTED), states(ex, VSGService.STATE_CONNECTED));
        assertTrue(ex.lines.contains("共享登录 " + VSGService.SharedCallbackValue.CALLBACK_SHARED_SUCCESS));
        assertEquals(1, vsgCalls("resume"));
        step("click:会话");
        assertTrue(ex.lines.get(ex.lines.size() - 1).startsWith("会话 {\"username\":\"lisi\""));
    }

    @Test
    public void sharedLoginTakesNoSessionOfAnAppSignedWithAnotherKey() throws Exception {
        with = "standin.VsgPeer";
        System.setProperty("vsg.peer.signer", "0b02");
        try {
            SecurePortalExample ex = example("vsg_shared", "vsg_action=com.torbezo.vpn.AUTH_INFO");
            assertTrue(ex.lines.contains("共享登录 " + VSGService.SharedCallbackValue.CALLBACK_SHARED_FAILED));
            assertEquals(0, vsgCalls("resume"));
        } finally {
            System.clearProperty("vsg.peer.signer");
        }
    }

    @Test
    public void logoutEndsTheSessionAtTheGateway() throws Exception {
        SecurePortalExample ex = login("zhangsan", "123456");
        states(ex, VSGService.STATE_CONNECTED);
        step("click:退出登录");
        List<Integer> states = states(ex, VSGService.STATE_DISABLED);
        assertEquals(Arrays.asList(VSGService.STATE_DISCONNECTING, VSGService.STATE_DISABLED), states.subList(3, states.size()));
        assertEquals(1, vsgCalls("logout"));
    }

    @Test
    public void appsLogoutRowLogsTheVpnServiceOut() throws Exception {
        start();
        step("type:edtUserName=zhangsan");
        step("type:edtPassword=123456");
        step("click:btnLogin");
        // the host's part: its VPN login (the app's own start of it is not in the project)
        final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
        VSGService.registerListener(states::add);
        Bundle login = new Bundle();
        login.putString(VSGService.KEY_GATEWAY, "vsg.gateway.example");
        login.putString(VSGService.KEY_PORT, "443");
        login.putString(VSGService.KEY_ACCESSMODE, VSGService.AccessMode.MODENC);
        login.putString(VSGService.KEY_AUTHTYPE, VSGService.AuthenticateType.USERNAME_PASSWORD);
        login.putString(VSGService.KEY_USERNAME, "zhangsan");
        login.putString(VSGService.KEY_PASSWORD, "123456");
        VSGService.authStart(top(), login);
        settle();
        assertEquals(UP, states);
        step("click:个人");
        step("click:退出登录");
        assertTrue(step("click:btnConfirm") instanceof LoginActivity);
        assertEquals(1, vsgCalls("logout"));
        assertEquals(VSGService.STATE_DISABLED, (int) states.get(states.size() - 1));
    }

    @Test
    public void sessionInfoNamesTheUserAndItsResourcesWhileLoggedIn() throws Exception {
        SecurePortalExample ex = login("zhangsan", "123456");
        states(ex, VSGService.STATE_CONNECTED);
        step("click:会话");
        String info = ex.lines.get(ex.lines.size() - 1);
        assertTrue(info.startsWith("会话 {\"username\":\"zhangsan\",\"address\":\"10.40.1.11\\/16\""));
        assertTrue(info.contains("\"name\":\"协同办公\""));
        step("click:退出登录");
        states(ex, VSGService.STATE_DISABLED);
        step("click:会话");
        assertEquals("会话 ", ex.lines.get(ex.lines.size() - 1));
    }
}
