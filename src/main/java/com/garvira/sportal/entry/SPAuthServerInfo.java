/*
 * Holds one authentication server entry from the broker: a top-level id and name, a
 * sub-authentication part whose sub_type takes one of the AUTH_TYPE_ codes, carried credentials
 * and verify-code settings. fromBrokerJSON fills it from a JSON object, and being Serializable
 * lets it be serialized as part of SPPortalInfo's list.
 */
package com.garvira.sportal.entry;

import java.io.Serializable;

import org.json.JSONObject;

public class SPAuthServerInfo implements Serializable {
	
	/**
	 * Fixed so serialized instances stay readable after compatible field changes; changing it
	 * makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = -8670277152761796986L;
	
	public static final int AUTH_TYPE_LOCAL = 0;
	public static final int AUTH_TYPE_RADIUS = 1;
	public static final int AUTH_TYPE_LDAP = 2;
	public static final int AUTH_TYPE_AD = 3;
	public static final int AUTH_TYPE_OCSP = 4;
	public static final int AUTH_TYPE_CERT = 5;
	public static final int AUTH_TYPE_FINGER = 6;
	public static final int AUTH_TYPE_POP3 = 7;
	public static final int AUTH_TYPE_SMTP = 8;
	public static final int AUTH_TYPE_VCODE_SMS = 9;
	public static final int AUTH_TYPE_HTTP = 10;
	public static final int AUTH_TYPE_DB = 11;
	public static final int AUTH_TYPE_TOKEN_OTP = 12;
	public static final int AUTH_TYPE_CERTPASSW = 13;
	public static final int AUTH_TYPE_VCODE_MAIL = 14;
	public static final int AUTH_TYPE_LANXIN = 15;
	public static final int AUTH_TYPE_SECID = 16;
	public static final int AUTH_TYPE_IMAP = 17;
	public static final int AUTH_TYPE_QRCODE = 18;
	public static final int AUTH_TYPE_CERT_SIGN = 19;

	public int id = 0;
	public String name = "";
	
	//sub-auth
	public int sub_id = 0;
	public String sub_name = "";
	/**
	 * A JSON object without auth_sub_type yields 0, which is AUTH_TYPE_LOCAL, the same as this
	 * default.
	 */
	public int sub_type = AUTH_TYPE_LOCAL;
	public String sub_uname = "";
	public int sub_qrcode = 0;
	public int sub_token = 0;
	public String sub_key_container = "";
	public String sub_key_app = "";
	public String sub_cert_type = "";
	
	//carry
	public int carry = 0;
	public String carry_uname = "";
	public String carry_passw = "";
	
	//vcode
	public int vcode_option = 0;
	public String vcode_target = "";
	
	
	public static SPAuthServerInfo fromBrokerJSON(JSONObject json) {
		SPAuthServerInfo authsvr = new SPAuthServerInfo();
		// A null object returns all defaults; otherwise each absent key becomes 0 or an empty
		// string, overwriting the defaults.
		if (json != null) {
			authsvr.id = json.optInt("auth_id");
			authsvr.name = json.optString("auth_name");
			authsvr.sub_id = json.optInt("auth_sub_id");
			authsvr.sub_name = json.optString("auth_sub_name");;
			authsvr.sub_type = json.optInt("auth_sub_type");
			authsvr.sub_uname = json.optString("auth_sub_uname");
			authsvr.sub_qrcode = json.optInt("auth_qrcode_flag");
			authsvr.sub_token = json.optInt("auth_token_flag");
			authsvr.carry = json.optInt("auth_carry");
			authsvr.carry_uname = json.optString("auth_carry_uname");
			authsvr.carry_passw = json.optString("auth_carry_passw");
			authsvr.vcode_option = json.optInt("verify_code_option");
			// Only the verify-code target is trimmed of surrounding whitespace.
			authsvr.vcode_target = json.optString("verify_code_target").trim();
		}
		return authsvr;
	}
}
