/*
 * Logs a user in against a gateway host and port, keeps per-user sessions in SPSecIDSessionBox
 * (load, get, setActive, store, remove), and sends requests for a session that carry its access
 * token, refresh token and device id. Most session requests check whether the reply's low 16 bits
 * equal 0x0404; if so they call the private blocking refreshToken once, which puts fresh tokens
 * and user data into session.userinfo, and then resend. TOTP generation, bind-data encryption and
 * backup encryption go through SPLibBridge.exeCmd, which takes a JSON request and fills a fixed
 * byte buffer that is then parsed as JSON. The device id is looked up once and kept in a static
 * field.
 */
package com.garvira.sportal.secid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garvira.comm.SPLog;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPMsgRsp;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class SPSecID {
    public static SPLog mLog = SPLog.getLogp("[ID]");

    /**
     * Device id filled in by devid(); getUserdata reads it directly, so devid must have run before
     * that.
     */
    private static String mDevID = null;

    /**
     * Returns the cached id, and only looks it up through SPDeviceUtil.getDeviceInfo(ctx) while
     * the cache is null or empty, so an empty lookup is repeated on the next call.
     */
    static String devid(Context ctx) {
        if(TextUtils.isEmpty(mDevID)) {
            mDevID = SPDeviceUtil.getDeviceInfo(ctx).get("devid");
        }

        return mDevID;
    }

    public final static String SECID_KEY_AUTH_CODE = "secid_auth_code";

    public final static int SECID_LOGIN_CODE_SMS               = 0x0f11_0003;
    public final static int SECID_LOGIN_CODE_MAIL              = 0x0f11_0004;
    public final static int SECID_LOGIN_PASS_RESET             = 0x0f11_0005;

    /**
     * Returned by the session methods here when no session, or no online session, matches the uid;
     * its low 16 bits are 0x0404, the same pattern the retry checks test.
     */
    public final static int SECID_INVALID_USER                 = 0x0200_0404;
    public final static int SECID_AUTH_FAILED                  = 0x0f11_0008;
    public final static int SECID_INVALID_QRCODE               = 0x1100_0400;
    /**
     * Set by secidAuthenQRCode when SPSecIDQRCode.recognize returns null.
     */
    public final static int SECID_UNRECOGOIZE_QRCODE           = 0x1100_0416;


    /**
     * Receives the result of the asynchronous refreshToken, at most once per call: immediately
     * when there is no online session, otherwise from the last gateway reply that arrives.
     */
    public interface SecIDUserinfoCallback {
        void onMsgRspSecIDUserinfo(SPMsgRsp<SPSecIDUserInfo> rsp);
    }

    /**
     * Handle returned by the asynchronous refreshToken; only this class can create one.
     */
    public static class SecIDRequest {
        private GatewayBroker broker = null;
        private SecIDRequest() {
        }

        /**
         * Does nothing when no request was started, as on the offline path. Because broker is
         * replaced when the second stage starts, abort cancels whichever stage is in flight.
         */
        public void abort() {
            if(broker != null) {
                broker.abort();
            }
        }
    }

    /**
     * refresh SecID user info from server for online session
     * @param cb // return the refreshed cached userinfo
     */
    public static SecIDRequest refreshToken(final Context ctx, final SPSecIDUID uid, final SecIDUserinfoCallback cb) {
        // The first username seen becomes SPSecIDSessionBox.mSingleUsername; later calls never
        // overwrite it.
        if(uid != null && !TextUtils.isEmpty(uid.username) && TextUtils.isEmpty(SPSecIDSessionBox.mSingleUsername)) {
            SPSecIDSessionBox.mSingleUsername = uid.username;
        }
        // Loads the persisted sessions before the lookup, so a session stored by an earlier run
        // can be found.
        SPSecIDSessionBox.instance().load(ctx, devid(ctx));

        final SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<>();
        final SecIDRequest request = new SecIDRequest();

        final SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);
        // Only an online session is refreshed; otherwise cb gets SECID_INVALID_USER and an empty
        // SPSecIDUserInfo before this method returns.
        if(session != null && session.isOnline()) {

            GatewayReq msgreq = new GatewayReq(0);
            msgreq.msgid = "secid_refresh_token";
            msgreq.data.put("access_token", session.userinfo.access_token);
            msgreq.data.put("refresh_token", session.userinfo.refresh_token);
            msgreq.data.put("dev_id", devid(ctx));

            request.broker = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port, session.userinfo.host, new GatewayBroker.BrokerCallback() {
                @Override
                public void onGatewayBrokerRsp(GatewayRsp msgrsp) {
                    rsp.errcode = msgrsp.errcode;
                    if(msgrsp.errcode == 0) {
                        // The tokens from the first reply are kept in final locals so the nested
                        // callback can write them into the new user info.
                        final String refresh_token = msgrsp.json.optString("refresh_token");
                        final String access_token = msgrsp.json.optString("access_token");

                        GatewayReq msgreq = new GatewayReq(0);
                        msgreq.msgid = "secid_get_userdata";
                        msgreq.data.put("access_token", access_token);
                        msgreq.data.put("dev_id", devid(ctx));
                        // request.broker is reassigned here, so a later abort() targets this
                        // second call.
                        request.broker = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port, session.userinfo.host, new GatewayBroker.BrokerCallback() {
                            @Override
                            public void onGatewayBrokerRsp(GatewayRsp msgrsp) {
                                rsp.errcode = msgrsp.errcode;
                                if(msgrsp.errcode == 0) {
                                    // The parsed user info inherits host, port and username from
                                    // the old session and takes the new tokens; it then replaces
                                    // session.userinfo, and the session is marked active and
                                    // persisted.
                                    SPSecIDUserInfo userinfo = SPSecIDUserInfo.parse(msgrsp.json, devid(ctx));
                                    userinfo.host = session.userinfo.host;
                                    userinfo.port = session.userinfo.port;
                                    userinfo.username = session.userinfo.username;
                                    userinfo.refresh_token = refresh_token;
                                    userinfo.access_token = access_token;
                                    session.userinfo = userinfo;
                                    SPSecIDSessionBox.instance().setActive(uid);
                                    SPSecIDSessionBox.instance().store(ctx, devid(ctx));

                                    rsp.setData(userinfo);
                                }

                                // On success data is the new user info; on a second-stage failure
                                // errcode holds that failure and data is the unchanged session
                                // user info.
                                if(cb != null) {
                                    rsp.setData(session.userinfo);
                                    cb.onMsgRspSecIDUserinfo(rsp);
                                }

                            }
                        });


                    }
                    else {
                        // A first-stage failure returns the cached user info unchanged, with the
                        // gateway's error code.
                        if (cb != null) {
                            rsp.setData(session.userinfo);
                            cb.onMsgRspSecIDUserinfo(rsp);
                        }
                    }
                }
            });
        }
        else {
            if(cb != null) {
                rsp.errcode = SECID_INVALID_USER;
                rsp.setData(new SPSecIDUserInfo());
                cb.onMsgRspSecIDUserinfo(rsp);
            }
        }

        return request;
    }



    /**
     * synchronous token refresh, used to retry requests rejected with a token error
     * internal use only
     */
    private static SPMsgRsp<SPSecIDUserInfo> refreshToken(final Context ctx, final SPSecIDUID uid) {
        if(uid != null && !TextUtils.isEmpty(uid.username) && TextUtils.isEmpty(SPSecIDSessionBox.mSingleUsername)) {
            SPSecIDSessionBox.mSingleUsername = uid.username;
        }
        SPSecIDSessionBox.instance().load(ctx, devid(ctx));

        SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<>();

        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);
        if(session != null && session.isOnline()) {

            GatewayReq msgreq = new GatewayReq(0);
            msgreq.msgid = "secid_refresh_token";
            msgreq.data.put("access_token", session.userinfo.access_token);
            msgreq.data.put("refresh_token", session.userinfo.refresh_token);
            msgreq.data.put("dev_id", devid(ctx));

            // This overload of GatewayBroker.request blocks and returns the reply directly instead
            // of using a callback.
            GatewayRsp msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
            rsp.errcode = msgrsp.errcode;
            if(msgrsp.errcode == 0) {
                String access_token = msgrsp.json.optString("access_token");
                String refresh_token = msgrsp.json.optString("refresh_token");

                // The user data is fetched with the new access token; that token and the refresh
                // token from this reply are copied onto the result because getUserdata sets only
                // host and port.
                SPMsgRsp<SPSecIDUserInfo> user = getUserdata(session.userinfo.host, session.userinfo.port, access_token);

                rsp.errcode = user.errcode;
                if(user.errcode == 0) {
                    user.data().host = session.userinfo.host;
                    user.data().port = session.userinfo.port;
                    user.data().username = session.userinfo.username;
                    user.data().access_token = access_token;
                    user.data().refresh_token = refresh_token;
                    // Replacing session.userinfo is what the callers' retry code reads back when
                    // it resends with the new tokens.
                    session.userinfo = user.data();

                    SPSecIDSessionBox.instance().setActive(uid);
                    SPSecIDSessionBox.instance().store(ctx, devid(ctx));
                }
            }

            rsp.setData(session.userinfo);
        }
        else {
            rsp.errcode = SECID_INVALID_USER;
            rsp.setData(new SPSecIDUserInfo());
        }

        return rsp;
    }

    /**
     * Fetches and parses the user record for an access token; on failure only errcode is set and
     * data stays unset.
     */
    private static SPMsgRsp<SPSecIDUserInfo> getUserdata(String host, int port, String access_token) {
        SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<>();

        GatewayReq msgreq = new GatewayReq(0);
        msgreq.msgid = "secid_get_userdata";
        msgreq.data.put("access_token", access_token);
        // devid(null) skips the lookup only when the id is already cached, which holds when called
        // from refreshToken because that calls devid(ctx) first.
        msgreq.data.put("dev_id", devid(null));
        GatewayRsp msgrsp = GatewayBroker.request(msgreq, host, port);

        rsp.errcode = msgrsp.errcode;
        if(msgrsp.errcode == 0) {
            SPSecIDUserInfo userinfo = SPSecIDUserInfo.parse(msgrsp.json, mDevID);
            userinfo.host = host;
            userinfo.port = port;
            rsp.setData(userinfo);
        }
        
        return rsp;
    }

    /**
     * @param authdata properties such as username, password, req_code, access_token, check codes and extra_* entries
     */
    public static SPMsgRsp<SPSecIDUserInfo> loginServer(Context ctx, String host, int port, Properties authdata) {
        // Precondition: must run off the main thread; on the main thread it throws
        // RuntimeException before any request is made.
        if(SPSystemUtil.isRunInMainThread()) {
            throw new RuntimeException("Cann't be invoked in main thread");
        }

        SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<>();

        GatewayReq msgreq = new GatewayReq(0);
        msgreq.msgid = "secid_login";
        SPSecIDUID uid = new SPSecIDUID(authdata.getProperty("username", ""), host, port);
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,false);
        msgreq.data.put("username", authdata.getProperty("username", ""));
        msgreq.data.put("password", authdata.getProperty("password", ""));
        // req_code defaults to "1" when the caller does not give one.
        msgreq.data.put("req_code", authdata.getProperty("req_code", "1"));
        msgreq.data.put("dev_id", devid(ctx));
        // Access token chosen in order: the authdata property, then session.cachedAccessToken from
        // an earlier login reply, then "".
        String access_token = authdata.getProperty("access_token", "");
        if(TextUtils.isEmpty(access_token)) {
            if(TextUtils.isEmpty(session.cachedAccessToken)) {
                access_token = "";
            }
            else {
                access_token = session.cachedAccessToken;
            }
        }
        msgreq.data.put("access_token", access_token);
        msgreq.data.put("check_code_sms", authdata.getProperty("check_code_sms", ""));
        msgreq.data.put("check_code_mail", authdata.getProperty("check_code_mail", ""));
        Map<String, String> devInfo = SPDeviceUtil.getDeviceInfo(ctx);
        msgreq.data.put("dev_id", devInfo.get("devid"));
        msgreq.data.put("dev_os", devInfo.get("os"));
        msgreq.data.put("dev_os_version", devInfo.get("os_version"));
        msgreq.data.put("dev_model", devInfo.get("model"));
        // virus comes from the caller with default "0"; rooted is computed here as "1" or "0".
        msgreq.data.put("virus", authdata.getProperty("virus", "0"));
        msgreq.data.put("rooted", SPDeviceUtil.isRooted() ? "1" : "0");

        // Every authdata key starting with "extra_" is forwarded under the same name, e.g.
        // extra_tag=abc becomes data entry extra_tag with value abc; no fixed key here starts with
        // that prefix.
        Iterator<Object> it = authdata.keySet().iterator();
        while(it.hasNext()) {
            String name = it.next().toString();
            if(name.startsWith("extra_")) {
                msgreq.data.put(name, authdata.getProperty(name));
            }
        }

        GatewayRsp msgrsp = GatewayBroker.request(msgreq, host, port);

        rsp.errcode = msgrsp.errcode;
        // A success code with no JSON body is returned with errcode 0 and no data.
        if(msgrsp.errcode == 0 && msgrsp.json != null) {
            SPSecIDUserInfo userinfo = SPSecIDUserInfo.parse(msgrsp.json, devid(ctx));
            userinfo.host = host;
            userinfo.port = port;

            // If the reply has no access token the one that was sent is kept; otherwise the new
            // one is cached on the session for the next login attempt.
            if(TextUtils.isEmpty(userinfo.access_token)) {
                userinfo.access_token = access_token;
            }
            else {
                session.cachedAccessToken = userinfo.access_token;
            }

            rsp.setData(userinfo);

            // The cached user info keeps the entered username and password even when login is
            // still pending; secidResetPassword prefers it over session.userinfo.
            session.cahcedUserInfo = userinfo;
            session.cahcedUserInfo.username = authdata.getProperty("username", "");
            session.cahcedUserInfo.password = authdata.getProperty("password", "");

            // req_code 0 marks a finished login: only then is the cached info promoted to the
            // session's user info and stored.
            if(rsp.data().req_code == 0) {
                /**
                 * login success, assign user and persist the session
                 */
                session.setUserinfo(session.cahcedUserInfo);

                SPSecIDSessionBox.instance().setActive(uid);
                SPSecIDSessionBox.instance().store(ctx, devid(ctx));
            }
        }

        return rsp;
    }



    /**
     * Removes the local session before telling the server, so the local logout happens whatever
     * the request returns; the reply is ignored. No-op when no session matches.
     */
    public static void logout(Context ctx, SPSecIDUID uid) {
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);
        if(session != null) {
            SPSecIDSessionBox.instance().remove(ctx, devid(ctx), uid);
            GatewayReq msgreq = new GatewayReq(0);
            msgreq.msgid = "secid_logout";
            msgreq.data.put("access_token", session.userinfo.access_token);
            msgreq.data.put("refresh_token", session.userinfo.refresh_token);
            msgreq.data.put("dev_id", devid(ctx));

            // Sent to the uid's server host and port, using the tokens read from the session
            // before removal.
            GatewayBroker.request(msgreq, uid.svr_host, uid.svr_port);
        }
    }

    /**
     * Builds the TOTP parameters from the session user info and asks the native library for the
     * current code and its remaining time.
     */
    public static SPTOtpTokenInfo totpGenerateToken(SPSecIDUID uid) {
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);
        SPTOtpTokenInfo token = new SPTOtpTokenInfo();
        if(session == null) {
            Log.d("totpGenerateToken", "totpGenerateToken can not find session for " + uid.username + "@" + uid.svr_host + ":" + uid.svr_port);
            token.errcode = SECID_INVALID_USER;
        }
        else {
            JSONObject reqjson = new JSONObject();
            SPJSONUtil.put(reqjson, "key", session.userinfo.otp_key);
            SPJSONUtil.put(reqjson, "mask", session.userinfo.otp_mask);
            // offset, step and digits are sent as decimal strings.
            SPJSONUtil.put(reqjson, "offset", String.valueOf(session.userinfo.otp_offset));
            SPJSONUtil.put(reqjson, "step", String.valueOf(session.userinfo.otp_step));
            SPJSONUtil.put(reqjson, "digits", String.valueOf(session.userinfo.otp_digits));
            SPJSONUtil.put(reqjson, "algo", session.userinfo.otp_algo);

            // The native response must fit in 256 bytes and is decoded with the platform default
            // charset.
            byte[] rsp = new byte[256];
            token.errcode = SPLibBridge.exeCmd("token_generate_totp", reqjson.toString(), rsp);
            if(token.errcode == 0) {
                JSONObject rspjson = SPJSONUtil.parseObject(new String(rsp));
                token.token = rspjson.optString("token_totp");
                // left falls back to otp_step when the response omits it, e.g. a step of 30 gives
                // 30.
                token.left = rspjson.optInt("left", (int)session.userinfo.otp_step);
            }
        }

        return token;
    }

    /**
     * Callers pass a non-null session; the retry builds the uid from the session's own username,
     * host and port.
     */
    private static SPMsgRsp<SPSecIDAppInfo> secidGetAppInfo(Context ctx, SPSecIDSession session, String appcode) {
        SPMsgRsp<SPSecIDAppInfo> rsp = new SPMsgRsp<>();
        GatewayReq msgreq = new GatewayReq(0);
        msgreq.msgid = "secid_get_appinfo";
        msgreq.data.put("access_token", session.userinfo.access_token);
        msgreq.data.put("refresh_token", session.userinfo.refresh_token);
        msgreq.data.put("app_code", appcode);
        msgreq.data.put("dev_id", devid(ctx));

        GatewayRsp msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);

        SPSecIDUID uid = new SPSecIDUID(session.userinfo.username, session.userinfo.host, session.userinfo.port);
        // token rejected: refresh once and resend with the new tokens
        if((msgrsp.errcode & 0x0000ffff) == 0x0404) {
            SPMsgRsp<SPSecIDUserInfo> refreshed = refreshToken(ctx, uid);
            if(refreshed.errcode == 0) {
                // Resends with the tokens in session.userinfo as they stand after the refresh.
                msgreq.data.put("access_token", session.userinfo.access_token);
                msgreq.data.put("refresh_token", session.userinfo.refresh_token);
                msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
            }
        }

        rsp.errcode = msgrsp.errcode;
        if(rsp.errcode == 0) {
            rsp.setData(SPSecIDAppInfo.parse(msgrsp.json));
        }

        return rsp;
    }

    /**
     * Three outcomes: no session gives SECID_INVALID_USER, an unrecognized code gives
     * SECID_UNRECOGOIZE_QRCODE, and otherwise it returns the result of the app-info lookup for the
     * recognized code.
     */
    public static SPMsgRsp<SPSecIDAppInfo> secidAuthenQRCode(Context ctx, SPSecIDUID uid, String codeURL) {
        SPMsgRsp<SPSecIDAppInfo> rsp = new SPMsgRsp<>();

        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);
        if(session == null) {
            Log.e("SPSecID", "session is null");
            rsp.errcode = SECID_INVALID_USER;
        }
        else {
            // The code is recognized against the session's own host and port.
            SPSecIDQRCode qrcode = SPSecIDQRCode.recognize(codeURL, session.userinfo.host, session.userinfo.port);
            if(qrcode == null) {
                Log.e("SPSecID", "recognize qrcode error");
                rsp.errcode = SECID_UNRECOGOIZE_QRCODE;
            }
            else {
                SPMsgRsp<SPSecIDAppInfo> app = secidGetAppInfo(ctx, session, qrcode.code);
                rsp.errcode = app.errcode;
                if(app.errcode == 0) {
                    rsp.setData(app.data());
                }
            }
        }

        return rsp;
    }


    /**
     * Authenticates the session user to the app named by app.sid and app.appid; when binds is
     * non-null its username and password, each defaulting to "", are sent too.
     */
    public static SPMsgRsp<SPSecIDAuthResult> secidAuthenApp(Context ctx, SPSecIDUID uid, SPSecIDAppInfo app, Properties binds) {
        SPMsgRsp<SPSecIDAuthResult> rsp = new SPMsgRsp<>();
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);

        if(session == null) {
            rsp.errcode = SECID_INVALID_USER;
        }
        else {

            GatewayReq msgreq = new GatewayReq(0);
            msgreq.msgid = "secid_auth_app";
            msgreq.data.put("access_token", session.userinfo.access_token);
            msgreq.data.put("refresh_token", session.userinfo.refresh_token);
            msgreq.data.put("sid", app.sid);
            msgreq.data.put("app_id", app.appid);
            msgreq.data.put("dev_id", devid(ctx));
            if(binds != null) {
                msgreq.data.put("username", binds.getProperty("username", ""));
                msgreq.data.put("password", binds.getProperty("password", ""));
            }

            GatewayRsp msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
            // Same single retry as secidGetAppInfo; the second reply, success or not, is final.
            if((msgrsp.errcode & 0x0000ffff) == 0x0404) {
                SPMsgRsp<SPSecIDUserInfo> refreshed = refreshToken(ctx, uid);
                if(refreshed.errcode == 0) {
                    msgreq.data.put("access_token", session.userinfo.access_token);
                    msgreq.data.put("refresh_token", session.userinfo.refresh_token);
                    msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
                }
            }

            rsp.errcode = msgrsp.errcode;
            if(rsp.errcode == 0) {
                SPSecIDAuthResult result = new SPSecIDAuthResult();
                result.parse(msgrsp.json);
                rsp.setData(result);
            }
        }

        return rsp;
    }

    /**
     * Returns the encrypted bind_data, or "" when there is no session or the native call returns
     * non-zero, so the caller cannot tell those cases from an empty result.
     */
    public static String secidEncryptBindData(SPSecIDUID uid, String data) {
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);
        if(session != null) {
            // The native response must fit in 64 KiB.
            byte[] bytes = new byte[65536];
            JSONObject reqjson = new JSONObject();
            SPJSONUtil.put(reqjson, "pubkey", session.userinfo.sid_pubkey);
            SPJSONUtil.put(reqjson, "bind_data", data);

            if(SPLibBridge.exeCmd("secid_encrypt_authinfo", reqjson.toString(), bytes) == 0) {
                return SPJSONUtil.parseObject(new String(bytes)).optString("bind_data");
            }
        }

        return "";
    }

    /**
     * The outcome comes from the _errcode field of the native response, not from exeCmd's return
     * value; a missing field defaults to 0x7fffffff and counts as failure.
     */
    private static SPMsgRsp<List<SPSecIDBindInfo>> secidDecryptBackup(String password, String backupdata) {

        SPMsgRsp<List<SPSecIDBindInfo>> rsp = new SPMsgRsp<>();

        JSONObject reqjson = new JSONObject();
        SPJSONUtil.put(reqjson, "password", password);
        SPJSONUtil.put(reqjson, "backup_data", backupdata);
        byte[] rspbytes = new byte[65536];
        SPLibBridge.exeCmd("secid_decrypt_backup", reqjson.toString(), rspbytes);
        JSONObject json = SPJSONUtil.parseObject(new String(rspbytes));

        rsp.errcode = json.optInt("_errcode", 0x7fffffff);
        if(rsp.errcode == 0) {
            // On success the decrypted backup_data string is parsed into the bind list.
            rsp.setData(SPSecIDBindInfo.parseBackup(json.optString("backup_data")));
        }
        else {
            rsp.errmsg = "解密数据失败";
        }

        return rsp;
    }

    /**
     * Encrypts the bind list locally with the password and uploads the ciphertext. If encryption
     * fails no upload is made and rsp.errcode stays as constructed.
     */
    public static SPMsgRspEmpty secidPutBackup(Context ctx, SPSecIDUID uid, String password, List<SPSecIDBindInfo> binds) {
        SPMsgRspEmpty rsp = new SPMsgRspEmpty();

        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);
        if(session == null) {
            rsp.errcode = SECID_INVALID_USER;
        }
        else {
            JSONObject reqjson = new JSONObject();
            SPJSONUtil.put(reqjson, "password", password);
            SPJSONUtil.put(reqjson, "backup_data", SPSecIDBindInfo.buildBackup(binds));
            byte[] rspbytes = new byte[65536];
            SPLibBridge.exeCmd("secid_encrypt_backup", reqjson.toString(), rspbytes);
            JSONObject json = SPJSONUtil.parseObject(new String(rspbytes));
            // Same _errcode convention as secidDecryptBackup, with 0x7fffffff when the field is
            // missing.
            int errcode = json.optInt("_errcode", 0x7fffffff);
            if(errcode == 0) {
                GatewayReq msgreq = new GatewayReq(0);
                msgreq.msgid = "secid_backup_upload";
                msgreq.data.put("access_token", session.userinfo.access_token);
                msgreq.data.put("refresh_token", session.userinfo.refresh_token);
                msgreq.data.put("backup_data", json.optString("backup_data"));
                msgreq.data.put("dev_id", devid(ctx));
                GatewayRsp msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
                // A rejected token is refreshed once and the same ciphertext is resent.
                if((msgrsp.errcode & 0x0000ffff) == 0x0404) {
                    SPMsgRsp<SPSecIDUserInfo> refreshed = refreshToken(ctx, uid);
                    if(refreshed.errcode == 0) {
                        msgreq.data.put("access_token", session.userinfo.access_token);
                        msgreq.data.put("refresh_token", session.userinfo.refresh_token);
                        msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
                    }
                }
                rsp.errcode = msgrsp.errcode;
            }
        }

        return rsp;
    }


    /**
     * Downloads the encrypted backup and decrypts it with the password; a decryption failure
     * returns a non-zero errcode.
     */
    public static SPMsgRsp<List<SPSecIDBindInfo>> secidGetBackup(Context ctx, SPSecIDUID uid, String password) {

        SPMsgRsp<List<SPSecIDBindInfo>> rsp = new SPMsgRsp<>();

        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);
        if(session == null) {
            rsp.errcode = SECID_INVALID_USER;
        }
        else {
            GatewayReq msgreq = new GatewayReq(0);
            msgreq.msgid = "secid_backup_download";
            msgreq.data.put("access_token", session.userinfo.access_token);
            msgreq.data.put("refresh_token", session.userinfo.refresh_token);
            msgreq.data.put("dev_id", devid(ctx));
            GatewayRsp msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
            if((msgrsp.errcode & 0x0000ffff) == 0x0404) {
                SPMsgRsp<SPSecIDUserInfo> refreshed = refreshToken(ctx, uid);
                if(refreshed.errcode == 0) {
                    msgreq.data.put("access_token", session.userinfo.access_token);
                    msgreq.data.put("refresh_token", session.userinfo.refresh_token);
                    msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
                }
            }

            rsp.errcode = msgrsp.errcode;
            if(msgrsp.errcode == 0) {
                // rsp is replaced by the decryption result, so on this path errcode and errmsg
                // come from decryption.
                rsp = secidDecryptBackup(password, msgrsp.json.optString("backup_data"));
            }
            else {
                rsp.errmsg = "获取备份数据失败";
            }
        }

        return rsp;
    }

    /**
     * Works for a login still pending, through the cached user info, as well as for a completed
     * session.
     */
    public static SPMsgRspEmpty secidResetPassword(Context ctx, SPSecIDUID uid, String newPass, String oldPass, String verifyCode) {
        SPMsgRspEmpty rsp = new SPMsgRspEmpty();
        // Uses get(uid, false), like loginServer, so that the session holding the cached user info
        // is found.
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, false);

        if(session.cahcedUserInfo == null && session.userinfo == null) {
            rsp.errcode = SECID_INVALID_USER;
        }
        else {
            GatewayReq msgreq = new GatewayReq(0);
            msgreq.msgid = "secid_reset_password";

            // The pending-login info takes precedence, so its req_code, tokens, host and port are
            // used.
            SPSecIDUserInfo userinfo = session.cahcedUserInfo != null ? session.cahcedUserInfo : session.userinfo;

            msgreq.data.put("access_token", userinfo.access_token);
            msgreq.data.put("refresh_token", userinfo.refresh_token);
            msgreq.data.put("req_code", String.valueOf(userinfo.req_code));
            msgreq.data.put("password_new", newPass == null ? "" : newPass);
            msgreq.data.put("password_old", oldPass == null ? "" : oldPass);
            msgreq.data.put("verify_code", TextUtils.isEmpty(verifyCode) ? "" : verifyCode);
            msgreq.data.put("dev_id", devid(ctx));

            GatewayRsp msgrsp = GatewayBroker.request(msgreq, userinfo.host, userinfo.port);
            // The token retry only happens when req_code is 0; the resend then uses
            // session.userinfo, not the cached info.
            if((msgrsp.errcode & 0x0000ffff) == 0x0404 && userinfo.req_code == 0) {
                SPMsgRsp<SPSecIDUserInfo> refreshed = refreshToken(ctx, uid);
                if(refreshed.errcode == 0) {
                    msgreq.data.put("access_token", session.userinfo.access_token);
                    msgreq.data.put("refresh_token", session.userinfo.refresh_token);
                    msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
                }
            }

            rsp.errcode = msgrsp.errcode;
        }

        return rsp;
    }

    /**
     * On success data is the auth_code string from the reply; a token rejection gets the same
     * single refresh-and-resend as the other session calls.
     */
    public static SPMsgRsp<String> secidRequestAuthCode(Context ctx, SPSecIDUID uid, String appid) {
        SPMsgRsp<String> rsp = new SPMsgRsp<>();

        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);
        if(session == null) {
            rsp.errcode = SECID_INVALID_USER;
        }
        else {
            GatewayReq msgreq = new GatewayReq(0);
            msgreq.msgid = "secid_request_auth_code";
            msgreq.data.put("access_token", session.userinfo.access_token);
            msgreq.data.put("refresh_token", session.userinfo.refresh_token);
            msgreq.data.put("app_id", appid);
            msgreq.data.put("dev_id", devid(ctx));
            GatewayRsp msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
            if((msgrsp.errcode & 0x0000ffff) == 0x0404) {
                SPMsgRsp<SPSecIDUserInfo> refreshed = refreshToken(ctx, uid);
                if(refreshed.errcode == 0) {
                    msgreq.data.put("access_token", session.userinfo.access_token);
                    msgreq.data.put("refresh_token", session.userinfo.refresh_token);
                    msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
                }
            }

            rsp.errcode = msgrsp.errcode;
            if(rsp.errcode == 0) {
                rsp.setData(msgrsp.json.optString("auth_code"));
            }
        }


        return rsp;
    }

    /**
     * The extra key is the same string as SECID_KEY_AUTH_CODE, written literally; a null authCode
     * is stored as a null value.
     */
    public static void startApp(Context ctx, String pkgname, String authCode) {
        Bundle bundle = new Bundle();
        bundle.putString("secid_auth_code", authCode);
        SPIntentUtil.loadApp(ctx, pkgname, null, bundle);
    }

}
