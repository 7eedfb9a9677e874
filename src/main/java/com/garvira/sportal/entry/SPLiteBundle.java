/*
 * Keeps a string-keyed map of loosely typed values that moves between an Android Bundle, JSON and
 * Base64 text. getInt and getStr convert on read, so callers need not know how a value arrived.
 * Subclasses can hook beforeOutput, run before toJSON writes, and afterInput, run after fromJSON
 * loads.
 */
package com.garvira.sportal.entry;

import android.os.Bundle;
import android.util.Base64;

import com.garvira.comm.utils.SPJSONUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SPLiteBundle implements Serializable {

	private static final long serialVersionUID = -3626767150347754818L;

	protected Map<String,Object> mData;
	
	public SPLiteBundle() {
		this((Bundle)null);
	}
	
	public SPLiteBundle(Bundle data) {
		mData = new HashMap<String,Object>();
		if (data != null) {
			// Copies each Bundle entry as its original object, so values keep their types here.
			for (String key : data.keySet()) {
				mData.put(key, data.get(key));
			}
		}
	}
	
	public void clear() {
		mData.clear();
	}
	
	public Set<String> keySet() {
		return mData.keySet();
	}
	
	public JSONObject toJSON(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		
		beforeOutput();
		for (String key : mData.keySet()) {
			SPJSONUtil.put(json, key, mData.get(key));
		}
		return json;
	}
	
	public void fromJSON(JSONObject json) {
		mData.clear();
		// Every value is kept as its toString form, so a nested object becomes its JSON text and a
		// number becomes a string that getInt parses back.
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			mData.put(key, value != null ? value.toString() : "");
		}
		afterInput();
	}
	
	public SPLiteBundle put(String name,int value) {
		mData.put(name, value);
		return this;
	}
	
	public SPLiteBundle put(String name,String value) {
		mData.put(name, value == null ? "" : value);
		return this;
	}
	
	public void put(SPLiteBundle other) {
		if (other != null && other.mData != null) {
			for (String key : other.mData.keySet()) {
				// Copies by getStr, so the other bundle's values arrive as strings and replace any
				// entry with the same key.
				mData.put(key, other.getStr(key));
			}
		}
	}
	
	public void remove(String name ) {
		mData.remove(name);
	}
	
	public String getStr(String name) {
		return getStr(name, "");
	}
	
	public String getStr(String name,String defv) {
		Object o = mData.get(name);
		return o != null ? o.toString() : defv;
	}
	
	public int getInt(String name) {
		return getInt(name, 0);
	}
	
	/**
	 * Numbers are truncated by intValue; other values are parsed after trimming, so " 42 " gives
	 * 42 while "4.5" or "abc" returns defv.
	 */
	public int getInt(String name,int defv) {
		Object o = mData.get(name);
		if (o != null) {
			if (o instanceof Number) {
				defv = ((Number)o).intValue();
			}
			else {
				try {
					defv = Integer.parseInt(o.toString().trim());
				}
				catch (Exception e){}
			}
		}
		return defv;
	}
	
	@Override
	public String toString() {
		return mData.toString();
	}
	
	public String toBase64String() {
		return Base64.encodeToString(toJSON(null).toString().getBytes(),Base64.NO_WRAP);
	}
	
	public void fromBase64String(String str) {
		clear();
		String jstr = new String(Base64.decode(str, Base64.NO_WRAP));
		fromJSON(SPJSONUtil.parseObject(jstr));
	}
	
	//can be overridden by subclasses
	protected void beforeOutput() {}
	//can be overridden by subclasses
	protected void afterInput() {}
	
	
}
