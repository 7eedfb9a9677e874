/*
 * Holds one bound SecID account record: the server, app metadata, binding rules and saved
 * credentials. It also converts lists of records to and from a JSON array used as a backup.
 * buildBackup writes each record with toJSON, and parseBackup reads the same keys back. The
 * numeric fields stored as strings are turned back into ints.
 */
package com.garvira.sportal.secid;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPSecIDBindInfo {
    public String svr_host;
    public int svr_port;
    public String uid;
    public String appid;
    public String app_name;
    public String icon_name;
    public int type;
    public String auth_hint;
    public String bind_hint;
    public int bind_uname;
    public int bind_passw;
    public String bind_policy;
    public String bind_data;

    // 备份的数据
    public String account_name = "";
    public String account_pass = "";
    public String save_time = "";

    // 解析备份信息
    public static List<SPSecIDBindInfo> parseBackup(String str) {
        List<SPSecIDBindInfo> binds = new ArrayList<>();
        // The loop assumes parseArray returns an array. Each element must be a JSON object,
        // because optJSONObject returns null for anything else and the reads below would then
        // fail.
        JSONArray bindList = SPJSONUtil.parseArray(str);
        for (int i = 0; i < bindList.length(); i++) {
            JSONObject json = bindList.optJSONObject(i);
            SPSecIDBindInfo bind = new SPSecIDBindInfo();
            bind.svr_host = json.optString("svr_host");
            // svr_port is read with a default of 443 and limits of 1 and 0xFFFF (65535), passed to
            // SPJSONUtil.optInt.
            bind.svr_port = SPJSONUtil.optInt(json, "svr_port", 443, 1, 0xFFFF);
            bind.uid = json.optString("uid");
            bind.appid = json.optString("appid");
            bind.app_name = json.optString("app_name");
            bind.icon_name = json.optString("icon_name");
            // type, bind_uname and bind_passw are read as text and then parseInt, matching the
            // putStr writes in toJSON.
            bind.type = SPStringUtil.parseInt(json.optString("type"));
            bind.auth_hint = json.optString("auth_hint");
            bind.bind_hint = json.optString("bind_hint");
            bind.bind_uname = SPStringUtil.parseInt(json.optString("bind_uname"));
            bind.bind_passw = SPStringUtil.parseInt(json.optString("bind_passw"));
            bind.bind_data = json.optString("bind_data");
            bind.bind_policy = json.optString("bind_policy");
            // A missing credential key gives an empty string, which is the same as the field
            // defaults.
            bind.account_name = json.optString("account_name");
            bind.account_pass = json.optString("account_pass");
            bind.save_time = json.optString("save_time");

            binds.add(bind);
        }
        return binds;
    }

    // 构造备份数据
    public static JSONArray buildBackup(List<SPSecIDBindInfo> binds) {
        JSONArray bindList = new JSONArray();
        // binds must be non-null. An empty list produces an empty array.
        for (SPSecIDBindInfo b : binds) {
            bindList.put(b.toJSON());
        }
        return bindList;
    }

    // 构造备份信息
    private JSONObject toJSON() {
        // The keys here are exactly the ones parseBackup reads, so a record survives a round trip.
        // These keys differ from SPSecIDAppInfo, for example appid here versus app_id there.
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "svr_host", svr_host);
        SPJSONUtil.putStr(json, "svr_port", svr_port);
        SPJSONUtil.put(json, "uid", uid);
        SPJSONUtil.put(json, "appid", appid);
        SPJSONUtil.put(json, "app_name", app_name);
        SPJSONUtil.put(json, "icon_name", icon_name);
        SPJSONUtil.putStr(json, "type", type);
        SPJSONUtil.put(json, "auth_hint", auth_hint);
        SPJSONUtil.put(json, "bind_hint", bind_hint);
        SPJSONUtil.putStr(json, "bind_uname", bind_uname);
        SPJSONUtil.putStr(json, "bind_passw", bind_passw);
        SPJSONUtil.put(json, "bind_policy", bind_policy);
        SPJSONUtil.put(json, "account_name", account_name);
        SPJSONUtil.put(json, "account_pass", account_pass);
        SPJSONUtil.put(json, "save_time", save_time);
        return json;
    }
}
