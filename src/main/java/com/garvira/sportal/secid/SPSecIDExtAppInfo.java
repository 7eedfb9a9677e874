/*
 * Holds one external app's id, Android package name, signature hash, title, icon reference and web
 * URL, and converts it to and from JSON using the same six keys in both directions, so
 * fromJSON(toJSON()) gives back every string field.
 */
package com.garvira.sportal.secid;

import android.graphics.Bitmap;

import com.garvira.comm.utils.SPJSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class SPSecIDExtAppInfo implements Serializable
{
	private static final long serialVersionUID = 1422226930065993788L;

	public  String  appid;
	public  String  pkgname;
	public  String  sighash;
	public  String  title;
	public  String  icon;
	public  String  url;
	
	/**
	 * Neither JSON method reads or sets this field, so it stays null until other code fills it.
	 */
	public  Bitmap  icon_bitmap  = null; 

	
	/**
	 * Any key that is absent is read by optString as an empty string, so no field comes back null.
	 */
	public static SPSecIDExtAppInfo fromJSON(JSONObject json)
	{
		SPSecIDExtAppInfo  app  = new SPSecIDExtAppInfo();

		app.appid = json.optString("app_id");
		app.pkgname = json.optString("app_android_pkgname");
		app.sighash = json.optString("app_android_sighash");
		app.title = json.optString("app_title");
		app.icon = json.optString("app_icon");
		app.url = json.optString("app_web_url");
		
		return app;
	}


	public JSONObject toJSON()
	{
		JSONObject  json  = new JSONObject();

		SPJSONUtil.put(json, "app_id", this.appid);
		SPJSONUtil.put(json, "app_android_pkgname", this.pkgname);
		SPJSONUtil.put(json, "app_android_sighash", this.sighash);
		SPJSONUtil.put(json, "app_title", this.title);
		SPJSONUtil.put(json, "app_icon", this.icon);
		SPJSONUtil.put(json, "app_web_url", this.url);
		
		return json;
	}
}
