/*
 * Parses single sign-on entries from JSON. parseList walks an array and hands each element to
 * parseItem, which copies keys into fields; missing keys give 0 or an empty string.
 */
package com.garvira.sportal.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPServiceSSOInfo implements Serializable {

	private static final long serialVersionUID = -1776178410128671082L;

	public int		ssoid;	// sso编号
	public int		type;
	public int		svcid;	// 资源编号
	public String	url;	// 链接地址
	public String	username;// 主帐号
	public String	domain;	// 域名
	public String	password;// 主帐号密码，可能为空
	public String	code;	// JS
	public String	submit;	// 提交按钮ID
	public int		source;	// 密码类型
	public int		lock;	// 是否主密码锁定
	
	public static List<SPServiceSSOInfo> parseList(JSONArray items) {
		JSONObject item;
		List<SPServiceSSOInfo> ssoList = new ArrayList<SPServiceSSOInfo>();
		if (items != null) {
			int len = items.length();
			for (int i = 0; i < len; i++) {
				// An element that is not a JSON object makes getJSONObject throw and is skipped,
				// so the result can be shorter than the array; a null array gives an empty list.
				try {
					item = items.getJSONObject(i);
					ssoList.add(parseItem(item));
				} catch (Exception e) {
					continue;
				}
			}
		}
		return ssoList;
	}
	
	public static SPServiceSSOInfo parseItem(JSONObject item) {
		SPServiceSSOInfo sso = new SPServiceSSOInfo();
		// JSON "id" maps to ssoid, "serviceid" to svcid and "lock_yn" to lock.
		sso.ssoid = item.optInt("id", 0);
		sso.type = item.optInt("type", 0);
		sso.svcid = item.optInt("serviceid", 0);
		sso.url = item.optString("url", "");
		sso.username = item.optString("username", "");
		sso.domain = item.optString("domain", "");
		sso.password = item.optString("password", "");
		sso.code = item.optString("code", "");
		sso.submit = item.optString("submit", "");
		sso.source = item.optInt("source", 0);
		sso.lock = item.optInt("lock_yn", 0);
		return sso;
	}

}
