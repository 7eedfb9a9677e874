/*
 * Holds proxy server switches and credentials: initialize resets them, fromProperties loads them
 * from proxy_-prefixed properties, and toJSON writes them under unprefixed keys with flags as "1"
 * or "0".
 */
package com.garvira.sportal.entry;

import com.garvira.comm.utils.SPJSONUtil;

import java.util.Properties;

import org.json.JSONObject;

public class SPProxyServerOption {

	public boolean authen;
	public String authen_user;
	public String authen_pass;
	public boolean no_bypass;
	public boolean no_hook;
	public boolean no_http;
	public boolean no_socks4;
	public boolean no_socks5;

	/**
	 * Returns this so a reset can be chained.
	 */
	public SPProxyServerOption initialize() {
		authen = false;
		authen_user = "";
		authen_pass = "";
		no_bypass = false;
		no_hook = false;
		no_http = false;
		no_socks4 = false;
		no_socks5 = false;
		return this;
	}
	
	public SPProxyServerOption() {
		initialize();
	}
	
	public void fromProperties(Properties props) {
		// A flag is true only when its trimmed value is exactly "1"; "true" or "yes" gives false,
		// and so does a missing key.
		authen = props.getProperty("proxy_authen_enable", "0").trim().equals("1");
		// User name and password are taken untrimmed, and are empty when absent.
		authen_user = props.getProperty("proxy_authen_user", "");
		authen_pass = props.getProperty("proxy_authen_pass", "");
		// no_hook is not read here, so it keeps its current value.
		no_bypass = props.getProperty("proxy_no_bypass", "0").trim().equals("1");
		no_http = props.getProperty("proxy_no_http", "0").trim().equals("1");
		no_socks4 = props.getProperty("proxy_no_socks4", "0").trim().equals("1");
		no_socks5 = props.getProperty("proxy_no_socks5", "0").trim().equals("1");
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "authen_enable", authen ? "1" : "0");
		SPJSONUtil.put(json, "authen_user", authen_user);
		SPJSONUtil.put(json, "authen_pass", authen_pass);
		SPJSONUtil.put(json, "no_bypass", no_bypass ? "1" : "0");
		SPJSONUtil.put(json, "no_hook", no_hook ? "1" : "0");
		SPJSONUtil.put(json, "no_http", no_http ? "1" : "0");
		SPJSONUtil.put(json, "no_socks4", no_socks4 ? "1" : "0");
		SPJSONUtil.put(json, "no_socks5", no_socks5 ? "1" : "0");
		return json;
	}
}
