/*
 * Describes one app entry from a broker JSON object. fromBrokerJSON copies the scalar fields with
 * org.json opt getters, so absent keys give 0 or an empty string. It then decodes the optional
 * launchers list, adding each label and class-name pair through addLauncher.
 */
package com.garvira.sportal.entry;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPAppInfo {
	public int appid;
	public String pkgname;
	public String title;
	public String version;
	public long mtime;
	public long filesize;
	public String comment;
	public int downloads;
	public String pubtime;
	public String app_identify;
	public String appfile;
	public String iconfile;
	public List<Launcher> launchers;
	
	public static class Launcher {
		public String label;
		public String clsname;
	}
	
	public SPAppInfo() {
		launchers = new ArrayList<Launcher>();
	}
	
	/**
	 * True when at least one launcher was recorded; the constructor starts with an empty list, so
	 * a fresh instance returns false.
	 */
	public boolean isHidden() {
		return launchers != null && launchers.size() > 0;
	}
	
	public void addLauncher(String label,String cls) {
		Launcher l = new Launcher();
		l.label = label;
		l.clsname = cls;
		launchers.add(l);
	}
	
	public static SPAppInfo fromBrokerJSON(JSONObject json) {
		SPAppInfo app = new SPAppInfo();
		app.appid = json.optInt("id");
		app.pkgname = json.optString("package_name");
		app.title = json.optString("title");
		app.version = json.optString("version");
		app.mtime = json.optInt("mtime");
		app.filesize = json.optLong("file_size");
		app.comment = json.optString("comment");
		app.downloads = json.optInt("downloads");
		app.pubtime = json.optString("pub_time");
		app.app_identify = json.optString("app_identify");
		app.appfile = json.optString("app_file");
		app.iconfile = json.optString("icon_path");
		
		// launchers holds Base64 text of a JSON array of objects with label and class keys; only
		// the array parsing sits inside the try, so a parse error ends the loop and keeps the
		// launchers added before it.
		String launchers = json.optString("launchers");
		if (!TextUtils.isEmpty(launchers)) {
			String launchersJson= new String(Base64.decode(launchers, Base64.NO_WRAP));
			try {
				JSONArray classes = new JSONArray(launchersJson);
				for (int j=0; j<classes.length(); j++) {
					JSONObject cls = classes.optJSONObject(j);
					app.addLauncher(cls.optString("label"), cls.optString("class"));
				}
			} catch (Exception e) {}
		}
		return app;
	}
}
