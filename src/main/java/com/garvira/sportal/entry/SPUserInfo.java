/*
 * Carries a user's login result: fromBrokerJSON fills identity, ticket, the next auth-server
 * settings and flags from broker JSON, and copyFrom copies the session identity of another
 * instance into this one.
 */
package com.garvira.sportal.entry;

import com.garvira.comm.utils.SPStringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class SPUserInfo implements Serializable {

    private static final long serialVersionUID = -7432749441911851916L;

	public static final int TICKET_LEN = 32;

    /* 认证服务器配置 */
    public SPAuthServerInfo authsvr = new SPAuthServerInfo();

    /**
     * Starts as 32 zero bytes; fromBrokerJSON replaces it with whatever SPStringUtil.ticketToBytes
     * returns.
     */
    public byte[] ticket = new byte[TICKET_LEN]; // ticket，32字节
    public String ticketstr = "";
    public int uid = 0;
    public String username = "";
    public String password = "";
    public int eid = 0;
    public boolean isLoginRepeat = false;
    public int authType = 0;
    public boolean passwResetable = true;
    public JSONObject extra = null;

    /* 登录返回的 login_json */
    public String authJStr = "";

    public static SPUserInfo fromBrokerJSON(JSONObject json) {
        SPUserInfo user = new SPUserInfo();
        user.uid = json.optInt("uid");
        user.eid = json.optInt("eid");
        user.username = json.optString("username");
        user.ticketstr = json.optString("ticket");
        user.ticket = SPStringUtil.ticketToBytes(user.ticketstr);
        user.extra = json.optJSONObject("extra");
        user.authsvr = SPAuthServerInfo.fromBrokerJSON(json
                .optJSONObject("next_auth"));
        // Derived from the parsed next_auth object rather than read from its own key.
        user.authType = user.authsvr.sub_type;
        user.authJStr = json.optString("login_json");
        // Only a positive value means resettable, so a missing key gives false here although the
        // field's default is true.
        user.passwResetable = json.optInt("pass_resetable") > 0;
        return user;
    }

    /**
     * authsvr and extra become shared references; password, authType, passwResetable and authJStr
     * are left unchanged.
     */
    public void copyFrom(SPUserInfo o) {
        this.authsvr = o.authsvr;
        // Copies this.ticket.length bytes into the existing array, so o.ticket must be at least
        // that long or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(o.ticket, 0, this.ticket, 0, this.ticket.length);
        this.ticketstr = o.ticketstr;
        this.uid = o.uid;
        this.username = o.username;
        this.eid = o.eid;
        this.isLoginRepeat = o.isLoginRepeat;
        this.extra = o.extra;
    }

}
