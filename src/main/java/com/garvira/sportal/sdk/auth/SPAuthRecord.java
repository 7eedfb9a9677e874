/*
 * Holds one saved VPN login profile and moves it between a portal config and an encrypted
 * preferences entry. fromConfig fills it from an SPortalConf. store turns every field into JSON,
 * encrypts the text with SPTripleDes and saves it under auth_data in the private sportal
 * preferences. load reverses that path, so the two must keep the same JSON key names.
 */
package com.garvira.sportal.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPTripleDes;
import com.garvira.sportal.entry.SPortalConf;

import org.json.JSONObject;

public class SPAuthRecord {
    public String vpn_host              = "";
    public int    vpn_port              = 443;
    public String auth_server           = "";
    public boolean auto_login           = false;
    public int qrcode_flag              = 0;
    public String username              = "";
    public String password              = "";
    public String second_authname       = "";
    public String second_uname          = "";

    public SPAuthRecord() {
    }

    /**
     * Copies the connection and credential fields and resets qrcode_flag to 0. second_authname and
     * second_uname keep their current values. Returns this so calls can be chained, e.g. new
     * SPAuthRecord().fromConfig(conf).store(ctx).
     */
    public SPAuthRecord fromConfig(SPortalConf portal_conf) {
        vpn_host        = portal_conf.vpn_host;
        vpn_port        = portal_conf.vpn_port;
        auto_login      = portal_conf.auth_autologin;
        auth_server     = portal_conf.auth_server;
        username        = portal_conf.auth_username;
        password        = portal_conf.auth_password;
        qrcode_flag     = 0;
        return this;
    }

    public void store(Context context) {
        JSONObject J = new JSONObject();
        SPJSONUtil.put(J, "vpn_host", this.vpn_host);
        SPJSONUtil.put(J, "vpn_port", this.vpn_port);
        // Written as the string "1" or "0". load reads it with optInt, which turns "1" into 1 and
        // so into true.
        SPJSONUtil.put(J, "auto_login", this.auto_login ? "1" : "0");
        SPJSONUtil.put(J, "qrcode_flag", this.qrcode_flag);
        SPJSONUtil.put(J, "auth_server", this.auth_server);
        SPJSONUtil.put(J, "username", this.username);
        SPJSONUtil.put(J, "password", this.password);
        SPJSONUtil.put(J, "second_authname", this.second_authname);
        SPJSONUtil.put(J, "second_uname", this.second_uname);
        String buffer = SPTripleDes.encrypt(J.toString());

        SharedPreferences settings = context.getSharedPreferences("sportal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("auth_data", buffer);
        editor.apply();
    }

    public void load(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sportal", Context.MODE_PRIVATE);
        // With nothing saved, the buffer is "" and is passed to decrypt unchanged.
        String buffer = settings.getString("auth_data", "");

        JSONObject J = SPJSONUtil.parseObject(SPTripleDes.decrypt(buffer));
        // Missing keys fall back to "" or 0, except vpn_port, which falls back to 443 to match the
        // field default.
        vpn_host    = J.optString("vpn_host");
        vpn_port    = J.optInt("vpn_port", 443);
        auth_server = J.optString("auth_server");
        username    = J.optString("username");
        password    = J.optString("password");
        auto_login  = J.optInt("auto_login") == 1;
        qrcode_flag = J.optInt("qrcode_flag");
        second_uname = J.optString("second_uname");
        second_authname = J.optString("second_authname");
    }

}
