/*
 * Carries a response's error code, message, raw JSON and a typed payload set through setData and
 * read through data().
 */
package com.garvira.sportal.entry;

import org.json.JSONObject;

public class SPMsgRsp<T> {
	public int errcode;
	public String errmsg;
	public JSONObject json;
	
	protected T _data;
	
	public SPMsgRsp() {
		errcode = Integer.MAX_VALUE;
		errmsg = "";
		json = null;
		_data = null;
	}
	
	public T data() {
		return _data;
	}
	
	public void setData(T data) {
		_data = data;
	}
}
