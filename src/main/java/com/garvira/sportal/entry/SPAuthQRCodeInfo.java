package com.garvira.sportal.entry;

import org.json.JSONObject;

/**
 * 二维码快速认证信息（sac_qrcode_get / sac_qrcode_check 的返回数据）
 */
public class SPAuthQRCodeInfo {
	public int status;      // 200 成功, 405 等待授权
	public String message = "";
	public String sid = "";
	public String qrcode_data = "";
	public String qrcode_url = "";
	public String token = "";
	public String uid = "";

	public void parse(JSONObject json) {
		// optInt and optString give 0 and "" for missing keys, so an absent field overwrites any
		// earlier value.
		status = json.optInt("status");
		message = json.optString("message");
		sid = json.optString("sid");
		qrcode_data = json.optString("qrcode_data");
		qrcode_url = json.optString("qrcode_url");
		token = json.optString("token");
		uid = json.optString("uid");
	}
}
