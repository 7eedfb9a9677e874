/*
 * Wraps a REST reply: parse loads every field as a string, lifts status and message out, and
 * leaves the rest for getFieldStr and getFieldInt.
 */
package com.garvira.sportal.entry;

import java.io.Serializable;

import org.json.JSONObject;

public class SPRESTRsp implements Serializable {

	private static final long serialVersionUID = -8621201419075679773L;
	
	public int status;
	public String message;
	protected SPLiteBundle data;
	
	public SPRESTRsp() {
		status = 200; //default value is ok
		message = "";
		data = new SPLiteBundle();
	}
	
	public void parse(JSONObject json) {
		data.fromJSON(json);
		// A reply without status gives 0 here, not the default 200.
		status = data.getInt("status");
		message = data.getStr("message");

		data.remove("status");
		data.remove("message");

		onParsed();
	}
	
	public String getFieldStr(String name) {
		return data.getStr(name);
	}
	
	public int getFieldInt(String name) {
		return data.getInt(name);
	}
	
	protected void onParsed() {}
}
