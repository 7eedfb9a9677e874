package com.garvira.sportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.risenstapp.StartApp;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.SPVPNClient;
import com.garvira.sportal.sdk.SPVPNTool;
import com.garvira.sportal.sdk.app.SPGestureActivity;
import com.garvira.sportal.sdk.app.SPLoginActivity;
import com.garvira.sportal.sdk.app.SPTunnelService;
import com.garvira.sportal.sdk.deprecated.SPSDKClientV1;
import com.garvira.sportal.sdk.gesture.SPGestureControl;
import com.garvira.sportal.sdk.vpn.SPNCService;
import com.garvira.sportal.service.PortalSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import example.SecurePortalExample;
import nativestandin.SecurePortal;
import nativestandin.Shared;
import standin.TunDevice;

import static org.junit.Assert.assertArrayEquals;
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
        PortalSession.bypassAddresses.clear();
        SPGestureControl.stopVerify();
    }

    @After
    public void clearSettings() throws Exception {
        // the process ends: its tunnel's thread with it
        SPNCService.setRunning(false);
        for (int i = 0; i < 100 && SPNCService.getTunState() != 0; i++) {
            Thread.sleep(50);
        }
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

    /** The example's first line that starts so, waited for up to 10 s. */
    private static String line(SecurePortalExample ex, String start) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (String l : new ArrayList<String>(ex.lines)) {
                if (l.startsWith(start)) {
                    return l;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no line " + start + " in " + ex.lines);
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

    /** The user leaves the code page and logs in as another user: the send-code button is ready again, not stuck counting down. */
    @Test
    public void userLeavesTheCodePageAndAsksTheNextUsersCode() throws Exception {
        activity = SPLoginActivity.class.getName();
        start();
        step("type:sportal_login_edit_username=lisi");
        step("type:sportal_login_edit_password=654321");
        step("click:sportal_login_btn_login");
        assertEquals(1, gatewayCalls("sac_code_send").size());
        step("click:sportal_login_img_back");
        step("type:sportal_login_edit_username=wangwu");
        step("type:sportal_login_edit_password=111111");
        step("click:sportal_login_btn_login");
        TextView send = (TextView) findViewByName("sportal_login_btn_request");
        assertTrue(send.isEnabled());
        assertEquals("发送", send.getText().toString());
        step("type:sportal_login_edit_target=wangwu@mail.example");
        step("click:sportal_login_btn_request");
        assertTrue(gatewayCalls("sac_code_send").get(1).contains("wangwu@mail.example"));
    }

    /** The old login screen opens while the gateway can't be reached; after the message the user types and logs in there. */
    @Test
    public void userLogsInOnTheV1ScreenAfterItCouldNotConnect() throws Exception {
        Properties conf = new Properties();
        conf.setProperty("vpn_host", GATEWAY);
        ReflectionHelpers.setStaticField(SPortalConf.class, "_instance", SPortalConf.parse(conf));
        activity = "com.garvira.sportal.sdk.deprecated.SPLoginActivityV1";
        assertTrue(show(start()).contains("无法连接应用"));
        step("click:确定");
        assertTrue(findViewByName("sportal_login_edit_username").isEnabled());
        assertTrue(findViewByName("sportal_login_btn_login").isEnabled());
        step("type:sportal_login_edit_username=zhangsan");
        step("type:sportal_login_edit_password=123456");
        step("click:sportal_login_btn_login");
        assertTrue(PortalSession.instance(null).isLogin());
    }

    private View findViewByName(String name) {
        Context ctx = RuntimeEnvironment.getApplication();
        return top().findViewById(ctx.getResources().getIdentifier(name, "id", ctx.getPackageName()));
    }

    @Test
    public void tunnelRenewsASessionThatEndedIdle() throws Exception {
        SecurePortalExample ex = example("auth_username=zhangsan", "auth_password=123456");
        String ticket = PortalSession.instance(null).me().ticketstr;
        System.setProperty("sp.gateway.idle", "5");
        step("away:6");
        step("click:隧道");
        step("allow");
        step("away:4");
        assertTrue(ex.lines.contains("隧道 2 10.30.0.101"));
        List<String> renew = gatewayCalls("login");
        assertTrue(renew.get(0).contains("\"Renew\":1") && renew.get(0).contains(ticket));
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
        // the process is killed; the system starts a new one: the app's Application, then the sticky service (no intent)
        freshProcess();
        ReflectionHelpers.setStaticField(SPApplication.class, "appContext", null);
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildService(SPTunnelService.class, null).create().startCommand(0, 1);
        assertEquals(ticket, PortalSession.instance(null).me().ticketstr);
        // the host's screen opens without a login; the tunnel comes up under the restored session
        extras.put("client", "none");
        open(extras(new Intent().setClassName(RuntimeEnvironment.getApplication(), activity)), -1);
        settle();
        SecurePortalExample ex = (SecurePortalExample) top();
        assertEquals("会话 zhangsan", ex.lines.get(0));
        step("click:隧道");
        step("allow");
        assertEquals("隧道 2 10.30.0.101", line(ex, "隧道 2"));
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

    private static final String PATTERN = "drag:sportal_guesture_container/0=0.17 0.17,0.5 0.17,0.83 0.17,0.83 0.5";

    @Test
    public void ncTunnelComesUpWithTheGatewaysAddressAndCarriesPacketsOfTheUsersNetworks() throws Exception {
        SecurePortalExample ex = example("auth_username=zhangsan", "auth_password=123456");
        step("click:隧道");
        step("allow");
        assertEquals("隧道 2 10.30.0.101", line(ex, "隧道 2"));
        assertTrue(SPVPNClient.getTunnelStatus().routes.toString().contains("10.20.0.0/255.255.0.0"));
        // the device sends pings into the tunnel, one at a time: one to the user's network is answered, another dropped
        File tun = TunDevice.tun("10.30.0.101");
        byte[] other = ping("10.99.0.1");
        byte[] granted = ping("10.20.1.8");
        Files.write(tun.toPath(), other, StandardOpenOption.APPEND);
        for (int i = 0; i < 100 && !server.calls.contains("GATEWAY packet " + other.length + " dropped"); i++) {
            Thread.sleep(50);
        }
        Files.write(tun.toPath(), granted, StandardOpenOption.APPEND);
        for (int i = 0; i < 100 && tun.length() < 3 * other.length; i++) {
            Thread.sleep(50);
        }
        byte[] reply = Arrays.copyOfRange(Files.readAllBytes(tun.toPath()), 2 * other.length, 3 * other.length);
        assertEquals(0, reply[20]); // echo reply
        assertArrayEquals(Arrays.copyOfRange(granted, 16, 20), Arrays.copyOfRange(reply, 12, 16));
        step("click:退出登录");
        assertEquals("隧道 0", line(ex, "隧道 0"));
    }

    /** An ICMP echo request from the tunnel's address to the address given. */
    private static byte[] ping(String to) throws Exception {
        ByteBuffer p = ByteBuffer.allocate(32).put(new byte[] {0x45, 0, 0, 32, 0, 1, 0, 0, 64, 1, 0, 0})
                .put(InetAddress.getByName("10.30.0.101").getAddress()).put(InetAddress.getByName(to).getAddress());
        return p.put(new byte[] {8, 0, 0, 0, 0, 1, 0, 1}).put("ping".getBytes("UTF-8")).array();
    }

    @Test
    public void proxyReachesGrantedServicesAndBypassAddressesOnly() throws Exception {
        int standIn = Integer.getInteger("stub.port", 18080);
        SPVPNClient.addBypassAddress("127.0.0.1", standIn, standIn);
        SecurePortalExample ex = example("auth_username=zhangsan", "auth_password=123456");
        step("type:android:edit=/rsmas2/vd/vdroot?appid=rsapp");
        step("click:代理");
        assertEquals("代理 HTTP/1.1 200 OK", line(ex, "代理"));
        assertTrue(line(ex, "映射").endsWith("HTTP/1.1 200 OK"));
        assertEquals(2, server.calls.stream().filter(c -> c.contains("/rsmas2/vd/vdroot?appid=rsapp")).count());
        HttpURLConnection http = (HttpURLConnection) new URL("http://oa.intranet.example/rsmas2/vd/vdroot?appid=rsapp")
                .openConnection(SPVPNClient.getHttpProxy());
        assertEquals(200, (int) offMain(http::getResponseCode));
        offMain(() -> SPVPNClient.sconnect("127.0.0.1", standIn, 3000)).close();
        try {
            offMain(() -> SPVPNClient.sconnect("www.other.example", 80, 3000));
            throw new AssertionError("an address of no service was reached");
        } catch (ExecutionException e) {
            assertEquals("Connect failed", e.getCause().getMessage());
        }
        // web views: the process's proxy setting becomes the SDK's proxy
        SPVPNClient.setWebViewProxy(new WebView(ex));
        try {
            assertEquals(String.valueOf(SPVPNClient.getProxyPort()), System.getProperty("http.proxyPort"));
            HttpURLConnection web = (HttpURLConnection) new URL("http://oa.intranet.example/rsmas2/vd/vdroot?appid=rsapp").openConnection();
            assertEquals(200, (int) offMain(web::getResponseCode));
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(standIn));
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void gestureLockIsSetCheckedAndAskedAgainAfterTheAppWasAway() throws Exception {
        System.setProperty("start.fingerprint", "true");
        try {
            SecurePortalExample ex = example("auth_username=zhangsan", "auth_password=123456");
            step("click:手势设置");
            step(PATTERN);
            assertTrue(step(PATTERN) == ex);
            step("click:手势验证");
            step("drag:sportal_guesture_container/0=0.17 0.17,0.17 0.5,0.17 0.83,0.5 0.83");
            assertEquals("手势验证失败", ShadowToast.getTextOfLatestToast());
            step(PATTERN);
            assertEquals("手势 通过", line(ex, "手势"));
            // back after longer than the policy's 3 s: locked again; the enrolled finger opens it
            assertTrue(show(step("away:4")).contains("请绘制手势或指纹解锁"));
            ((ShadowFingerprintManager) Shadow.extract(ex.getSystemService(FingerprintManager.class))).authenticationSucceeds();
            step("wait:1");
            assertEquals(2, ex.lines.stream().filter("手势 通过"::equals).count());
        } finally {
            System.clearProperty("start.fingerprint");
        }
    }

    @Test
    public void ssoRobotFillsAndSubmitsTheAppsLoginScreen() throws Exception {
        example("auth_username=zhangsan", "auth_password=123456", "sso_activity=" + LoginActivity.class.getName(),
                "sso.edtUserName=zhangsan", "sso.edtPassword=123456", "sso_button=btnLogin");
        assertTrue(step("click:单点登录") instanceof HomePageActivity);
        assertTrue(server.requests.contains("/rsmas2/mdm/login"));
    }

    @Test
    public void appCommentIsKeptByTheGateway() throws Exception {
        SecurePortalExample ex = example("auth_username=zhangsan", "auth_password=123456");
        step("click:评论");
        assertEquals("评论 无", line(ex, "评论"));
        step("type:android:edit=很好用");
        step("click:评论");
        step("type:android:edit=");
        step("click:评论");
        assertEquals(Arrays.asList("评论 无", "评论 zhangsan 5星 很好用", "评论 zhangsan 5星 很好用"),
                ex.lines.stream().filter(l -> l.startsWith("评论")).collect(Collectors.toList()));
    }

    @Test
    public void notificationAfterTheLoginScreenOpensThePanelThatSwitchesTheTunnel() throws Exception {
        activity = SPLoginActivity.class.getName();
        start();
        step("type:sportal_login_edit_username=zhangsan");
        step("type:sportal_login_edit_password=123456");
        step("click:sportal_login_btn_login");
        step(PATTERN);
        step(PATTERN);
        step("allow");
        assertTrue(activities.stream().anyMatch(c -> c.get() instanceof IndexActivity));
        assertEquals(SPVPNClient.NC_TUNNEL_STATE_CONNECTED, SPVPNClient.getTunnelStatus().status);
        step("notification:已启用安全连接");
        RuntimeEnvironment.getApplication().getSharedPreferences("sportal", 0).edit().putString("auth_data", "x").commit();
        step("click:sportal_notify_clear");
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("sportal", 0).contains("auth_data"));
        step("click:sportal_notify_tunnel");
        assertFalse(SPLibBridge.isTunnelEnabled());
        assertEquals(SPVPNClient.NC_TUNNEL_STATE_STOPED, SPVPNClient.getTunnelStatus().status);
        step("click:sportal_notify_tunnel");
        assertTrue(SPLibBridge.isTunnelEnabled());
        for (int i = 0; i < 100 && SPVPNClient.getTunnelStatus().status != SPVPNClient.NC_TUNNEL_STATE_CONNECTED; i++) {
            Thread.sleep(50);
        }
        assertEquals(SPVPNClient.NC_TUNNEL_STATE_CONNECTED, SPVPNClient.getTunnelStatus().status);
        assertTrue(step("click:sportal_notify_gesture") instanceof SPGestureActivity);
    }

    @Test
    public void filesAndStringsEncryptWithTheirPasswordAndThePfxGivesItsPems() throws Exception {
        File file = new File("target/standin/secret.txt");
        Files.write(file.toPath(), "机密文件".getBytes("UTF-8"));
        SecurePortalExample ex = example("auth_username=zhangsan", "auth_password=123456", "file_password=pw1", "pfx_password=123456");
        step("type:android:edit=" + file.getPath());
        step("click:加密");
        assertEquals("加密 true", line(ex, "加密"));
        assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("机密"));
        assertFalse(SPVPNTool.decryptFile(file.getPath(), file.getPath(), "pw2"));
        step("click:解密");
        assertEquals("机密文件", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        String cipher = SPLibBridge.encryptString(true, "机密", "pw1", "sm4");
        assertEquals("机密", SPLibBridge.encryptString(false, cipher, "pw1", "sm4"));
        assertEquals(cipher, SPLibBridge.encryptString(false, cipher, "pw2", "sm4"));
        step("type:android:edit=target/standin/zhouba.p12");
        step("click:证书");
        assertEquals("证书 2 -----BEGIN CERTIFICATE-----", line(ex, "证书"));
        // pinned gateway fingerprints
        assertTrue(offMain(() -> SPVPNTool.putSSLFingerprint("*.gateway.example", 0, "SHA256/AA,SHA256/BB")));
        assertTrue(offMain(() -> SPVPNTool.checkSSLFingerprint("10.0.0.1", 443, GATEWAY, "SHA256/BB")));
        assertFalse(offMain(() -> SPVPNTool.checkSSLFingerprint("10.0.0.1", 443, GATEWAY, "SHA256/CC")));
        offMain(() -> {
            SPVPNTool.clearSSLFingerprint();
            return null;
        });
        assertFalse(offMain(() -> SPVPNTool.checkSSLFingerprint("10.0.0.1", 443, GATEWAY, "SHA256/BB")));
    }

    @Test
    public void secIdServerGivesTheOneTimePasswordTheGatewayTakes() throws Exception {
        SecurePortalExample ex = example("auth_username=sunqi", "auth_password=333333");
        assertEquals("消息 36", ex.lines.get(0));
        step("click:SecID");
        assertTrue(line(ex, "SecID").matches("SecID 孙七 口令 \\d{6}"));
        step("click:提交");
        assertEquals("消息 0", line(ex, "消息 0"));
        assertEquals(1, gatewayCalls("secid_login").size());
    }
}
