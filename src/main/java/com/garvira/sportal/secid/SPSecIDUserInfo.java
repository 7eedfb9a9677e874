/*
 * Holds a user's session data after sign-in: server address, tokens, one-time-password settings,
 * verification-code targets, password policy, extra key/value pairs and a list of external apps.
 * fromJSON fills the fields from one flat JSON object, collects keys starting with extra_ into
 * extras and, when a long enough encrypted OTP bundle is present, replaces the OTP fields from it
 * using a key derived from the device id. toJSON writes a smaller set back and stores OTP state
 * only inside that encrypted bundle, so the same devid must be given on both sides for OTP state
 * to survive a round trip.
 */
package com.garvira.sportal.secid;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPPasswordPolicy;
import com.garvira.sportal.jni.SPLibBridge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPSecIDUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String host;
    public int port;

    public String username;

    public String access_token;

    public String refresh_token;

    public int token_timeout = 7200;

    public String secid_uname;

    public int req_code = 0;

    public boolean gesture;

    public String otp_key = "";
    public String otp_mask = "";
    public long otp_expires = 0;
    public long otp_offset = 0;
    public long otp_step = 30;
    public long otp_digits = 6;
    public String otp_algo = "sha1";
    public String sid_pubkey = "";
    public int sid_backup = 0;

    public String vcode_phone = "";
    public String vcode_email = "";
    public int vcode_timeout = 0;

    public boolean otp_offline = false;

    public boolean pass_resetable;
    public SPPasswordPolicy pass_policy;

    public String notice_msg = "";

    public int net_type = 0;

    public SPLiteBundle extras = new SPLiteBundle();

    public List<SPSecIDExtAppInfo> apps = new ArrayList<SPSecIDExtAppInfo>();

    public String password;

    /**
     * Creates a new instance and fills it with fromJSON; devid is only used to derive the key for
     * the offline OTP bundle.
     */
    public static SPSecIDUserInfo parse(JSONObject json, String devid) {
        SPSecIDUserInfo usrinfo = new SPSecIDUserInfo();
        usrinfo.fromJSON(json, devid);

        return usrinfo;
    }

    /**
     * Each scalar field is reassigned here, so field initializers such as 7200 or 30 only hold on
     * instances never passed through this method; numeric values are read as strings and parsed
     * with SPStringUtil, except vcode_timeout, which uses optInt with 0 as default.
     */
    public void fromJSON(JSONObject json, String devid) {
        host = json.optString("svr_host");
        port = SPJSONUtil.optInt(json, "svr_port", 443, 1, 65535);
        username = json.optString("username");
        access_token = json.optString("access_token");
        refresh_token = json.optString("refresh_token");
        token_timeout = SPStringUtil.parseInt(json.optString("token_timeout"));
        secid_uname = json.optString("secid_uname");
        gesture = SPStringUtil.parseInt(json.optString("gesture")) > 0;
        req_code = SPStringUtil.parseInt(json.optString("req_code"));
        vcode_phone = json.optString("vcode_phone");
        vcode_email = json.optString("vcode_email");
        vcode_timeout = json.optInt("vcode_timeout", 0);
        otp_key = json.optString("otp_key");
        otp_mask = json.optString("otp_mask");
        otp_expires = SPStringUtil.parseInt(json.optString("otp_expires"));
        otp_offset = SPStringUtil.parseLong(json.optString("otp_offset"));
        otp_step = SPStringUtil.parseLong(json.optString("otp_step"));
        otp_digits = SPStringUtil.parseInt(json.optString("otp_digits"));
        otp_algo = json.optString("otp_algo");
        otp_offline = SPStringUtil.parseInt(json.optString("otp_offline")) != 0;
        sid_pubkey = json.optString("secid_pubkey");
        sid_backup = SPStringUtil.parseInt(json.optString("secid_backup"));
        net_type = SPStringUtil.parseInt(json.optString("net_type"));

        // Extras and apps are cleared first so a reused instance keeps no entries from an earlier
        // response; each key beginning with extra_ is stored with its prefix, which lets toJSON
        // write it back under the same name.
        extras.clear();
        Iterator<String> key = json.keys();
        while (key.hasNext()) {
            String name = key.next();
            if (name.startsWith("extra_")) {
                extras.put(name, json.optString(name));
            }
        }

        apps.clear();
        // getJSONArray throws when app_list is missing or not an array, and getJSONObject throws
        // on a non-object element; either ends the loop in the empty catch, keeping apps already
        // read, while elements for which SPSecIDExtAppInfo.fromJSON returns null are skipped.
        try {
            JSONArray applist = json.getJSONArray("app_list");
            for (int i = 0; i < applist.length(); ++i) {
                SPSecIDExtAppInfo app = SPSecIDExtAppInfo.fromJSON(applist.getJSONObject(i));
                if (app != null) {
                    apps.add(app);
                }
            }
        } catch (Exception e) {
        }

        pass_resetable = SPStringUtil.parseInt(json.optString("password_resetable")) > 0;
        pass_policy = SPPasswordPolicy.fromBrokerRsp(json.optJSONObject("password_policy"));

        notice_msg = json.optString("notice_msg");

        // The bundle is only used when longer than 32 characters; it then overrides gesture and
        // the plain OTP fields read above and forces otp_offline to true.
        String offline = json.optString("__otp_offline__");
        if (!TextUtils.isEmpty(offline) && offline.length() > 32) {
            // The key is the MD5 of devid, cut to its first 16 characters when longer; toJSON
            // derives it the same way, so both calls must receive the same devid.
            String pass = SPStringUtil.md5(devid);
            if (pass != null && pass.length() > 16) {
                pass = pass.substring(0, 16);
            }

            // Passes false where toJSON passes true, with the same key and sm4, then parses the
            // resulting text as a JSON object.
            JSONObject otp = SPJSONUtil.parseObject(SPLibBridge.encryptString(false, offline, pass, "sm4"));
            gesture = SPStringUtil.parseInt(otp.optString("gesture")) > 0;
            otp_key = otp.optString("otp_key");
            otp_mask = otp.optString("otp_mask");
            otp_expires = SPStringUtil.parseInt(otp.optString("otp_expires"));
            otp_offset = SPStringUtil.parseLong(otp.optString("otp_offset"));
            otp_step = SPStringUtil.parseLong(otp.optString("otp_step"));
            otp_digits = SPStringUtil.parseInt(otp.optString("otp_digits"));
            otp_algo = otp.optString("otp_algo");
            otp_offline = true;
        }
    }

    /**
     * Writes identity, tokens, secid_uname (empty string when null), every extra and the app list;
     * token_timeout, req_code, the verification-code, password and notice fields are not written,
     * and OTP state appears only in the encrypted bundle.
     */
    public JSONObject toJSON(String devid) {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "svr_host", host);
        SPJSONUtil.put(json, "svr_port", String.valueOf(port));
        SPJSONUtil.put(json, "username", username);
        SPJSONUtil.put(json, "access_token", access_token);
        SPJSONUtil.put(json, "refresh_token", refresh_token);
        SPJSONUtil.put(json, "secid_uname", secid_uname != null ? secid_uname : "");

        // A failure while copying extras or building app_list is swallowed, so the object can be
        // returned with those entries missing or partly filled.
        try {
            for (String key : extras.keySet()) {
                SPJSONUtil.put(json, key, extras.getStr(key));
            }
        } catch (Exception e) {
        }

        try {
            JSONArray applist = new JSONArray();
            for (SPSecIDExtAppInfo app : apps) {
                applist.put(app.toJSON());
            }
            json.put("app_list", applist);
        } catch (Exception e) {
        }

        // With otp_offline set, gesture and the OTP settings are written as strings into this
        // bundle and encrypted with the devid-derived key; with it clear none of them are written,
        // so fromJSON finds them absent.
        if (otp_offline) {
            JSONObject otp = new JSONObject();
            SPJSONUtil.put(otp, "gesture", gesture ? "1" : "0");
            SPJSONUtil.put(otp, "otp_key", otp_key);
            SPJSONUtil.put(otp, "otp_mask", otp_mask);
            SPJSONUtil.put(otp, "otp_expires", String.valueOf(otp_expires));
            SPJSONUtil.put(otp, "otp_offset", String.valueOf(otp_offset));
            SPJSONUtil.put(otp, "otp_step", String.valueOf(otp_step));
            SPJSONUtil.put(otp, "otp_digits", String.valueOf(otp_digits));
            SPJSONUtil.put(otp, "otp_algo", otp_algo);
            SPJSONUtil.put(otp, "otp_offline", "1");

            String pass = SPStringUtil.md5(devid);
            if (pass != null && pass.length() > 16) {
                pass = pass.substring(0, 16);
            }

            SPJSONUtil.put(json, "__otp_offline__", SPLibBridge.encryptString(true, otp.toString(), pass, "sm4"));
        }

        return json;
    }
}
