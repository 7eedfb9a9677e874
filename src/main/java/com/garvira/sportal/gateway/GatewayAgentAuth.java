/*
 * Sends authentication-related requests to the gateway through GatewayAgent.request and turns each
 * successful reply into an entry object that is attached to the response with setData. The covered
 * steps are portal discovery, login, login renewal, user-data fetch, virtual NIC authorization,
 * logout, heartbeat and host binding. Replies to most calls are read from rsp.json, but
 * ncAuthorize reads a TLV stream. The SPPortalInfo and SPAuthServerInfo built by getPortal are the
 * inputs login takes, and the ticket that login parses is what ncAuthorize and logout take. No
 * fields are kept here; session values come from PortalSession.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPLoadItem;
import com.garvira.sportal.entry.SPNCIFConfigInfo;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.gateway.msg.GetUserDataReq;
import com.garvira.sportal.gateway.msg.LoginRenewReq;
import com.garvira.sportal.gateway.msg.LoginReq;
import com.garvira.sportal.gateway.msg.NCConnReq;
import com.garvira.sportal.gateway.msg.PutHostBind;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.service.PortalSession;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 认证服务
 */
public class GatewayAgentAuth {
	/**
	 * 获取门户信息
	 */
	public static GatewayRsp getPortal(String vpn_host, int vpn_port, String vpn_sni) {
		GatewayReq req = new GatewayReq(33554946);
		// The body's hostname and port come from PortalSession, not from the vpn_host and vpn_port
		// arguments, which only choose where the request is sent.
		req.data.put("hostname", PortalSession.vpnHost());
		req.data.put("port", PortalSession.vpnPort());
		req.data.put("AccessMethod", 20);// 指示网关该请求来自软客户端
		GatewayRsp rsp = GatewayAgent.request(req, vpn_host, vpn_port, vpn_sni);
		if (0 == rsp.errcode && null != rsp.json) {
			SPPortalInfo portal = new SPPortalInfo();
			try {
				portal.carrierTypes = rsp.json.optInt("terminal_line_type");
				portal.showAuthen = rsp.json.optInt("show_authen");
				portal.certPolicy = rsp.json.optInt("cert_flag");
				// Any positive value enables antivirus; a missing key reads as 0 and gives false.
				portal.antivirus = rsp.json.optInt("antivirus", 0) > 0;
				portal.smxAlgID = rsp.json.optInt("sm_enc_algo_id", 0);
				// The SM fields are read only when an algorithm id above zero is given, and only
				// then is the cipher pushed to the native TLS layer; otherwise they are reset to
				// empty values, so later readers never see null strings.
				if (portal.smxAlgID > 0) {
					portal.smxAlgCipher = rsp.json.optString("sm_enc_algo", "");
					portal.smxContainer = rsp.json.optString("sm2_container", "");
					portal.smxApp = rsp.json.optString("sm2_application", "");
					portal.smxCertEnable = rsp.json.optInt("sm_cert", 0) > 0;
					SPLibBridge.setSSLSMX(portal.smxAlgCipher, "", "", "");
				} else {
					portal.smxAlgCipher = "";
					portal.smxContainer = "";
					portal.smxApp = "";
					portal.smxCertEnable = false;
				}
				PLog.v("portal-sslsmx alg_id=%d, alg_cipher=%s, container=%s, app=%s, cert=%s",
						portal.smxAlgID, portal.smxAlgCipher, portal.smxContainer, portal.smxApp, (portal.smxCertEnable?"yes":"no"));

				// getJSONArray throws when AuthList is absent; the empty catch swallows it, so the
				// portal is still attached with the fields set before that point and an auth list
				// holding only the entries parsed before the failure.
				JSONArray items = rsp.json.getJSONArray("AuthList");
				for (int i = 0, sz = items.length(); i < sz; ++i) {
					JSONObject item = items.getJSONObject(i);
					SPAuthServerInfo auth = new SPAuthServerInfo();
					auth.id = item.optInt("AuthID");
					auth.name = item.optString("AuthName");
					auth.sub_id = item.optInt("SubAuthID", 0);
					auth.sub_name = item.optString("SubAuthName");
					auth.sub_type = item.optInt("SubAuthType");
					auth.sub_qrcode = item.optInt("QrFlag");
					auth.sub_token = item.optInt("IamFlag");
					auth.sub_key_container = item.optString("auth_key_container");
					auth.sub_key_app = item.optString("auth_key_app");
					auth.sub_cert_type = item.optString("auth_cert_type");
					portal.authList.add(auth);
				}
			} catch (Exception ex) {}
			// The portal is attached even when parsing stopped early, so callers must not assume a
			// non-empty authList.
			rsp.setData(portal);
		}
		return rsp;
	}

	/**
	 * 登录
	 */
	public static GatewayRsp login(String vpn_host, int vpn_port, String vpn_sni, final String emark, SPPortalInfo portal, SPAuthServerInfo authsvr, String username, String passw, final int renew, final SPLiteBundle extras) {
		LoginReq req = new LoginReq();
		String certbase64 = null, certpassw = null;
		req.putExtra(extras);
		req.emark = emark;
		req.authsvr = authsvr;
		req.renew = renew;
		req.ssl_twoway = false;
		// For certificate (two-way TLS) login, username and passw carry the base64 certificate and
		// its password; they are passed to request as client credentials, and req.username and
		// req.password are left unset.
		if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT) { // 双向认证
			certbase64 = username;
			certpassw = passw;
			req.ssl_twoway = true;
			// A null portal skips SM certificate mode rather than failing.
			if (null != portal && portal.smxCertEnable) {
				req.ssl_smx = 2;
			}
		} else if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT_SIGN) { // 证书签名认证，不带用户名和密码
			req.data.put("auth_cert_base64", username);
			req.data.put("auth_cert_sign", passw);
			req.username = "";
			req.password = "";
		} else if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_TOKEN_OTP) {
			// For OTP tokens only the password is sent; req.username keeps whatever LoginReq sets
			// by default.
			req.password = passw;
		}else {
			req.username = username;
			req.password = passw;
		}

		// As in getPortal, the host placed in the request body comes from the session.
		req.vpn_host = PortalSession.vpnHost();
		GatewayRsp rsp = GatewayAgent.request(req, vpn_host, vpn_port, vpn_sni, certbase64, certpassw);
		// The reply is parsed only for a first login (renew == 0); a renewal returns the raw
		// response with no data attached.
		if (0 == renew && 0 == rsp.errcode && null != rsp.json) {
			SPUserInfo lr = new SPUserInfo();
			lr.ticketstr = rsp.json.optString("Ticket");
			// The byte form of the ticket is derived from the "Ticket" string, and both forms are
			// stored.
			lr.ticket = SPStringUtil.ticketToBytes(lr.ticketstr);
			lr.username = rsp.json.optString("ThisUserName");
			lr.uid = rsp.json.optInt("ThisUserID", 0);
			lr.eid = rsp.json.optInt("eid", 0);
			lr.authsvr = req.authsvr;
			lr.extra = rsp.json.optJSONObject("extra");
			// RepeatFlag counts as a repeated login only when positive; a missing key gives false.
			lr.isLoginRepeat = rsp.json.optInt("RepeatFlag", 0) > 0;
			final boolean renewRefuse = lr.isLoginRepeat;
			rsp.setData(lr);
		}
		return rsp;
	}

	/**
	 * 登录续期
	 */
	public static boolean loginRenew(String vpn_host, int vpn_port, String vpn_sni, String jsonstr) {
		LoginRenewReq req = new LoginRenewReq(jsonstr);
		// Reads the current session to learn the auth type of the login being renewed.
		PortalSession session = PortalSession.instance(null);
        if (session.authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT) {
            // For certificate logins the session's username and password are passed as the
            // client-certificate pair, in the same way login passes them; other types send no
            // certificate.
            return GatewayAgent.request(req, vpn_host, vpn_port, vpn_sni, session.username, session.password).errcode == 0;
        } else {
            return GatewayAgent.request(req, vpn_host, vpn_port, vpn_sni).errcode == 0;
        }
	}

	/**
	 * 获取用户数据
	 */
	public static GatewayRsp getUserdata(String vpn_host, int vpn_port, String vpn_sni, final SPLiteBundle extras) {
		GetUserDataReq req = new GetUserDataReq();
		req.putExtra(extras);
		GatewayRsp rsp = GatewayAgent.request(req, vpn_host, vpn_port, vpn_sni);
		if (0 == rsp.errcode && null != rsp.json) {
			SPUserDataInfo userdata = new SPUserDataInfo();
			try {
				// Resolves the gateway host to a literal address; if resolution fails, vpn_ip
				// keeps its default and the fetch still succeeds.
				userdata.vpn_ip = InetAddress.getByName(vpn_host).getHostAddress();
			} catch (Exception ex) {}
			userdata.userpass = rsp.json.optString("userpass", "");
			userdata.needsBind = rsp.json.optInt("need_bind", 0);
			// When need_bind is nonzero, only userpass and needsBind are filled and every other
			// field stays at its default.
			if (0 == userdata.needsBind) {
				userdata.machineid = rsp.json.optString("machineid");
				userdata.gateway_version = rsp.json.optString("gateway_version");
				userdata.compress = rsp.json.optInt("compress", 0);
				// Without devtime, the local clock in epoch seconds is used.
				userdata.deviceTime = rsp.json.optLong("devtime", System.currentTimeMillis()/1000);
				userdata.userDomain = rsp.json.optString("domain");
				userdata.username = rsp.json.optString("username");
				userdata.userExpires = rsp.json.optInt("expires");
				userdata.rdpOptimize = rsp.json.optInt("rdp_optimize");
				userdata.noBlockHeaderEnabled = rsp.json.optInt("no_block_header_enabled");
				userdata.smxAlgCipher = rsp.json.optString("sm_enc_algo");

				// 获取iphost列表
				JSONArray iphosts = rsp.json.optJSONArray("iphost_list");
				if (null != iphosts) {
					for (int i = 0; i < iphosts.length(); ++i) {
						JSONObject iphost = iphosts.optJSONObject(i);
						if (null == iphost) {continue;}
						String hostname = iphost.optString("hostname");
						String realip = iphost.optString("realip");
						userdata.addIPHost(hostname, realip);
					}
				}

				// 获取服务列表
				JSONArray svclist = rsp.json.optJSONArray("servicelist");
				if (null != svclist) {
					for (int i = 0; i < svclist.length(); ++i) {
						JSONObject svc = svclist.optJSONObject(i);
						if (null == svc) {continue;}
						SPServiceInfo s = GatewayMsgParser.parseService(svc, (0 != userdata.rdpOptimize));
						// Access 1 goes to the NC list and access 0 or 4 to the proxy list; any
						// other value lands in neither, though the host mapping below is still
						// added.
						if (1 == s.access) {
							userdata.ncSvcList.add(s);
						} else if (0 == s.access || 4 == s.access) {
							userdata.proxySvcList.add(s);
						}
						// A mapping is added only for a non-empty plain host name that contains no
						// '/', is not an IPv4 literal, and has a non-empty ip_start; a service
						// whose hostname is already an IPv4 literal adds nothing.
						if (!TextUtils.isEmpty(s.hostname) && -1 == s.hostname.indexOf('/') && !SPIPUtil.isIPv4(s.hostname) && !TextUtils.isEmpty(s.ip_start)) {
							userdata.addIPHost(s.hostname, s.ip_start);
						}
					}
				}
				PLog.v("GetUserData iphosts " + userdata.iphosts.toString());

				// 负载均衡信息
				JSONArray ha_line = rsp.json.optJSONArray("ha_line");
				if (null != ha_line) {
					for (int i = 0; i < ha_line.length(); ++i) {
						JSONObject item = ha_line.optJSONObject(i);
						if (null == item) {
							continue;
						}
						SPLoadItem load = new SPLoadItem();
						// Missing load-balancing fields default to an empty host and zero port and
						// load.
						load.host = item.optString("ip", "");
						load.port = item.optInt("port", 0);
						load.load = item.optInt("load", 0);
						userdata.loads.add(load);
					}
				}

				// 用户策略数据
				userdata.policy.parseFromJSON(rsp.json);
			}
			// The result is attached in both cases, including the need_bind case with only two
			// fields filled.
			rsp.setData(userdata);
		}
		return rsp;
	}

	/**
	 * 虚拟网卡认证
	 */
	public static GatewayRsp ncAuthorize(GatewayLink link, byte[] ticket, String username) {
		NCConnReq req = new NCConnReq(ticket, username);
		GatewayRsp rsp = GatewayAgent.request(link, req);
		if (0 == rsp.errcode) {
			SPNCIFConfigInfo nccfg = new SPNCIFConfigInfo();
			// The TLV fields must be read in exactly this order: address, DNS count and entries,
			// WINS count and entries, route count and pairs, route option, auto flag, DNS suffix.
			// Each count says how many strings follow, so a DNS count of 2 means two getStr calls
			// before the WINS count, and reordering any read shifts every later field.
			nccfg.ipaddr = rsp.tlv.getStr();
			int dnsCount = rsp.tlv.getInt();
			List<String> dnsList = new ArrayList<String>();
			for (int i = 0; i < dnsCount; ++i) {
				dnsList.add(rsp.tlv.getStr());
			}
			nccfg.dns = dnsList.toArray(new String[dnsList.size()]);
			int winsCount = rsp.tlv.getInt();
			List<String> winsList = new ArrayList<String>();
			for (int i = 0; i < winsCount; ++i) {
				winsList.add(rsp.tlv.getStr());
			}
			nccfg.wins = winsList.toArray(new String[winsList.size()]);
			int routeCount = rsp.tlv.getInt();
			List<String[]> routeList = new ArrayList<String[]>();
			for (int i = 0; i < routeCount; ++i) {
				// Each route is kept as two consecutive strings, stored in the order they arrive.
				String[] route = new String[2];
				route[0] = rsp.tlv.getStr();
				route[1] = rsp.tlv.getStr();
				routeList.add(route);
			}
			nccfg.routes = routeList.toArray(new String[routeList.size()][]);
			nccfg.routeOpt = rsp.tlv.getInt();
			// Any nonzero value enables automatic routing.
			nccfg.routeAuto = 0 != rsp.tlv.getInt();
			nccfg.dns_suffix = rsp.tlv.getStr();
			rsp.setData(nccfg);
		}
		return rsp;
	}

	/**
	 * 软客户端注销
	 */
	public static void logout(String vpn_host, int vpn_port, String vpn_sni, byte[] ticket, String ticketstr) {
		GatewayReq req = new GatewayReq(33554951);
		// Logout identifies the session by both forms of the ticket.
		req.ticket = ticket;
		req.ticketstr = ticketstr;
		req.data.put("hostcheck_result", 0);
		// The response is discarded, so a failed logout is not reported to the caller.
		GatewayAgent.request(req, vpn_host, vpn_port, vpn_sni);
	}

	/**
	 * 软客户端心跳
	 */
	public static boolean heartbeat(String vpn_host, int vpn_port, String vpn_sni) {
		GatewayReq req = new GatewayReq(33554954);
		// True only when the gateway answers with errcode 0; network failures give false.
		return GatewayAgent.request(req, vpn_host, vpn_port, vpn_sni).errcode == 0;
	}

	/**
	 * Sends a host-bind request and reports success only for errcode 0.
	 */
	public static boolean putHostbind(String vpn_host, int vpn_port, String vpn_sni) {
		PutHostBind req = new PutHostBind();
		return GatewayAgent.request(req, vpn_host, vpn_port, vpn_sni).errcode == 0;
	}
}
