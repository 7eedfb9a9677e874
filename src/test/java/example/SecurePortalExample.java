// Example of a host app's part for the secure-portal SDK's headless calls and the VPN service's calls
// (not part of the app): a screen that logs in when it opens and shows every message of the SDK's
// callbacks. Start it with the README's start command, -Dstart.activity=example.SecurePortalExample and
// the login's properties as extras (-Dstart.extra.vpn_host=..., auth_username, auth_password,
// auth_server, sdcard_pin, extra_*). The extra client picks the entry: vpn (SPVPNClient.login, default),
// v1 (SPSDKClientV1.login), yawei (YaWeiClient.login, with extra yawei_appid), vsg (the VPN service:
// VSGService.authStart with the extras as its bundle when they name vsg_authtype, else
// new VSGService(ctx, vsg_gateway, vsg_port, vsg_username, vsg_password)) or vsg_shared
// (VSGService.sharedLogin with the action of extra vsg_action) or none (no login: the screen of a process
// the system restarted, showing the session that the SDK's keep-alive service restored). Its buttons:
// 提交 answers a second factor with the text of the field (android:edit): the phone or mailbox when the
// SDK asked for one (17, 18), else the code; 令牌 fills the field with the one-time password of the
// extra otp_key, made by the SDK's token command as the user's token app makes it; 通知面板 opens the
// SDK's notification panel; 退出登录 logs out; 隧道 asks the device for the VPN (VpnService.prepare)
// and starts the SDK's tunnel, whose states are shown; 手势设置 and 手势验证 set and check the gesture
// lock (the user's policy gives its expiry); 单点登录 hands the SSO robot the screen of extra
// sso_activity, its fields (extras sso.<id>) and button (sso_button), and opens the app, which leads to
// that screen; 评论 comments
// on this app in the gateway's app store with the field's text (an empty field asks for the comment);
// 加密, 解密 and 证书 take the file named in the field (passwords: extras file_password, pfx_password);
// 代理 reaches the user's first proxy service through the SDK's proxy (sconnect, CONNECT) and through a
// loopback port mapped to it (mapToLoopback), and shows its answers to a GET of the field's path;
// SecID logs in to the SecID server (the gateway) and shows the user's one-time password (also in the
// field, for 提交); 会话 shows the VPN service's session.
package example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.entry.SPAppCommentInfo;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.entry.SPMsgRsp;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.gateway.GatewayAgentAppstore;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.SPVPNClient;
import com.garvira.sportal.sdk.SPVPNTool;
import com.garvira.sportal.sdk.app.SPNotificationActivity;
import com.garvira.sportal.sdk.deprecated.SPSDKClientV1;
import com.garvira.sportal.sdk.gesture.SPGestureControl;
import com.garvira.sportal.sdk.gesture.SPGestureHolder;
import com.garvira.sportal.sdk.robot.SPSSOItem;
import com.garvira.sportal.sdk.robot.SPSSORobot;
import com.garvira.sportal.secid.SPSecID;
import com.garvira.sportal.secid.SPSecIDUID;
import com.garvira.sportal.secid.SPSecIDUserInfo;
import com.garvira.sportal.service.PortalSession;
import com.garvira.sportal.special.YaWeiClient;
import com.torbezo.vpn.logic.VSGService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class SecurePortalExample extends Activity implements SPVPNClient.OnVPNLoginCallback,
        SPSDKClientV1.OnSPortalListener, YaWeiClient.OnLoginListener, VSGService.StateListener {
    /**
     * The labels are also the commands, because act dispatches on the button text. Renaming one
     * changes its action, and 退出登录 is matched by no branch: it falls through to the logout at the
     * end.
     */
    private static final String[][] BUTTONS = {{"提交", "令牌", "通知面板", "退出登录"}, {"隧道", "手势设置", "手势验证", "单点登录"},
            {"评论", "加密", "解密", "证书"}, {"代理", "SecID", "会话"}};
    /** The lines shown, one per message. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    private LinearLayout box;
    private EditText field;
    /**
     * The latest SDK message id, -1 before any message and after 提交.
     */
    private int last = -1;
    private Properties props = new Properties();
    private final BroadcastReceiver tunnel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The IP may be absent; the state is -1 when missing.
            String ip = intent.getStringExtra(SPVPNClient.EXTRA_KEY_NC_TUNNEL_IP);
            show("隧道 " + intent.getIntExtra(SPVPNClient.EXTRA_KEY_NC_TUNNEL_STATE, -1) + (ip == null ? "" : " " + ip));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPApplication.spInitApp(getApplication());
        box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        field = new EditText(this);
        // android.R.id.edit makes the field findable by that id.
        field.setId(android.R.id.edit);
        field.setHint("验证码");
        box.addView(field);
        for (String[] row : BUTTONS) {
            LinearLayout line = new LinearLayout(this);
            for (String b : row) {
                Button button = new Button(this);
                button.setText(b);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act(((Button) v).getText().toString());
                    }
                });
                // Width 0 with weight 1 makes the buttons of a row share its width equally.
                line.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            box.addView(line);
        }
        setContentView(box);
        // getExtras is null when the intent carries no extras.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        for (String k : extras.keySet()) {
            // String.valueOf turns non-string extras into text; a null value becomes "null".
            props.setProperty(k, String.valueOf(extras.get(k)));
        }
        // Registered before any login, so no tunnel state is missed; onDestroy unregisters it.
        SPVPNClient.registVPNTunnelStateReceiver(this, tunnel);
        String client = props.getProperty("client", "vpn");
        if (client.equals("v1")) {
            SPSDKClientV1.login(this, props, this);
        } else if (client.equals("yawei")) {
            // vpn_port defaults to 443; a value that is not a number throws NumberFormatException.
            YaWeiClient.login(this, props.getProperty("vpn_host"), Integer.parseInt(props.getProperty("vpn_port", "443")),
                    props.getProperty("yawei_appid"), props.getProperty("auth_username"), props.getProperty("auth_password"),
                    props.getProperty("yawei_extinfo", ""), this);
        } else if (client.equals("vsg")) {
            // Registered before the login starts, so the first state reaches stateChanged.
            VSGService.registerListener(this);
            if (extras.containsKey(VSGService.KEY_AUTHTYPE)) {
                // The raw bundle is passed, not props, so the keys and value types stay as they
                // were given.
                VSGService.authStart(this, extras);
            } else {
                new VSGService(this, props.getProperty("vsg_gateway"), props.getProperty("vsg_port"),
                        props.getProperty("vsg_username"), props.getProperty("vsg_password"));
            }
        } else if (client.equals("vsg_shared")) {
            VSGService.registerListener(this);
            VSGService.sharedLogin(this, new VSGService.SharedLoginCallback() {
                @Override
                public void sharedLoginCallback(int retcode) {
                    show("共享登录 " + retcode);
                }
            }, props.getProperty("vsg_action"));
        } else if (client.equals("none")) {
            PortalSession session = PortalSession.instance(this);
            show("会话 " + (session.isLogin() ? session.me().username : "未登录"));
            services();
        } else {
            SPVPNClient.login(this, props, this);
        }
    }

    @Override
    protected void onDestroy() {
        SPVPNClient.unregistBroadcastReceiver(this, tunnel);
        super.onDestroy();
    }

    private void act(String button) {
        String client = props.getProperty("client", "vpn");
        final String text = field.getText().toString();
        final PortalSession session = PortalSession.instance(this);
        if (button.equals("提交")) {
            Properties p = new Properties();
            p.setProperty(SPVPNClient.PARAM_AUTH_USERNAME, props.getProperty("auth_username", ""));
            // After message 17 or 18 the field holds the phone or mailbox, otherwise the code.
            // last is reset, so the next 提交 sends a code.
            p.setProperty(last == 17 || last == 18 ? SPVPNClient.PARAM_VCODE_TARGET : SPVPNClient.PARAM_VERIFY_CODE, text);
            last = -1;
            SPVPNClient.login(this, p, this);
        } else if (button.equals("令牌")) {
            byte[] rsp = new byte[256];
            SPLibBridge.exeCmd("token_generate_totp", "{\"key\":\"" + props.getProperty("otp_key", "") + "\"}", rsp);
            // trim drops the zero bytes left in the unused part of the 256-byte buffer before the
            // JSON is parsed.
            field.setText(SPJSONUtil.parseObject(new String(rsp).trim()).optString("token_totp"));
        } else if (button.equals("通知面板")) {
            startActivity(new Intent(this, SPNotificationActivity.class));
        } else if (button.equals("隧道")) {
            // prepare returns null once the user has agreed; the result path then runs at once, as
            // if consent had just been given.
            Intent consent = VpnService.prepare(this);
            if (consent != null) {
                startActivityForResult(consent, SPVPNClient.REQUEST_CODE_VPN_TUNNEL);
            } else {
                onActivityResult(SPVPNClient.REQUEST_CODE_VPN_TUNNEL, RESULT_OK, null);
            }
        } else if (button.equals("手势设置")) {
            SPGestureControl.configGesture(this);
        } else if (button.equals("手势验证")) {
            SPGestureControl.startVerify(this, session.me().uid, session.userdata().policy.gestureExpires, true,
                    new SPGestureHolder.OnGestureListener() {
                        @Override
                        public void OnGestureClose(boolean success) {
                            show("手势 " + (success ? "通过" : "未通过"));
                        }
                    });
        } else if (button.equals("单点登录")) {
            SPSSOItem item = new SPSSOItem();
            item.activityClsName = props.getProperty("sso_activity", "");
            item.button = props.getProperty("sso_button", "");
            for (String k : props.stringPropertyNames()) {
                if (k.startsWith("sso.")) {
                    // "sso." is 4 characters long, so sso.user fills the input with id user.
                    item.inputs.put(k.substring(4), props.getProperty(k));
                }
            }
            SPSSORobot.instance().start(Collections.singletonList(item));
            // The app's launch screen is opened; the robot acts on the screen named in the item
            // once it appears.
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        } else if (button.equals("评论")) {
            // Network calls run on their own thread, away from the main thread.
            background(new Runnable() {
                @Override
                public void run() {
                    comment(session, text);
                }
            });
        } else if (button.equals("加密") || button.equals("解密")) {
            String pw = props.getProperty("file_password", "");
            // The field's path is both the source and the destination.
            show(button + " " + (button.equals("加密") ? SPVPNTool.encryptFile(text, text, pw) : SPVPNTool.decryptFile(text, text, pw)));
        } else if (button.equals("证书")) {
            String[] pems = SPVPNTool.extractPEMs(this, SPFileUtil.readFile(new File(text).getAbsolutePath()), props.getProperty("pfx_password", ""));
            // Shows the number of PEMs and the first line of the first one.
            show("证书 " + pems.length + (pems.length > 0 ? " " + pems[0].split("\n")[0] : ""));
        } else if (button.equals("代理")) {
            background(new Runnable() {
                @Override
                public void run() {
                    // An empty field asks for "/".
                    proxy(text.isEmpty() ? "/" : text);
                }
            });
        } else if (button.equals("SecID")) {
            background(new Runnable() {
                @Override
                public void run() {
                    secid();
                }
            });
        } else if (button.equals("会话")) {
            show("会话 " + VSGService.getSessionInfo());
        } else if (client.startsWith("vsg")) {
            VSGService.logout(this, null);
            show("已退出登录");
        } else if (client.equals("v1")) {
            SPSDKClientV1.logout();
            show("已退出登录");
        } else if (client.equals("yawei")) {
            YaWeiClient.logout();
            show("已退出登录");
        } else {
            SPVPNClient.logout();
            show("已退出登录");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SPVPNClient.REQUEST_CODE_VPN_TUNNEL && resultCode == RESULT_OK) {
            SPVPNClient.startVPNTunnel(this, true, 1);
        }
    }

    /** This app's entry in the gateway's app store gets the comment (an empty one asks for the user's). */
    private void comment(PortalSession session, String text) {
        String host = PortalSession.vpnHost();
        int port = PortalSession.vpnPort();
        GatewayRsp apps = GatewayAgentAppstore.queryAppList(host, port, PortalSession.vpnSNI(), session.me().ticketstr, getPackageName());
        List<SPAppInfo> list = apps.getData();
        // No entry for this package means there is nothing to comment on.
        if (list.isEmpty()) {
            show("评论 应用商店中没有本应用");
            return;
        }
        GatewayRsp rsp = GatewayAgentAppstore.comment(host, port, PortalSession.vpnSNI(), session.me().ticketstr, list.get(0).appid,
                session.me().uid, list.get(0).title, session.me().username, text, 5);
        SPAppCommentInfo c = rsp.getData();
        // errcode is shown as 8 hex digits, for example 31 as 0000001F.
        show("评论 " + (c != null ? c.username + " " + c.stars + "星 " + c.msg : rsp.errcode == 0 ? "无" : String.format("%08X", rsp.errcode)));
    }

    /** The first proxy service of the user, through the SDK's proxy and through a mapped loopback port. */
    private void proxy(String path) {
        // The first service and its first port; an empty list throws IndexOutOfBoundsException.
        SPServiceInfo svc = SPVPNClient.getServiceList().get(0);
        int port = svc.ports.get(0).from;
        try (Socket s = SPVPNClient.sconnect(svc.hostname, port, 3000)) {
            show("代理 " + get(s, svc.hostname, path));
        } catch (IOException e) {
            show("代理 " + e.getMessage());
        }
        // The mapped port is tried even when the direct connection failed.
        int local = SPVPNClient.mapToLoopback(svc.hostname, port);
        try (Socket s = new Socket("127.0.0.1", local)) {
            show("映射 " + local + " " + get(s, svc.hostname, path));
        } catch (IOException e) {
            show("映射 " + e.getMessage());
        }
    }

    /** The status line of a GET over the socket. */
    private static String get(Socket s, String host, String path) throws IOException {
        // Connection: close makes the server end the reply; only the status line is read. A null
        // means the server closed without answering.
        s.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
    }

    /** Logs in to the SecID server (the gateway) as the login's user and shows the one-time password of the user's key. */
    private void secid() {
        String host = props.getProperty("vpn_host");
        int port = Integer.parseInt(props.getProperty("vpn_port", "443"));
        Properties auth = new Properties();
        auth.setProperty("username", props.getProperty("auth_username", ""));
        auth.setProperty("password", props.getProperty("auth_password", ""));
        SPMsgRsp<SPSecIDUserInfo> login = SPSecID.loginServer(this, host, port, auth);
        // A token exists only after a successful login; otherwise an empty one goes into the
        // field.
        final String token = login.errcode == 0 ? SPSecID.totpGenerateToken(new SPSecIDUID(auth.getProperty("username"), host, port)).token : "";
        show("SecID " + (login.errcode == 0 ? login.data().secid_uname + " 口令 " + token : String.format("%08X", login.errcode)));
        // secid runs on a background thread, so the field is set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                field.setText(token);
            }
        });
    }

    private static void background(Runnable r) {
        // Each press gets its own thread, so there is no order between presses.
        new Thread(r).start();
    }

    /** SPVPNClient's callback: the message, and after a login the user's services and tunnel. */
    @Override
    public void onVPNLoginMessage(int msgid, String msgtext) {
        // Every message updates last, which 提交 reads.
        last = msgid;
        show("消息 " + msgid + (msgtext.isEmpty() ? "" : ": " + msgtext));
        if (msgid == SPVPNClient.MSGID_LOGIN_SUCC) {
            services();
        }
    }

    /** The user's services and tunnel. */
    private void services() {
        for (SPServiceInfo svc : SPVPNClient.getServiceList()) {
            show("服务 " + svc.id + " " + svc.name + " " + svc.hostname + (svc.access == SPServiceInfo.ACCESS_NC ? " (隧道)" : " (代理)"));
        }
        show("需要隧道: " + SPVPNClient.needsNCVpnTunnel() + "，隧道状态: " + SPVPNClient.getTunnelStatus().status);
    }

    @Override
    public void onSPortalMessage(int msgid, String msgtext) {
        // V1 messages share the VPN client's handler, so last and the services listing apply to
        // them as well.
        onVPNLoginMessage(msgid, msgtext);
    }

    @Override
    public void onLoginResult(boolean successed, String resultData) {
        show("亚微登录 " + (successed ? "成功" : "失败") + (resultData.isEmpty() ? "" : ": " + resultData));
    }

    /** The VPN service's states (VSGService.STATE_*, AUTH_*). */
    @Override
    public void stateChanged(int state) {
        show("VPN状态 " + state);
    }

    /**
     * The line is recorded at once and drawn later on the UI thread, so lines can be ahead of the
     * screen. lines is public and synchronized because tests read it while callbacks and threads
     * add to it.
     */
    private void show(final String line) {
        lines.add(line);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView t = new TextView(SecurePortalExample.this);
                t.setText(line);
                box.addView(t);
            }
        });
    }
}
