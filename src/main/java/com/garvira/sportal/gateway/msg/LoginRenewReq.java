/*
 * Resends an existing auth JSON string with Renew set to 1, sent as the whole request body.
 */
package com.garvira.sportal.gateway.msg;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;

import org.json.JSONObject;

public class LoginRenewReq extends GatewayReq {

    public SPAuthServerInfo authsvr;

    public String jsonstr;

    public LoginRenewReq(String jsonstr) {
        super(33554947);

        this.msgid = "sac_auth";
        // If jsonstr does not parse, it is kept as given, without the Renew key.
        try {
            JSONObject json = new JSONObject(jsonstr);
            SPJSONUtil.put(json, "Renew", 1);
            this.jsonstr = json.toString();
        } catch (Exception e) {
            this.jsonstr = jsonstr;
        }
    }

    /**
     * build calls this form, so the data bundle, buildJSON and ticket are not added to the body.
     */
    public String makeJSONString() {
        return this.jsonstr;
    }
}
