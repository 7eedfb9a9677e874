/*
 * Holds password rules from the broker: length bounds, counts for digit, lower, upper and special
 * characters, expiry and alert days, and two yes/no flags. fromBrokerRsp reads them and toJSON
 * writes them back under the same keys.
 */
package com.garvira.sportal.entry;

import com.garvira.comm.utils.SPJSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class SPPasswordPolicy implements Serializable {

	private static final long serialVersionUID = 5428926930065993788L;
	
	public int minLen;
	public int maxLen;
	public int digit;
	public int lower;
	public int upper;
	public int special;
	public int expireDays;
	public int alertDays;
	public boolean resetFirstLogon;
	public boolean sameToOld;
	
	public SPPasswordPolicy() {
		minLen = 6;
		maxLen = 32;
		digit = 0;
		lower = 0;
		upper = 0;
		special = 0;
		expireDays = 0;
		alertDays = 0;
		resetFirstLogon = false;
		sameToOld = false;
	}
	
	public static SPPasswordPolicy fromBrokerRsp(JSONObject json) {
		SPPasswordPolicy policy = new SPPasswordPolicy();
		// A null object keeps the defaults of 6 and 32 for the lengths; a present object lacking
		// min_len sets minLen to 0, since optInt returns 0.
		if (json != null) {
			policy.minLen = json.optInt("min_len");
			policy.maxLen = json.optInt("max_len");
			policy.digit = json.optInt("digit");
			policy.lower = json.optInt("lower");
			policy.upper = json.optInt("upper");
			policy.special = json.optInt("special");
			policy.expireDays = json.optInt("expire_days");
			policy.alertDays = json.optInt("alert_days");
			// Any non-zero integer counts as true.
			policy.resetFirstLogon = json.optInt("reset_1st_logon") != 0;
			policy.sameToOld = json.optInt("same_to_old") != 0;
		}
		return policy;
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// Every value goes out as a string, with the flags as "1" or "0"; optInt parses numeric
		// strings, so fromBrokerRsp can read this output back.
		SPJSONUtil.put(json, "min_len", String.valueOf(minLen));
		SPJSONUtil.put(json, "max_len", String.valueOf(maxLen));
		SPJSONUtil.put(json, "digit", String.valueOf(digit));
		SPJSONUtil.put(json, "lower", String.valueOf(lower));
		SPJSONUtil.put(json, "upper", String.valueOf(upper));
		SPJSONUtil.put(json, "special", String.valueOf(special));
		SPJSONUtil.put(json, "expire_days", String.valueOf(expireDays));
		SPJSONUtil.put(json, "alert_days", String.valueOf(alertDays));
		SPJSONUtil.put(json, "reset_1st_logon", resetFirstLogon ? "1" : "0");
		SPJSONUtil.put(json, "same_to_old", sameToOld ? "1" : "0");
		return json;
	}
}
