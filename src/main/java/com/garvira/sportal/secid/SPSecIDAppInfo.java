/*
 * Describes one SecID application. parse builds an instance from a JSON object, and toJSON writes
 * the backup form with the same keys, so a backup can be read back through parse. Numeric fields
 * are written as strings. parse reads type through SPStringUtil.parseInt and the two bind fields
 * with optInt, which also accepts numeric strings. The runtime-only fields, db_json and save_time
 * are neither parsed nor written.
 */
package com.garvira.sportal.secid;

import android.graphics.Bitmap;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPPasswordPolicy;

import java.io.Serializable;

import org.json.JSONObject;

public class SPSecIDAppInfo implements Serializable {
    private static final long serialVersionUID = 45671234L;

    public static final int SECID_APP_TYPE_AUTH = 0;             // 仅作为认证应用
    public static final int SECID_APP_TYPE_BIND = 1;             // 绑定账号的应用

    /**
     * These values apply to both bind_uname and bind_passw.
     */
    public static final int SECID_APP_BIND_NONE = 0;             // 无账户/密码
    public static final int SECID_APP_BIND_MASTER = 1;           // 账号/密码使用认证域账号/密码
    public static final int SECID_APP_BIND_CUSTOM = 2;           // 账号/密码自定义


    public String appid;                            // 应用ID(唯一标识)
    public String name;                             // 应用名称(显示给用户看)
    public String sid;                              // 应用所属厂商标识
    public String icon;                             // 图标URL
    public int type;                                // 类型(0-仅作为认证, 1-绑定账号)
    public String auth_hint;                        // 应用说明
    public String bind_hint;                        // 应用账号说明
    public int bind_uname;                          // 应用用户名(0-无, 1-使用主账户用户名, 2-使用应用自定义用户名)
    public int bind_passw;                          // 应用密码(0-无, 1-使用主账户密码, 2-使用应用自定义密码)
    public SPPasswordPolicy bind_passw_policy = new SPPasswordPolicy(); // 自定义账号密码的密码策略
    public String db_json;                          // 应用信息DB
    public String save_time;                        // 应用信息保存的时间

    // 运行时其他数据(运行时使用, 不用于持久化保存)
    public Bitmap app_bitmap = null;                // SecID应用图标位图
    public String account_name = "";                // SecID应用用户自定义的账户名
    public String account_pass = "";                // SecID应用用户自定义的账号密码
    public boolean icon_need_update = true;         // SecID应用图标更新标记


    // 解析应用信息
    public static SPSecIDAppInfo parse(JSONObject json) {
        SPSecIDAppInfo app = new SPSecIDAppInfo();
        // optString returns an empty string for a missing key, so absent text fields become empty
        // rather than null.
        app.appid = json.optString("app_id");
        app.name = json.optString("name");
        app.sid = json.optString("sid");
        app.icon = json.optString("icon");
        // type is read as text and parsed, so the string "1" written by toJSON becomes
        // SECID_APP_TYPE_BIND.
        app.type = SPStringUtil.parseInt(json.optString("type"));
        app.auth_hint = json.optString("auth_hint");
        app.bind_hint = json.optString("bind_hint");
        app.bind_uname = json.optInt("bind_uname");
        app.bind_passw = json.optInt("bind_passw");
        // A missing bind_passw_policy key makes optJSONObject return null, and that null is passed
        // to fromBrokerRsp, replacing the default policy set by the field initializer.
        app.bind_passw_policy = SPPasswordPolicy.fromBrokerRsp(json.optJSONObject("bind_passw_policy"));
        return app;
    }

    // 构造备份信息
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "app_id", appid);
        SPJSONUtil.put(json, "name", name);
        SPJSONUtil.put(json, "sid", sid);
        SPJSONUtil.put(json, "icon", icon);
        // type, bind_uname and bind_passw are all written as strings, for example 2 becomes "2",
        // matching how parse reads them back.
        SPJSONUtil.put(json, "type", String.valueOf(type));
        SPJSONUtil.put(json, "auth_hint", auth_hint);
        SPJSONUtil.put(json, "bind_hint", bind_hint);
        SPJSONUtil.put(json, "bind_uname", String.valueOf(bind_uname));
        SPJSONUtil.put(json, "bind_passw", String.valueOf(bind_passw));
        // bind_passw_policy must be non-null here, because toJSON is called on it directly.
        SPJSONUtil.put(json, "bind_passw_policy", bind_passw_policy.toJSON());
        return json;
    }

}
