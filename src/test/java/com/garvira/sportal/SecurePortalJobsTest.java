package com.garvira.sportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.example.risenstapp.StartApp;
import com.example.risenstapp.activity.IndexActivity;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.GatewayAgentAuth;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.SPVPNClient;
import com.garvira.sportal.sdk.app.SPLoginActivity;
import com.garvira.sportal.sdk.app.SPTunnelService;
import com.garvira.sportal.sdk.deprecated.SPSDKClientV1;
import com.garvira.sportal.service.PortalSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import example.SecurePortalExample;
import nativestandin.SecurePortal;
import nativestandin.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The secure-portal SDK's jobs, from its screens or the example host screen, against the native and gateway stand-ins. */
public class SecurePortalJobsTest extends StartApp {
    private static final String GATEWAY = "vpn.gateway.example";

    @Before
    public void freshProcess() {
        // what a new process of the app starts with: the SDK's singletons and the native library's session
        ReflectionHelpers.setStaticField(PortalSession.class, "_instance", null);
        ReflectionHelpers.setStaticField(PortalSession.class, "vpn_host", "");
        ReflectionHelpers.setStaticField(SecurePortal.class, "vpn", new JSONObject());
        GatewayErrorText.withErrorCode = true;
        ReflectionHelpers.setStaticField(SPortalConf.class, "_instance", null);
        ReflectionHelpers.setStaticField(SPVPNClient.class, "mAuthTask", new AtomicReference<Object>());
        ReflectionHelpers.setStaticField(SPSDKClientV1.class, "mLoginLock", new AtomicBoolean(false));
        ReflectionHelpers.setStaticField(SPSDKClientV1.class, "mainHandler", null);
        ReflectionHelpers.setStaticField(SecurePortal.class, "userdata", new JSONObject());
    }

    @After
    public void clearSettings() {
        for (String k : new ArrayList<String>(System.getProperties().stringPropertyNames())) {
            if (k.startsWith("sp.")) {
                System.clearProperty(k);
            }
        }
    }

    /** Starts the example host screen with the login's properties ("key=value"). */
    private SecurePortalExample example(String... props) throws Exception {
        activity = SecurePortalExample.class.getName();
        extras.put("vpn_host", GATEWAY);
        for (String p : props) {
            extras.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        return (SecurePortalExample) start();
    }

    private List<String> gatewayCalls(String name) {
        List<String> out = new ArrayList<String>();
        for (String c : new ArrayList<String>(server.calls)) {
            if (c.startsWith("GATEWAY " + name + " ")) {
                out.add(c);
            }
        }
        return out;
    }

    /** A call of the SDK that must not run on the main thread. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void passwordLoginGivesTheUserAndItsData() throws Exception {
        SecurePortalExample ex = example("auth_username=zhangsan", "auth_password=123456");
        assertEquals("消息 0", ex.lines.get(0));
        assertEquals(1, gatewayCalls("sac_get_portal").size());
        assertTrue(gatewayCalls("sac_auth").get(0).contains("\"username\":\"zhangsan\""));
        assertEquals(1, gatewayCalls("sac_get_userdata").size());
        assertTrue(PortalSession.instance(null).isLogin());
        assertEquals("zhangsan", PortalSession.instance(null).me().username);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheGatewaysMessage() throws Exception {
        SecurePortalExample ex = example("auth_username=zhangsan", "auth_password=12345");
        assertEquals("消息 256: [02000405]用户名或密码错误", ex.lines.get(0));
        assertTrue(gatewayCalls("sac_get_userdata").isEmpty());
        assertFalse(PortalSession.instance(null).isLogin());
    }

    @Test
    public void smsCodeIsSentToTheUsersPhoneAndChecked() throws Exception {
        SecurePortalExample ex = example("auth_username=lisi", "auth_password=654321");
        assertEquals("消息 33: 13800138000", ex.lines.get(0));
        step("type:android:edit=000000");
        step("click:提交");
        assertEquals("消息 256: [02000405]验证码错误", ex.lines.get(1));
        assertFalse(PortalSession.instance(null).isLogin());
    }

    @Test
    public void emailCodeGoesToTheAddressTheUserGives() throws Exception {
        SecurePortalExample ex = example("auth_username=wangwu", "auth_password=111111");
        assertEquals("消息 18", ex.lines.get(0));
        step("type:android:edit=wangwu@mail.example");
        step("click:提交");
        assertTrue(gatewayCalls("sac_code_send").get(0).contains("\"code_type\":\"email\""));
        step("type:android:edit=@target/standin/outbox/wangwu@mail.example.txt");
        step("click:提交");
        assertEquals("消息 0", ex.lines.get(ex.lines.size() - 3));
        assertEquals("wangwu", PortalSession.instance(null).me().username);
    }

    @Test
    public void tokenCodesOfTheUsersKeyAreAccepted() throws Exception {
        SecurePortalExample ex = example("auth_username=zhaoliu", "auth_password=222222", "otp_key=JBSWY3DPEHPK3PXP");
        assertEquals("消息 35", ex.lines.get(0));
        step("click:令牌");
        step("click:提交");
        assertTrue(ex.lines.contains("消息 0"));
        // a SecID token is taken at once, whatever the state
        final List<Integer> msgs = new ArrayList<Integer>();
        Properties p = new Properties();
        p.setProperty("vpn_host", GATEWAY);
        p.setProperty("auth_username", "sunqi");
        p.setProperty("auth_password", "333333");
        SPVPNClient.OnVPNLoginCallback cb = new SPVPNClient.OnVPNLoginCallback() {
            @Override
            public void onVPNLoginMessage(int msgid, String text) {
                msgs.add(msgid);
            }
        };
        SPVPNClient.login(ex, p, cb);
        settle();
        Properties code = new Properties();
        code.setProperty("verify_code", Shared.totp("KRSXG5CTMVRXEZLU", System.currentTimeMillis() / 1000, 30, 6, ""));
        SPVPNClient.login(ex, code, cb);
        settle();
        assertEquals("[36, 0]", msgs.toString());
        assertEquals("sunqi", PortalSession.instance(null).me().username);
    }

    @Test
    public void certificateLoginNamesTheUserOfThePfx() throws Exception {
        SecurePortalExample ex = example("auth_server=证书认证", "auth_username=target/standin/zhouba.p12", "auth_password=123456");
        assertEquals("消息 0", ex.lines.get(0));
        assertEquals("zhouba", PortalSession.instance(null).me().username);
        assertTrue(gatewayCalls("sac_auth").get(0).contains("\"sp_ssl_twoway\":\"1\""));
    }

    @Test
    public void tfCardSignsItsCertificateForTheLogin() throws Exception {
        SecurePortalExample ex = example("auth_server=TF卡签名认证", "sdcard_pin=123456");
        assertEquals("消息 0", ex.lines.get(0));
        assertEquals("wujiu", PortalSession.instance(null).me().username);
        assertTrue(gatewayCalls("sac_auth").get(0).contains("\"auth_cert_type\":\"SM2_SM3_SM2_SKF\""));
    }

    @Test
    public void qrLoginRunsUntilTheSecIdApp() throws Exception {
        activity = SPLoginActivity.class.getName();
        start();
        step("click:sportal_login_txt_mode");
        step("click:sportal_login_img_mode_qrcode");
        assertEquals(1, gatewayCalls("sac_qrcode_get").size());
        assertEquals("com.garvira.secid", ((Intent) outside.get(outside.size() - 1)[1]).getComponent().getPackageName());
        assertTrue(top() instanceof SPLoginActivity);
    }

    @Test
    public void loginScreenJumpsToTheHostWithTheUser() throws Exception {
        activity = SPLoginActivity.class.getName();
        start();
        step("type:sportal_login_edit_username=lisi");
        step("type:sportal_login_edit_password=654321");
        step("click:sportal_login_btn_login");
        assertTrue(findViewByName("sportal_login_btn_validate").isShown());
        step("type:sportal_login_edit_code=@target/standin/outbox/13800138000.txt");
        step("click:sportal_login_btn_validate");
        Intent host = null;
        for (ActivityController<? extends Activity> c : activities) {
            host = c.get() instanceof IndexActivity ? c.get().getIntent() : host;
        }
        assertEquals("lisi", host.getStringExtra("vpn_username"));
        assertEquals(1, gatewayCalls("sac_auth_sub").size());
    }

    private View findViewByName(String name) {
        Context ctx = RuntimeEnvironment.getApplication();
        return top().findViewById(ctx.getResources().getIdentifier(name, "id", ctx.getPackageName()));
    }

    @Test
    public void renewTakesUpAnIdleSessionButNotALoggedOutOne() throws Exception {
        example("auth_username=zhangsan", "auth_password=123456");
        final String host = PortalSession.vpnHost();
        final int port = PortalSession.vpnPort();
        final String loginJson = PortalSession.instance(null).makeLoginJSon();
        System.setProperty("sp.gateway.idle", "1");
        Thread.sleep(1200);
        assertFalse(offMain(() -> GatewayAgentAuth.heartbeat(host, port, null)));
        assertTrue(offMain(() -> GatewayAgentAuth.loginRenew(host, port, null, loginJson)));
        assertTrue(offMain(() -> GatewayAgentAuth.heartbeat(host, port, null)));
        step("click:退出登录");
        assertFalse(offMain(() -> GatewayAgentAuth.loginRenew(host, port, null, loginJson)));
    }

    @Test
    public void userDataGivesServicesAndTunnelNeed() throws Exception {
        example("auth_username=zhangsan", "auth_password=123456");
        List<SPServiceInfo> services = SPVPNClient.getServiceList();
        assertEquals(3, services.size());
        assertEquals("oa.intranet.example", services.get(0).hostname);
        assertEquals(SPServiceInfo.ACCESS_NC, services.get(2).access);
        assertTrue(SPVPNClient.needsNCVpnTunnel());
        assertEquals(SPVPNClient.NC_TUNNEL_STATE_STOPED, SPVPNClient.getTunnelStatus().status);
        // the native library got the session: its user and services
        assertEquals(101, SPLibBridge.exeCmd("session_get_whoami", "{}", null));
    }

    @Test
    public void logoutEndsTheTicketAtTheGateway() throws Exception {
        example("auth_username=zhangsan", "auth_password=123456");
        final String ticket = PortalSession.instance(null).me().ticketstr;
        step("click:退出登录");
        assertTrue(gatewayCalls("sac_logout").get(0).contains(ticket));
        assertFalse(PortalSession.instance(null).isLogin());
        final GatewayReq req = new GatewayReq("sac_get_userdata");
        req.ticketstr = ticket;
        assertEquals(0x02000404, (int) offMain(() -> GatewayBroker.request(req, GATEWAY, 443).errcode));
    }

    @Test
    public void updateCheckFindsThePackageAndDownloadsItThroughTheProxy() throws Exception {
        example("auth_username=zhangsan", "auth_password=123456");
        step("click:通知面板");
        List<String> found = show(step("click:sportal_notify_upgrade"));
        assertTrue(found.contains("发现更新 移动办公"));
        step("click:下载并更新");
        assertTrue(server.calls.contains("GATEWAY GET /fw/down.php?id=7 HTTP/1.1"));
        File apk = new File(SPFileUtil.getSdCardPath(), "secdownloads/com.example.risenstapp_jzdj.apk");
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/gateway/risenstapp_jzdj-1.1.apk").toPath()), "UTF-8"),
                new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void keepAliveServiceRestoresTheSessionAfterAKill() throws Exception {
        example("auth_username=zhangsan", "auth_password=123456");
        String ticket = PortalSession.instance(null).me().ticketstr;
        freshProcess();
        Robolectric.buildService(SPTunnelService.class, null).create().startCommand(0, 1);
        PortalSession session = PortalSession.instance(null);
        assertTrue(session.isLogin());
        assertEquals(ticket, session.me().ticketstr);
        assertEquals(3, SPVPNClient.getServiceList().size());
        for (int i = 0; i < 40 && SPLibBridge.exeCmd("session_get_whoami", "{}", null) != 101; i++) {
            Thread.sleep(50);
        }
        assertEquals(101, SPLibBridge.exeCmd("session_get_whoami", "{}", null));
    }

    @Test
    public void v1ClientLogsInAndOutOverTheAgentPath() throws Exception {
        SecurePortalExample ex = example("client=v1", "auth_username=zhangsan", "auth_password=123456");
        assertEquals("消息 0", ex.lines.get(0));
        assertEquals(1, gatewayCalls("login").size());
        assertEquals(1, gatewayCalls("getUserdata").size());
        step("click:退出登录");
        assertEquals(1, gatewayCalls("sac_logout").size());
        assertFalse(PortalSession.instance(null).isLogin());
    }

    @Test
    public void v1LoginScreenChecksForUpdatesWithTheTicket() throws Exception {
        // a repacked build's presets ask for the update check
        Properties conf = new Properties();
        conf.setProperty("vpn_host", GATEWAY);
        conf.setProperty("app_policy", "{\"upgrade_policy\":2}");
        ReflectionHelpers.setStaticField(SPortalConf.class, "_instance", SPortalConf.parse(conf));
        activity = "com.garvira.sportal.sdk.deprecated.SPLoginActivityV1";
        start();
        step("click:确定");
        step("type:sportal_login_edit_username=zhangsan");
        step("type:sportal_login_edit_password=123456");
        List<String> texts = show(step("click:sportal_login_btn_login"));
        String ticket = PortalSession.instance(null).me().ticketstr;
        assertTrue(gatewayCalls("queryAppList").get(0).contains("\"ticket\":\"" + ticket + "\""));
        assertTrue(texts.contains("应用有更新"));
    }

    @Test
    public void yaWeiLoginGivesTheResultXmlAfterBindingTheDevice() throws Exception {
        SecurePortalExample ex = example("client=yawei", "yawei_appid=oa", "auth_username=yw_chen", "auth_password=yw2468");
        assertTrue(ex.lines.get(0).startsWith("亚微登录 成功: <?xml"));
        assertTrue(ex.lines.get(0).contains("<account>yw_chen</account>"));
        assertEquals(1, gatewayCalls("sac_bind_host").size());
        step("click:退出登录");
        assertEquals(1, gatewayCalls("sac_logout").size());
    }
}
