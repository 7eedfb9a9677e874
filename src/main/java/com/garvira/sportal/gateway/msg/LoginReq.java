/*
 * Builds the password login body for sac_auth. buildJSON writes the auth server ids (or 1/1/0 when
 * authsvr is null), the credentials, fixed access fields and a DeviceInfo object from devInfo.
 * devInfo merges the device info map with BYOD values taken from the data bundle. makeLoginJSon
 * fills a request and assembles the same body outside build(), adding the ticket key itself and no
 * VPN keys.
 */
package com.garvira.sportal.gateway.msg;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 密码登录
 */
public class LoginReq extends GatewayReq
{
	/**
	 * Also sent by GetUserDataReq.
	 */
	public static final String CLIENT_VERSION = "sky.20170501" ;
	public static final String BYOD_VERIFY_URL = "extra_byod_complianceurl" ;
	public static final String BYOD_DEVICE_KEY = "extra_byod_devicekey" ;

	public SPAuthServerInfo authsvr = null;
	public String emark = "";
	public String username = "";
	public String password = "";
	public String cert = "";
	public String vpn_host;
	public int qrcode = 0;
	public int renew = 0;
	
	public LoginReq()
	{
		super(33554947);
		
		this.msgid = "sac_auth";
	}

	protected void buildJSON(JSONObject json)
	{
		SPJSONUtil.put(json,"client_version", CLIENT_VERSION);
		// Without a chosen auth server, the defaults AuthID 1, SubAuthID 1 and SubAuthType 0 are
		// sent.
		if(this.authsvr != null) {
			SPJSONUtil.put(json, "AuthID", this.authsvr.id);
			SPJSONUtil.put(json, "SubAuthID", this.authsvr.sub_id);
			SPJSONUtil.put(json, "SubAuthType", this.authsvr.sub_type);
		} else {
			SPJSONUtil.put(json, "AuthID", 1);
			SPJSONUtil.put(json, "SubAuthID", 1);
			SPJSONUtil.put(json, "SubAuthType", 0);
		}
		SPJSONUtil.put(json, "emark", this.emark);

		SPJSONUtil.put(json,"UserType", 2);
		SPJSONUtil.put(json,"UserName", username);
		SPJSONUtil.put(json,"Password", password);
		SPJSONUtil.put(json,"CertPath", cert);
		SPJSONUtil.put(json, "ClientIP", "");
		SPJSONUtil.put(json, "ClientInf","");
		SPJSONUtil.put(json, "NeedQr", qrcode);
		SPJSONUtil.put(json, "AccessMethod", 20);
		SPJSONUtil.put(json, "AccessType", 2);
		SPJSONUtil.put(json,"ClientDesc", "Android");
		SPJSONUtil.put(json,"HostName", this.vpn_host);
		SPJSONUtil.put(json,"Renew", this.renew);
		// A null context makes devInfo use the application context to read active admins.
		SPJSONUtil.put(json, "DeviceInfo", devInfo(null, this.data));
	}

	public static JSONObject devInfo(Context ctx, SPLiteBundle data) {
		Map<String, String> devinfo = SPDeviceUtil.getDeviceInfo(ctx) ;
		// When the bundle's device key differs from the device's own devid, the old devid moves to
		// sslvpn_devid and the passed value replaces it. For example, own "A" and passed "B" give
		// devid "B" and sslvpn_devid "A". An equal value changes nothing.
		if(data != null) {
			//有传入BYOD相关参数, 需要做特殊处理
			if( !TextUtils.isEmpty(data.getStr(BYOD_DEVICE_KEY)) ) {
				//保存原来的devid, 改用传入的devid
				if(!data.getStr(BYOD_DEVICE_KEY).equals( devinfo.get("devid") )) {
					devinfo.put("sslvpn_devid", devinfo.get("devid") ) ;
					devinfo.put("devid", data.getStr(BYOD_DEVICE_KEY) ) ;
				}
			} 
			// The compliance URL is added only when it is non-empty.
			if( !TextUtils.isEmpty( data.getStr(BYOD_VERIFY_URL) ) ) {
				//增加合规检查URL
				devinfo.put("compliance_url", data.getStr(BYOD_VERIFY_URL) ) ;
			}
		}
		
		JSONObject json = SPJSONUtil.mapToObject(devinfo) ;
		JSONArray admins = SPSystemUtil.getActiveAdmins(ctx == null ? SPApplication.appContext() : ctx) ;
		SPJSONUtil.put(json, "admins", admins);
		return json;
	}
	
	/**
	 * 直接创建登录包
	 * @param as_id
	 * @param username
	 * @param password
	 * @param vpn_host
	 * @return
	 */
	public static String makeLoginJSon(int as_id, int as_subid, int as_subtype, String username, String password, String vpn_host, boolean renew, String ticket, SPLiteBundle data)
	{
		LoginReq req = new LoginReq() ;
		// A null data bundle is skipped by putExtra.
		req.putExtra(data) ;
		
		req.authsvr = new SPAuthServerInfo();
        req.authsvr.id = as_id;
        req.authsvr.sub_id = as_subid;
		req.authsvr.sub_type = as_subtype;
		// With sub type 5, empty username and password are sent whatever was passed.
		if(as_subtype==5){
			req.username = "";
			req.password = "";
		}else{
			req.username = username;
			req.password = password;
		}
		req.vpn_host = vpn_host;
		req.renew = renew ? 1 : 0;

		// Same order as makeJSONString, bundle then buildJSON, but the ticket key is always
		// written, as "" when empty.
		JSONObject json = new JSONObject() ;
		req.data.toJSON(json);
		
		req.buildJSON( json ) ;
		SPJSONUtil.put(json, "ticket", TextUtils.isEmpty(ticket) ? "" : ticket) ;
		return json.toString() ;		
	}
}
