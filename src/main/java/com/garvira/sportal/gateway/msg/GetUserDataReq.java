/*
 * A JSON request named sac_get_userdata. Besides the data bundle and ticket, it reports the client
 * version, a fixed clientos value, the session's VPN host and port, an antivirus flag of "1" and
 * the hardware address list.
 */
package com.garvira.sportal.gateway.msg;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.service.PortalSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户数据
 */
public class GetUserDataReq extends GatewayReq {
    public GetUserDataReq() {
        super(33554949);
        this.msgid = "sac_get_userdata";
    }

    @Override
    protected void buildJSON(JSONObject json) {
        SPJSONUtil.put(json, "client_version", LoginReq.CLIENT_VERSION);
        SPJSONUtil.put(json, "clientos", 91);
        SPJSONUtil.put(json, "serverip", PortalSession.vpnHost());
        SPJSONUtil.put(json, "server_port", PortalSession.vpnPort());
        SPJSONUtil.put(json, "antivirus", "1");
        // hb_list is always an array, here holding only PortalSession.hwaddr.
        JSONArray json_hw = new JSONArray();
        json_hw.put(PortalSession.hwaddr);
        SPJSONUtil.put(json, "hb_list", json_hw);
    }
}
