/*
 * Wraps three gateway calls that each build a GatewayReq tagged with a msgid, send it through
 * GatewayBroker.request and copy the gateway's errcode into a response wrapper. The QR code flow
 * is two steps: qrcodeGet returns an SPAuthQRCodeInfo whose token qrcodeCheck then sends back to
 * poll for authorization. vpnLogout sends a ticket instead of data fields.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.sportal.entry.SPAuthQRCodeInfo;
import com.garvira.sportal.entry.SPMsgRsp;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;

public class GatewayBrokerSAC {

    // 客户端发起，获取二维码
    // <<<request
    // {"msgid":"sac_qrcode_get", "data":{"auth_sub_id":"1"}}
    public static SPMsgRsp<SPAuthQRCodeInfo> qrcodeGet(String gateway_addr, int gateway_port, int auth_sub_id) {
        SPMsgRsp<SPAuthQRCodeInfo> rsp = new SPMsgRsp<>();

        // 尝试完成请求
        GatewayReq msgreq = new GatewayReq(0);
        msgreq.msgid = "sac_qrcode_get";
        msgreq.data.put("auth_sub_id", String.valueOf(auth_sub_id));
        GatewayRsp msgrsp = GatewayBroker.request(msgreq, gateway_addr, gateway_port);

        // errcode is copied even on failure; data is set only when errcode is 0 and a JSON body
        // came back, so callers should check errcode before reading data.
        rsp.errcode = msgrsp.errcode;
        // 解析服务器返回的结果，提取二维码信息
        if(msgrsp.errcode == 0 && msgrsp.json != null) {
            SPAuthQRCodeInfo qrcode = new SPAuthQRCodeInfo();
            qrcode.parse(msgrsp.json);
            rsp.setData(qrcode);
        }

        return rsp;
    }

    // 客户端询问二维码是否已经授权完成
    // <<<request
    // {"msgid":"sac_qrcode_check", "data":{"auth_sub_id":"1", "token":"xxx"}}
    public static SPMsgRsp<SPAuthQRCodeInfo> qrcodeCheck(String gateway_addr, int gateway_port, int auth_sub_id, SPAuthQRCodeInfo qrcode) {
        SPMsgRsp<SPAuthQRCodeInfo> rsp = new SPMsgRsp<>();

        // 尝试完成请求
        GatewayReq msgreq = new GatewayReq(0);
        msgreq.msgid = "sac_qrcode_check";
        msgreq.data.put("auth_sub_id", String.valueOf(auth_sub_id));
        // qrcode must be non-null; its token is normally the one returned by an earlier qrcodeGet.
        msgreq.data.put("token", qrcode.token);
        GatewayRsp msgrsp = GatewayBroker.request(msgreq, gateway_addr, gateway_port);

        rsp.errcode = msgrsp.errcode;
        // 解析服务器返回的结果
        if(msgrsp.errcode == 0 && msgrsp.json != null) {
            SPAuthQRCodeInfo data = new SPAuthQRCodeInfo();
            data.parse(msgrsp.json);

            // 原二维码信息，也要回填进去
            data.sid = qrcode.sid;
            data.qrcode_data = qrcode.qrcode_data;
            data.qrcode_url = qrcode.qrcode_url;
            data.token = qrcode.token;

            rsp.setData(data);
        }
        return rsp;
    }

    // 客户端发起注销请求，需要携带票据
    public static SPMsgRspEmpty vpnLogout(String g_addr, int g_port, String g_sni, String sp_ticket_str) {
        SPMsgRspEmpty rsp = new SPMsgRspEmpty();
        rsp.errcode = 0;

        // 参数检查
        if (TextUtils.isEmpty(g_addr) || TextUtils.isEmpty(sp_ticket_str)) {
            return rsp;
        }

        // 尝试完成请求
        GatewayReq msgreq = new GatewayReq(0);
        msgreq.msgid = "sac_logout";
        msgreq.ticketstr = sp_ticket_str;
        // Unlike the QR calls, this uses the overload that also passes an SNI name.
        GatewayRsp msgrsp = GatewayBroker.request(msgreq, g_addr, g_port, g_sni);

        rsp.errcode = msgrsp.errcode;
        return rsp;
    }
}
