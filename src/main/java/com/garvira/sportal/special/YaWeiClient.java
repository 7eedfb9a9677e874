/*
 * Logs in to a VPN against one fixed authentication server and hands the result back through a
 * listener. login packs host, port, credentials and app values into a Properties bag and passes
 * it, with a new callback, to SPVPNClient.login. When the SDK answers, the callback checks the
 * current PortalSession user and logs the VPN out if the login failed. It then gives the listener
 * the verdict and any Base64-decoded xmldata. File encryption, file decryption and logout go
 * straight to the SDK.
 */
package com.garvira.sportal.special;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.sdk.SPVPNClient;
import com.garvira.sportal.sdk.SPVPNTool;
import com.garvira.sportal.service.PortalSession;

import java.util.Properties;

public class YaWeiClient {

    /**
     * One instance is made per login call and carries only that call's listener.
     */
    private static class YWClientCallback implements SPVPNClient.OnVPNLoginCallback {

        private YaWeiClient.OnLoginListener listener;

        public YWClientCallback(YaWeiClient.OnLoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void onVPNLoginMessage(int msgid, String errmsg) {
            SPUserInfo userinfo = PortalSession.instance(null).me();
            // Both checks must pass: msgid MSGID_LOGIN_SUCC with a uid of 0 still gives loginOk
            // false.
            boolean loginOk = (msgid == SPVPNClient.MSGID_LOGIN_SUCC) && (userinfo.uid > 0);
            // Stays empty when the user has no extra object or its xmldata is missing or empty.
            String msgdata = "";
            if (userinfo.extra != null) {
                String xmldata = userinfo.extra.optString("xmldata");
                if (!TextUtils.isEmpty(xmldata)) {
                    // The decoded bytes become a String in the platform default charset.
                    msgdata = new String(Base64.decode(xmldata, Base64.NO_WRAP));
                }
            }
            if (!loginOk) {
                // Logout runs before the listener is told, so on failure the listener already sees
                // the VPN logged out.
                SPVPNClient.logout();
            }

            // A null listener is allowed, and the result is then dropped.
            if (listener != null) {
                listener.onLoginResult(loginOk, msgdata);
            }
        }

    }

    public static interface OnLoginListener {
        public void onLoginResult(boolean successed, String resultData);
    }

    public static void login(Context context,
                             String vpnHost, int vpnPort,
                             String appID,
                             String accountName, String accountPwd, String extInfo,
                             YaWeiClient.OnLoginListener listener) {

        // Properties extends Hashtable, so a null host, name, password, appID or extInfo throws
        // NullPointerException here, before any SDK call; vpnPort goes in as an Integer, not a
        // String.
        Properties param = new Properties();
        param.put("vpn_host", vpnHost);
        param.put("vpn_port", vpnPort);
        param.put("auth_server", "亚微认证");
        param.put("auth_username", accountName);
        param.put("auth_password", accountPwd);

        // The account name and password go in a second time under these extra keys, next to appID
        // and extInfo.
        param.put("extra_yawei_appid", appID);
        param.put("extra_yawei_accountname", accountName);
        param.put("extra_yawei_accountpwd", accountPwd);
        param.put("extra_yawei_extinfo", extInfo);

        SPVPNClient.login(context, param, new YWClientCallback(listener));
    }

    /**
     * 加密文件
     *
     * @param srcpath 源文件路径
     * @param dstpath 输出目标文件路径
     * @param pwd 加密口令
     * @return 成功为true, 失败为false
     */
    public static boolean encryptFile(String srcpath, String dstpath, String pwd) {
        return SPVPNTool.encryptFile(srcpath, dstpath, pwd);
    }

    /**
     * 解密文件
     *
     * @param srcpath 源文件路径
     * @param dstpath 输出目标文件路径
     * @param pwd 解密口令
     * @return 成功为true, 失败为false
     */
    public static boolean decryptFile(String srcpath, String dstpath, String pwd) {
        return SPVPNTool.decryptFile(srcpath, dstpath, pwd);
    }

    public static void logout() {
        SPVPNClient.logout();
    }
}
