// Stand-in for libsecure_portal, the secure-portal SDK's native library (the vendor's can't be had).
// stubs/native/secure_portal/secure_portal.c forwards LibSecurePortal's four native methods here.
// This class carries out the commands the SDK sends through nativeExeCmd and keeps their state (the
// gateway address, the logged-in user's session data, tunnel switch, certificates, fingerprints,
// timeouts); nativeGetPort(0x10) gives the port of the LoopbackProxy, which takes the SDK's gateway
// traffic to the gateway stand-in at the address of the settings sp.gateway.host / sp.gateway.port
// (Shared.gateway()) in plain TCP: the device's TLS is skipped.
// Device stand-in: the TF card is the PKCS#12 file of sp.tfcard (default target/standin/tfcard.p12,
// made by the build), its PIN the file's password. File and buffer encryption is AES-GCM with a key
// derived from the password (PBKDF2), whatever algorithm the SDK names (the JDK has no SM4); the salt
// and nonce are a file's cipher tail, which the SDK keeps apart from the file.
// To add a command: a case in command(), its state in a field here.
package nativestandin;

import android.util.Base64;

import com.garvira.sportal.jni.LibSecurePortal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecurePortal {
    /** Error codes the SDK knows (GatewayErrorText). */
    static final int ERR_NETWORK = 0x0FFFFFFF;
    static final int ERR_CERT_SET = 0x02000424;
    static final int ERR_TFCARD = 0x0F0000F1;
    static final int ERR_CRYPT = 1; // the data does not decrypt with that password
    /** The salt (16 bytes) and nonce (12) of an encryption. */
    private static final int TAIL = 28;

    /** The last command's state, by command group; the proxy reads it. */
    static final JSONObject info = new JSONObject();
    static final JSONObject oem = new JSONObject();
    static volatile JSONObject vpn = new JSONObject();
    static volatile JSONObject userdata = new JSONObject();
    static volatile JSONObject ncdata = new JSONObject();
    static volatile JSONObject bypass = new JSONObject();
    static volatile JSONObject authExtras = new JSONObject();
    static volatile JSONObject clientCert = null;
    static volatile int timeoutConnect = 30000;
    static volatile int timeoutIO = 0;
    static volatile boolean tunnelEnabled = true;
    static volatile int lastError = 0;
    /** Tunnel options by the local port of the SDK's connection (tunnel_set_option). */
    static final Map<Integer, JSONObject> tunnels = Collections.synchronizedMap(new HashMap<Integer, JSONObject>());
    /** SSL public-key pins: {host, port, fingerprint}. */
    static final List<JSONObject> fingerprints = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static LoopbackProxy proxy;

    private SecurePortal() {
    }

    /** nativeExeCmd: runs a command; the JSON reply (with _errcode) goes into out, NUL-terminated. */
    public static int exeCmd(String cmd, String param, byte[] out, int outlen) {
        JSONObject rsp = new JSONObject();
        int rc;
        try {
            rc = command(cmd, param == null || param.isEmpty() ? new JSONObject() : new JSONObject(param), rsp);
        } catch (Exception e) {
            rc = -1;
            put(rsp, "_errmsg", String.valueOf(e.getMessage()));
        }
        put(rsp, "_errcode", rc);
        if (out != null) {
            byte[] b = rsp.toString().getBytes(StandardCharsets.UTF_8);
            int n = Math.max(0, Math.min(b.length, Math.min(outlen, out.length) - 1));
            System.arraycopy(b, 0, out, 0, n);
            if (n < out.length) {
                out[n] = 0;
            }
        }
        return rc;
    }

    private static int command(String cmd, JSONObject in, JSONObject rsp) throws Exception {
        switch (cmd) {
            case "sys_set_info":
                copy(in, info);
                return 0;
            case "sys_set_oem":
                copy(in, oem);
                return 0;
            case "session_set_vpn":
                vpn = in;
                return 0;
            case "session_set_bypass":
                bypass = in;
                return 0;
            case "session_set_userdata":
                userdata = in.optInt("uid") > 0 ? in : new JSONObject();
                JSONObject state = new JSONObject();
                put(state, "uid", in.optInt("uid"));
                put(state, "username", in.optString("username"));
                LibSecurePortal.jniNotifyCallback("session", state.toString());
                return 0;
            case "session_set_ncdata":
                ncdata = in;
                return 0;
            case "session_get_whoami":
                return userdata.optInt("uid");
            case "session_set_auth_extra":
                authExtras = in;
                return 0;
            case "session_set_tunnel":
                if (in.has("state")) {
                    tunnelEnabled = in.optInt("state") == 1;
                }
                put(rsp, "tunnel_enable", tunnelEnabled ? 1 : 0);
                return 0;
            case "tunnel_set_option":
                tunnels.put(in.optInt("app_port"), in);
                return 0;
            case "sys_get_hook":
                put(rsp, "net", 0); // the stand-in hooks none of the app's sockets
                return 0;
            case "sys_get_error":
                return lastError;
            case "get_debug":
                return Boolean.getBoolean("sp.debug") ? 1 : 0;
            case "sys_set_ssl_timeout":
            case "sys_set_timeout":
                timeoutConnect = in.optInt("vpn_timeout_connect", timeoutConnect);
                timeoutIO = in.optInt("vpn_timeout_io", timeoutIO);
                return 0;
            case "vspace_erase":
                return 0;
            case "ssl_certificate_set":
                // the client certificate of two-way TLS: it must open with its password
                if (pkcs12(Base64.decode(in.optString("pfx_base64"), Base64.DEFAULT), in.optString("password")) == null) {
                    return ERR_CERT_SET;
                }
                clientCert = in;
                return 0;
            case "ssl_fingerprint_check":
                return checkFingerprint(in.optString("host"), in.optInt("port"), in.optString("servername"), in.optString("fingerprint")) ? 0 : 1;
            case "sys_set_ssl_smx":
                // the cipher alone is the gateway's; with a PIN the TF card must open
                return in.optString("pin").isEmpty() || tfcard(in.optString("pin")) != null ? 0 : ERR_TFCARD;
            case "sys_ssl_sign_cert":
                return signCert(in, rsp);
            case "vspace_crypt_file": {
                boolean enc = in.optString("encrypt").equals("1");
                byte[] tail = enc ? new byte[TAIL] : Base64.decode(in.optString("cipher_tail"), Base64.DEFAULT);
                byte[] out = crypt(enc, Files.readAllBytes(Paths.get(in.optString("src_file"))),
                        new String(Base64.decode(in.optString("password"), Base64.DEFAULT), StandardCharsets.UTF_8), tail);
                if (out == null) {
                    return ERR_CRYPT;
                }
                Files.write(Paths.get(in.optString("dst_file")), out);
                put(rsp, "cipher_tail", Base64.encodeToString(tail, Base64.NO_WRAP));
                return 0;
            }
            case "vspace_crypt_buffer": {
                boolean enc = in.optString("encrypt").equals("1");
                byte[] data = Base64.decode(in.optString("base64"), Base64.DEFAULT);
                byte[] tail = enc ? new byte[TAIL] : Arrays.copyOf(data, Math.min(TAIL, data.length));
                byte[] out = data.length < TAIL && !enc ? null
                        : crypt(enc, enc ? data : Arrays.copyOfRange(data, TAIL, data.length), in.optString("password"), tail);
                if (out == null) {
                    return ERR_CRYPT;
                }
                put(rsp, "base64", Base64.encodeToString(enc ? concat(tail, out) : out, Base64.NO_WRAP));
                return 0;
            }
            case "sys_ssl_extract_pfx":
                return extractPfx(in, rsp);
            case "token_generate_totp":
                long now = System.currentTimeMillis() / 1000 + in.optLong("offset");
                int step = in.optInt("step", 30) > 0 ? in.optInt("step", 30) : 30;
                put(rsp, "token_totp", Shared.totp(in.optString("key"), now, step, in.optInt("digits", 6), in.optString("algo")));
                put(rsp, "left", step - (int) (now % step));
                return 0;
            default:
                put(rsp, "_errmsg", "unsupported command " + cmd);
                return -1;
        }
    }

    /**
     * AES-GCM of data with a key derived from the password; tail holds the salt and nonce (filled when
     * encrypting). Null when the data does not decrypt with that password.
     */
    private static byte[] crypt(boolean enc, byte[] data, String password, byte[] tail) {
        try {
            if (enc) {
                new SecureRandom().nextBytes(tail);
            }
            SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] key = f.generateSecret(new PBEKeySpec(password.toCharArray(), Arrays.copyOf(tail, 16), 10000, 256)).getEncoded();
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, tail, 16, 12));
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** sys_ssl_extract_pfx: the certificates and the private key of a PKCS#12 store, each PEM text in Base64. */
    private static int extractPfx(JSONObject in, JSONObject rsp) throws Exception {
        KeyStore ks = pkcs12(Base64.decode(in.optString("pfx_base64"), Base64.DEFAULT), in.optString("password"));
        if (ks == null) {
            return ERR_CERT_SET;
        }
        JSONArray pems = new JSONArray();
        for (String alias : Collections.list(ks.aliases())) {
            for (java.security.cert.Certificate c : ks.getCertificateChain(alias) == null ? new java.security.cert.Certificate[] {ks.getCertificate(alias)}
                    : ks.getCertificateChain(alias)) {
                pems.put(pem("CERTIFICATE", c.getEncoded()));
            }
            if (ks.isKeyEntry(alias)) {
                pems.put(pem("PRIVATE KEY", ks.getKey(alias, in.optString("password").toCharArray()).getEncoded()));
            }
        }
        put(rsp, "pem_base64", pems);
        return 0;
    }

    private static String pem(String type, byte[] der) {
        String text = "-----BEGIN " + type + "-----\n" + java.util.Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** nativeGetPort: 0x10 the proxy's port (started on first use), 0x11 a loopback port mapped to host:port. */
    public static synchronized int getPort(int type, String host, int port) {
        try {
            if (proxy == null) {
                proxy = new LoopbackProxy();
            }
            if (type == 0x10) {
                return proxy.port();
            }
            return type == 0x11 ? proxy.map(host, port) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** nativeTunnelHook: hooking the app's sockets, which the stand-in doesn't do. */
    public static int tunnelHook(int state) {
        return 0;
    }

    /** nativeVSpaceControl: the sandbox is not stood in. */
    public static void vspaceControl(String name, String value) {
    }

    /** ssl_fingerprint_put through the proxy's /_inner/: a rule, or with no host, clear all. */
    static int putFingerprint(JSONObject in) {
        if (in.optString("host").isEmpty()) {
            fingerprints.clear();
        } else {
            fingerprints.add(in);
        }
        return 0;
    }

    /** A pin rule for the host ("*." matches one label) and port (0 any) whose digests share one with the given list. */
    private static boolean checkFingerprint(String host, int port, String servername, String fingerprint) {
        List<String> given = Arrays.asList(fingerprint.toUpperCase(Locale.ENGLISH).split("\\s*,\\s*"));
        synchronized (fingerprints) {
            for (JSONObject rule : fingerprints) {
                String pattern = rule.optString("host").toLowerCase(Locale.ENGLISH);
                String name = (servername.isEmpty() ? host : servername).toLowerCase(Locale.ENGLISH);
                if (!name.matches(pattern.replace(".", "\\.").replace("*", "[^.]+"))
                        || (rule.optInt("port") != 0 && rule.optInt("port") != port)) {
                    continue;
                }
                for (String pin : rule.optString("fingerprint").toUpperCase(Locale.ENGLISH).split("\\s*,\\s*")) {
                    if (given.contains(pin)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** sys_ssl_sign_cert: the TF card signs its certificate (or the given one's DER) with its key. */
    private static int signCert(JSONObject in, JSONObject rsp) throws Exception {
        KeyStore card = tfcard(in.optString("pin"));
        if (card == null) {
            put(rsp, "_errmsg", "TF卡PIN错误或没有TF卡");
            return ERR_TFCARD;
        }
        String alias = card.aliases().nextElement();
        byte[] cert = in.optString("pem").isEmpty() ? card.getCertificate(alias).getEncoded()
                : Base64.decode(in.optString("pem").replaceAll("-----[A-Z ]+-----", ""), Base64.DEFAULT);
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign((PrivateKey) card.getKey(alias, in.optString("pin").toCharArray()));
        s.update(cert);
        put(rsp, "pem", Base64.encodeToString(cert, Base64.NO_WRAP));
        put(rsp, "signature", Base64.encodeToString(s.sign(), Base64.NO_WRAP));
        return 0;
    }

    private static KeyStore tfcard(String pin) {
        try (InputStream in = new FileInputStream(System.getProperty("sp.tfcard", "target/standin/tfcard.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pin.toCharArray());
            return ks;
        } catch (Exception e) {
            return null;
        }
    }

    /** A PKCS#12 store opened with its password, or null. */
    public static KeyStore pkcs12(byte[] pfx, String password) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(pfx), password.toCharArray());
            return ks.aliases().hasMoreElements() && ks.getCertificate(ks.aliases().nextElement()) instanceof X509Certificate ? ks : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The granted services of the logged-in user (session_set_userdata), for the proxy. */
    static JSONArray services() {
        JSONArray a = userdata.optJSONArray("service");
        return a == null ? new JSONArray() : a;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void copy(JSONObject from, JSONObject to) {
        synchronized (to) {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String k = it.next();
                put(to, k, from.opt(k));
            }
        }
    }
}
