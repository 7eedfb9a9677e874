/*
 * Models the portal settings the broker sends: antivirus and registration switches, certificate
 * and sslsmx options, an extra VPN port, a password policy and the list of authentication servers.
 * fromBrokerJSON builds it in one pass, delegating the nested policy to SPPasswordPolicy and each
 * server to SPAuthServerInfo; getAuthServerByID and getAuthServerByName then search that list.
 */
package com.garvira.sportal.entry;

import com.garvira.comm.utils.SPStringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPPortalInfo implements Serializable {

	private static final long serialVersionUID = 9063181632020214895L;
	
	public SPPasswordPolicy passwPolicy;
	public List<SPAuthServerInfo> authList;
    public  boolean antivirus;

    public int showAuthen;
    public int certPolicy;
    public int carrierTypes;

    public int smxAlgID;
    public String smxAlgCipher;
    public String smxContainer;
    public String smxApp;
    public boolean smxCertEnable;
	
	public boolean canUserRegist;
	public boolean retrievePassw;

	public int     vpnPortEx;


	public SPPortalInfo() {
		passwPolicy = new SPPasswordPolicy();
		authList = new ArrayList<SPAuthServerInfo>();
		antivirus = false;
		canUserRegist = false;
		retrievePassw = false;
		carrierTypes = 0;
		smxAlgID = 0;
		smxAlgCipher = "";
		smxContainer = "";
		smxApp = "";
		smxCertEnable = false;
		vpnPortEx = 0;
	}

	/*
	 * Converts the terminal type bits into a mask: bits 0..3 map to 1, 8, 4, 2,
	 * any of bits 4..7 sets 0x100, and 0 selects everything.
	 */
	public static int terminalMask(int terminalTypes) {
		// Example: 0x12 sets bit 1 (adds 8) and has 0x10 inside 0xF0 (adds 256), giving 0x108.
		int mask = 0;
		if (terminalTypes == 0) {
			mask = 0xFFFF;
		}
		else {
			if ((terminalTypes & 0x01) == 1)
				mask |= 1;
			if (((terminalTypes>>1) & 0x01) == 1)
				mask |= 8;
			if (((terminalTypes>>2) & 0x01) == 1)
			    mask |= 4;
			if (((terminalTypes>>3) & 0x01) == 1)
			    mask |= 2;

			if ((terminalTypes & 0xF0) > 0)
                mask |= 256;
		}
		return mask;
	}

	/**
	 * json must not be null, since its getters are called directly. Flags are true only for values
	 * above 0, and vpn_port_ext is 0 when absent.
	 */
	public static SPPortalInfo fromBrokerJSON(JSONObject json) {
		SPPortalInfo portal = new SPPortalInfo();
		portal.antivirus = json.optInt("antivirus") > 0;
        portal.showAuthen = json.optInt("show_authen");
        portal.certPolicy = json.optInt("cert_policy");
        portal.carrierTypes = json.optInt("carrier_option");
        portal.canUserRegist = json.optInt("registable") > 0;
        portal.retrievePassw = json.optInt("retrievable") > 0;
		// A missing password_policy gives the default policy; a present one fills its absent keys
		// with 0.
		portal.passwPolicy = SPPasswordPolicy.fromBrokerRsp(json.optJSONObject("password_policy"));
		portal.smxAlgID = json.optInt("sslsmx_alg_id");
		portal.smxAlgCipher = json.optString("sslsmx_alg_cipher");
		portal.smxContainer = json.optString("sslsmx_container");
		portal.smxApp = json.optString("sslsmx_app");
		portal.smxCertEnable = json.optInt("sslsmx_cert_enable") > 0;
		portal.vpnPortEx = json.optInt("vpn_port_ext",0);

		JSONArray authsvrs = json.optJSONArray("authsvrs");
		if (authsvrs != null) {
			for (int i=0; i<authsvrs.length(); i++) {
				// An element that is not an object yields an entry with all defaults, id 0
				// included.
				portal.authList.add(SPAuthServerInfo.fromBrokerJSON(authsvrs.optJSONObject(i)));
			}
		}
		return portal;
	}
	
	public SPAuthServerInfo getAuthServerByID(int auth_id) {
		SPAuthServerInfo auth = null;
		// The first server with a matching id wins; no match returns null.
		for (SPAuthServerInfo s : authList) {
			if (s.id == auth_id) {
				auth = s;
				break;
			}
		}
		return auth;
	}
	
	public SPAuthServerInfo getAuthServerByName(String auth_name) {
		SPAuthServerInfo auth = null;
		auth_name = SPStringUtil.opt(auth_name);
		// An empty name after SPStringUtil.opt matches nothing, so null is returned without
		// scanning.
		if (auth_name.length()>0) {
			for (SPAuthServerInfo s : authList) {
				if (auth_name.equals(s.name)) {
					auth = s;
					break;
				}
			}
		}
		return auth;
	}
}
