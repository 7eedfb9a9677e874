// Example of a host app's part for the secure-portal SDK's headless calls (not part of the app): a
// screen that logs in with the SDK when it opens and shows every message of the SDK's callback.
// Start it with the README's start command, -Dstart.activity=example.SecurePortalExample and the
// login's properties as extras (-Dstart.extra.vpn_host=..., auth_username, auth_password, auth_server,
// sdcard_pin, extra_*). The extra client picks the SDK's entry: vpn (SPVPNClient.login, default),
// v1 (SPSDKClientV1.login) or yawei (YaWeiClient.login, with extra yawei_appid). Its buttons:
// 提交 answers a second factor with the text of the field (android:edit): the phone or mailbox when the
// SDK asked for one (17, 18), else the code; 令牌 fills the field with the one-time password of the
// extra otp_key, made by the SDK's token command as the user's token app makes it; 通知面板 opens the
// SDK's notification panel; 退出登录 logs out.
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.SPVPNClient;
import com.garvira.sportal.sdk.app.SPNotificationActivity;
import com.garvira.sportal.sdk.deprecated.SPSDKClientV1;
import com.garvira.sportal.special.YaWeiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SecurePortalExample extends Activity implements SPVPNClient.OnVPNLoginCallback,
        SPSDKClientV1.OnSPortalListener, YaWeiClient.OnLoginListener {
    /** The lines shown, one per message. */
    public final List<String> lines = new ArrayList<String>();
    private LinearLayout box;
    private EditText field;
    private int last = -1;
    private Properties props = new Properties();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        field = new EditText(this);
        field.setId(android.R.id.edit);
        field.setHint("验证码");
        box.addView(field);
        for (String b : new String[] {"提交", "令牌", "通知面板", "退出登录"}) {
            Button button = new Button(this);
            button.setText(b);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act(((Button) v).getText().toString());
                }
            });
            box.addView(button);
        }
        setContentView(box);
        Bundle extras = getIntent().getExtras();
        for (String k : extras == null ? new ArrayList<String>() : extras.keySet()) {
            props.setProperty(k, String.valueOf(extras.get(k)));
        }
        String client = props.getProperty("client", "vpn");
        if (client.equals("v1")) {
            SPSDKClientV1.login(this, props, this);
        } else if (client.equals("yawei")) {
            YaWeiClient.login(this, props.getProperty("vpn_host"), Integer.parseInt(props.getProperty("vpn_port", "443")),
                    props.getProperty("yawei_appid"), props.getProperty("auth_username"), props.getProperty("auth_password"),
                    props.getProperty("yawei_extinfo", ""), this);
        } else {
            SPVPNClient.login(this, props, this);
        }
    }

    private void act(String button) {
        String client = props.getProperty("client", "vpn");
        if (button.equals("提交")) {
            Properties p = new Properties();
            p.setProperty(SPVPNClient.PARAM_AUTH_USERNAME, props.getProperty("auth_username", ""));
            p.setProperty(last == 17 || last == 18 ? SPVPNClient.PARAM_VCODE_TARGET : SPVPNClient.PARAM_VERIFY_CODE,
                    field.getText().toString());
            last = -1;
            SPVPNClient.login(this, p, this);
        } else if (button.equals("令牌")) {
            byte[] rsp = new byte[256];
            SPLibBridge.exeCmd("token_generate_totp", "{\"key\":\"" + props.getProperty("otp_key", "") + "\"}", rsp);
            field.setText(SPJSONUtil.parseObject(new String(rsp).trim()).optString("token_totp"));
        } else if (button.equals("通知面板")) {
            startActivity(new Intent(this, SPNotificationActivity.class));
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

    /** SPVPNClient's callback: the message, and after a login the user's services and tunnel. */
    @Override
    public void onVPNLoginMessage(int msgid, String msgtext) {
        last = msgid;
        show("消息 " + msgid + (msgtext.isEmpty() ? "" : ": " + msgtext));
        if (msgid == SPVPNClient.MSGID_LOGIN_SUCC) {
            for (SPServiceInfo svc : SPVPNClient.getServiceList()) {
                show("服务 " + svc.id + " " + svc.name + " " + svc.hostname + (svc.access == SPServiceInfo.ACCESS_NC ? " (隧道)" : " (代理)"));
            }
            show("需要隧道: " + SPVPNClient.needsNCVpnTunnel() + "，隧道状态: " + SPVPNClient.getTunnelStatus().status);
        }
    }

    @Override
    public void onSPortalMessage(int msgid, String msgtext) {
        onVPNLoginMessage(msgid, msgtext);
    }

    @Override
    public void onLoginResult(boolean successed, String resultData) {
        show("亚微登录 " + (successed ? "成功" : "失败") + (resultData.isEmpty() ? "" : ": " + resultData));
    }

    private void show(String line) {
        lines.add(line);
        TextView t = new TextView(this);
        t.setText(line);
        box.addView(t);
    }
}
