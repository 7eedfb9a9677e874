/*
 * Parses sub-account entries, each tied to a main SSO entry through ssoid, using the same
 * list-then-item scheme as SPServiceSSOInfo.
 */
package com.garvira.sportal.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPServiceSSOSubInfo implements Serializable {

	private static final long serialVersionUID = -6547345532103328081L;
	public int 		subid;	// 子帐号编号
	public int		ssoid;	// 关联主ssoid
	public String	account;// 子帐号
	public String	password;// 子帐号绑定密码
	
	public static List<SPServiceSSOSubInfo> parseList(JSONArray items) {
		JSONObject item;
		List<SPServiceSSOSubInfo> ssoList = new ArrayList<SPServiceSSOSubInfo>();
		if (items != null) {
			int len = items.length();
			for (int i = 0; i < len; i++) {
				// Elements that are not JSON objects throw and are skipped; a null array yields an
				// empty list.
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
	
	public static SPServiceSSOSubInfo parseItem(JSONObject item) {
		SPServiceSSOSubInfo sso = new SPServiceSSOSubInfo();
		// JSON "id" becomes subid and "subaccount" becomes account.
		sso.subid = item.optInt("id", 0);
		sso.ssoid = item.optInt("ssoid", 0);
		sso.account = item.optString("subaccount", "");
		sso.password = item.optString("password", "");
		return sso;
	}

}
