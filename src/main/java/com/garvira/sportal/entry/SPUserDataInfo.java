/*
 * Collects per-user session data from broker JSON. fromBrokerJSON reads scalar settings, delegates
 * policy parsing to SPUserPolicy.fromBrokerJSON, adds host mappings through addIPHost and sorts
 * services into NC and proxy lists by access mode. Fields such as vpn_ip, userpass, machineid,
 * deviceTime, userExpires, pkg_appinfo and loads are not set by that parser.
 */
package com.garvira.sportal.entry;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPUserDataInfo implements Serializable {

    private static final long serialVersionUID = 5947365848437806608L;

	public String vpn_ip = "";
	public String gateway_version = "";
	public String userpass = "";
	public int needsBind = 0;
	public String machineid = "";
	public int compress = 0;
	public long deviceTime = 0;
	
	public int eid = 0;
	public int uid = 0;
	public String username = "";
	public String userDomain = "";
	public int userExpires = 0;
	public int rdpOptimize = 0;
	public int noBlockHeaderEnabled = 0;
	public String smxAlgCipher = "";
	
	public SPUserPolicy policy = new SPUserPolicy();

	public SPAppInfo pkg_appinfo = null;

	public List<IPHost> iphosts = new ArrayList<IPHost>();  // app 域名配置
	public List<SPLoadItem> loads = new ArrayList<SPLoadItem>();
	
	public List<SPServiceInfo> proxySvcList = new ArrayList<SPServiceInfo>();  // 代理隧道资源
	public List<SPServiceInfo> ncSvcList = new ArrayList<SPServiceInfo>();

	public void addIPHost(String hostname, String iaddr) {
		if (TextUtils.isEmpty(hostname))
			return;
		if (TextUtils.isEmpty(iaddr))
			return;
		if (iaddr.equals("0.0.0.0"))
			return;
		for (IPHost iphost : this.iphosts) {
			if (iphost.host.equalsIgnoreCase(hostname)) {
				return;
			}
		}
		this.iphosts.add(new IPHost(iaddr, hostname));
	}

	public static SPUserDataInfo fromBrokerJSON(JSONObject json) {
		SPUserDataInfo userdata = new SPUserDataInfo();

		userdata.needsBind = json.optInt("hostbind_needs");
		userdata.eid = json.optInt("eid");
		userdata.uid = json.optInt("uid");
		userdata.userDomain = json.optString("domain");
		userdata.username = json.optString("username");
		userdata.gateway_version = json.optString("gateway_version");
		userdata.compress = json.optInt("compress");
		userdata.rdpOptimize = json.optInt("rdp_optimize");
		userdata.noBlockHeaderEnabled = json.optInt("tunnel_block_tlv");
		userdata.smxAlgCipher = json.optString("sslsmx_alg_cipher");
		userdata.policy = SPUserPolicy.fromBrokerJSON(json);

		JSONArray iphosts = json.optJSONArray("iphosts");
		for (int i = 0; iphosts != null && i < iphosts.length(); i++) {
			try {
				String[] host = iphosts.optString(i).split(" ");
				userdata.addIPHost(host[1], host[0]);
			} catch (Exception e) {
				continue;
			}
		}

		JSONArray services = json.optJSONArray("services");
		for (int i = 0; services != null && i < services.length(); i++) {
			SPServiceInfo svc = SPServiceInfo.fromBrokerJSON(services
					.optJSONObject(i));
			// Only ACCESS_NC goes to ncSvcList; proxy, RDP and any other access value land in
			// proxySvcList, each list keeping array order.
			if (svc.access == SPServiceInfo.ACCESS_NC) {
				userdata.ncSvcList.add(svc);
			} else {
				userdata.proxySvcList.add(svc);
			}
		}

		return userdata;
	}

}
