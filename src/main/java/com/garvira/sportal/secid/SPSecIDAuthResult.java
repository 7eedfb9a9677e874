package com.garvira.sportal.secid;

import org.json.JSONObject;

/**
 * secid_auth_app 的返回数据
 */
public class SPSecIDAuthResult {
    public JSONObject data = new JSONObject();

    public void parse(JSONObject json) {
        // The given object is kept as is.
        data = json;
    }
}
