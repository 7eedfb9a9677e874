/*
 * Identifies one account on one server by username, host and port, and also carries a password and
 * two flags. key() joins the three identity fields into one string, compareTo orders by host, then
 * username, then port, and toJSON/fromJSON carry only those three fields, so upass and both flags
 * are not kept through JSON or through clone().
 */
package com.garvira.sportal.secid;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class SPSecIDUID implements Comparable<SPSecIDUID>, Serializable {

    private static final long serialVersionUID = -3921280537275948407L;

    public String svr_host = "";

    public int    svr_port = 443;

    public String username = "";

    public String upass = "";

    public boolean otp_offline = false;

    public boolean gesture_enable = false;

    public SPSecIDUID(String uname, String host, int port) {
        this.username = uname;
        this.svr_host = host;
        this.svr_port = port;
    }

    public SPSecIDUID() {
        this("", "", 443);
    }

    public String key() {
        // Any empty identity part or a port below 1 gives an empty key instead of a partial one,
        // so an incomplete identity yields no key.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(svr_host) || svr_port < 1) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Example: user alice on host1 with port 443 gives alice@host1:443.
        builder.append(username).append("@");
        builder.append(svr_host).append(":").append(svr_port);

        return builder.toString();
    }

    @Override
    public SPSecIDUID clone() {
        return new SPSecIDUID(username, svr_host, svr_port);
    }

    @Override
    public int compareTo(SPSecIDUID o) {
        if (svr_host == null || username == null || o.svr_host == null || o.username == null) {
            return -1;
        }
        int ret = svr_host.compareTo(o.svr_host);
        if (ret == 0) {
            ret = username.compareTo(o.username);
            if (ret == 0) {
                // Ports are compared numerically, giving -1, 0 or 1 without subtracting them.
                ret = svr_port < o.svr_port ? -1 : (svr_port == o.svr_port ? 0 : 1);
            }
        }
        return ret;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "svr_host", svr_host);
        SPJSONUtil.putStr(json, "svr_port", svr_port);
        SPJSONUtil.put(json, "username", username);

        return json;
    }

    public static SPSecIDUID fromJSON(JSONObject json) {
        SPSecIDUID obj = null;
        if (json != null) {
            obj = new SPSecIDUID();
            obj.svr_host = json.optString("svr_host");
            // The port is read through SPJSONUtil.optInt with 443 as default and bounds of 1 and
            // 65535.
            obj.svr_port = SPJSONUtil.optInt(json, "svr_port", 443, 1, 65535);
            obj.username = json.optString("username");
        }

        return obj;
    }

}
