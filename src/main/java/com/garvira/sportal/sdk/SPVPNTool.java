/*
 * Thin wrappers over the native SPLibBridge for file encryption, trusted SSL fingerprints and
 * certificate work. The certificate methods build a JSON request, run a named native command
 * through exeCmdEx, and read fields from the returned json only when errcode is 0.
 * getTFKeyCertSign calls getTFKeyCertSignImpl and copies its pem and signature into the caller's
 * JSONObject.
 */
package com.garvira.sportal.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.comm.entry.SPX509Info;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 一般的VPN工具接口
public final class SPVPNTool {

    // 加密文件
    public static boolean encryptFile(String srcFilename, String dstFilename, String password) {
        // The first argument chooses the direction: true here encrypts, and decryptFile passes
        // false with the same kind of password.
        return SPLibBridge.encryptFile(true, srcFilename, dstFilename, password);
    }
    // 解密文件
    public static boolean decryptFile(String srcFilename, String dstFilename, String password) {
        return SPLibBridge.encryptFile(false, srcFilename, dstFilename, password);
    }

    // 设置信任的SSL服务器指纹，host为空时返回false
    public static boolean putSSLFingerprint(String host, int port, String fingerprint) {
        // Success needs a non-empty host and a zero return code; an empty host never reaches the
        // bridge.
        return !TextUtils.isEmpty(host) && SPLibBridge.putSSLFingerprint(host, port, fingerprint) == 0;
    }
    // 清空所有SSL指纹
    public static void clearSSLFingerprint() {
        // A null host with port 0 and an empty fingerprint is the call used to clear every stored
        // fingerprint.
        SPLibBridge.putSSLFingerprint(null, 0, "");
    }
    // 查询SSL指纹
    public static boolean checkSSLFingerprint(String ip, int port, String domain, String fingerprint) {
        return SPLibBridge.checkSSLFingerprint(ip, port, domain, fingerprint);
    }
    // 从PKCS12（PFX）数据中提取PEM证书，pfx和password是PFX数据和密码，返回的数组无元素则表示失败
    public static String[]  extractPEMs(Context context, byte[] pfx, String password) {
        // The native library is initialized with the context before the command runs.
        SPLibBridge.initLibrary(context);
        JSONObject input = new JSONObject();
        // The PFX bytes are sent as Base64 on a single line.
        SPJSONUtil.put(input, "pfx_base64", Base64.encodeToString(pfx, Base64.NO_WRAP));
        SPJSONUtil.put(input, "password", password);
        SPMsgRspEmpty errmsg = SPLibBridge.exeCmdEx("sys_ssl_extract_pfx", input);
        List<String> certs = new ArrayList<String>();
        // On failure, or when no pem_base64 array comes back, the result is an empty array rather
        // than null.
        if (errmsg.errcode == 0) {
            JSONArray pems = errmsg.json.optJSONArray("pem_base64");
            for (int i = 0; pems != null && i < pems.length(); ++ i) {
                // Each array entry is Base64 text, decoded back into PEM text.
                certs.add(new String(Base64.decode(pems.optString(i), Base64.NO_WRAP)));
            }
        }

        return certs.toArray(new String[certs.size()]);
    }

    // 读取TF卡证书信息
    public static SPX509Info getTFCertInfo(String pin, String vendor, String container) {
        // On success the fields are filled from the reply; on failure only subject is set, and it
        // holds the error message.
        SPX509Info xinfo = new SPX509Info();
        JSONObject input = new JSONObject();
        SPJSONUtil.put(input, "pin", pin);
        SPJSONUtil.put(input, "app", vendor);
        SPJSONUtil.put(input, "container", container);
        SPMsgRspEmpty ret = SPLibBridge.exeCmdEx("sys_ssl_read_key", input);
        if (ret.errcode == 0) {
            xinfo.pem = ret.json.optString("pem");
            // pem arrives Base64 encoded and is decoded to text.
            xinfo.pem = new String(android.util.Base64.decode(xinfo.pem.getBytes(), Base64.NO_WRAP));
            xinfo.version = ret.json.optInt("version");
            // Times arrive in seconds and are scaled to milliseconds, so 60 becomes 60000.
            xinfo.notBefore = ret.json.optLong("not_before") * 1000;
            xinfo.notAfter = ret.json.optLong("not_after") * 1000;
            xinfo.subject = ret.json.optString("subject_name");
            xinfo.subject = SPStringUtil.decodeHexMixed(xinfo.subject);
            xinfo.issuer = ret.json.optString("issuer_name");
            xinfo.sn = ret.json.optString("sn");
            xinfo.signature = ret.json.optString("signature");

            // subject_cn is the text after CN= up to the next slash, so /C=X/CN=user1/O=Y gives
            // user1; when CN= is not found after the first character, the whole subject is used.
            int p = xinfo.subject.indexOf("CN=");
            if (p > 0) {
                xinfo.subject_cn = xinfo.subject.substring(p + 3);
                p = xinfo.subject_cn.indexOf("/");
                if (p > 0)
                    xinfo.subject_cn = xinfo.subject_cn.substring(0, p);
            } else {
                xinfo.subject_cn = xinfo.subject;
            }

        } else {
            xinfo.subject = ret.errmsg;
        }
        return xinfo;
    }

    // 指定TF卡厂商
    public static boolean specifyTFVendor(String vendor) {
        return false;
    }

    // 使用TF卡签名指定文件
    // 若返回true，则表示签名成功，并输出3个字段:
    // 1. "auth_cert_base64"：签名证书
    // 2. "auth_cert_sign"：签名
    // 3. "auth_cert_type"：固定值SM2_SM3_SM2_SKF
    public static boolean getTFKeyCertSign(String pin, String vendor, String container, String cert_base64, JSONObject result) {
        // Returns true only when the sign command gives errcode 0, and result is changed only in
        // that case.
        boolean bsucc = false;
        SPMsgRspEmpty cmdrsp = getTFKeyCertSignImpl(pin, vendor, container, cert_base64);
        if (cmdrsp.errcode == 0) {
            SPJSONUtil.put(result, "auth_cert_base64", cmdrsp.json.optString("pem"));
            SPJSONUtil.put(result, "auth_cert_sign", cmdrsp.json.optString("signature"));
            SPJSONUtil.put(result, "auth_cert_type", "SM2_SM3_SM2_SKF");
            bsucc = true;
        }
        return bsucc;
    }

    public static SPMsgRspEmpty getTFKeyCertSignImpl(String pin, String vendor, String container, String cert_base64) {
        JSONObject input = new JSONObject();
        SPJSONUtil.put(input, "container", container);
        SPJSONUtil.put(input, "app", vendor);
        SPJSONUtil.put(input, "pin", pin);
        // An empty cert_base64, after opt, leaves pem out of the request.
        String opt = SPStringUtil.opt(cert_base64);
        if (opt.length() > 0)
            SPJSONUtil.put(input, "pem", opt);
        return SPLibBridge.exeCmdEx("sys_ssl_sign_cert", input);
    }
}
