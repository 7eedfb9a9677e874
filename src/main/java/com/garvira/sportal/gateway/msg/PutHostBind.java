/*
 * A JSON request named sac_bind_host that reports a hostcheck_result of 0 and an hb_list holding
 * the session's hardware address.
 */
package com.garvira.sportal.gateway.msg;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.service.PortalSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报主机绑定
 */
public class PutHostBind extends GatewayReq {
    public PutHostBind() {
        super(33554950);
        this.msgid = "sac_bind_host";
    }

    protected void buildJSON(JSONObject json) {
        SPJSONUtil.put(json, "hostcheck_result", 0);
        JSONArray json_hw = new JSONArray();
        json_hw.put(PortalSession.hwaddr);
        SPJSONUtil.put(json, "hb_list", json_hw);
    }
}
