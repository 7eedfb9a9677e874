/*
 * Builds the app store requests, an app list query and an app comment, as GatewayReq JSON data and
 * sends them synchronously through GatewayAgent.request. The JSON of a successful reply is turned
 * into SPAppInfo or SPAppCommentInfo objects, which are attached with setData. Both methods block
 * the calling thread for the whole network exchange.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;
import android.util.Base64;

import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.sportal.entry.SPAppCommentInfo;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VPN网关AppStore功能代理，该类仅在SDK内部使用.
 *
 */
public class GatewayAgentAppstore {
	
	/**
	 * 动态获取应用列表信息
	 * @param host 访问主机
	 * @param port 主机访问端口
	 * @param sni 主机SNI域名
	 * @param tktstring 登录口凭据
	 * @param pkgname 过滤包名（只获取指定包名信息）
	 * @return 返回请求结果
	 */
	public static GatewayRsp queryAppList(String host, int port, String sni, String tktstring, String pkgname) {
		// Delegates with an empty application identify, so no identify filter is applied.
		return queryAppList(host, port, sni, tktstring, pkgname, "");
	}
	
	/**
	 * 动态获取应用列表信息
	 * @param host 访问主机
	 * @param port 主机访问端口
	 * @param sni 主机SNI域名
	 * @param tktstring 登录口凭据
	 * @param pkgname 过滤包名（只获取指定包名信息）
	 * @param appidentify 应用集成时的标识
	 * @return 返回请求结果
	 */
	public static GatewayRsp queryAppList(String host, int port, String sni, String tktstring, String pkgname, String appidentify) {
		GatewayReq req = new GatewayReq(GatewayAgent.VPN_QUERY_APP_LIST);
		req.ticketstr = tktstring;
		// Null or empty filters are sent as "", so the keys are always present in the request.
		req.data.put("package_name", (TextUtils.isEmpty(pkgname)?"":pkgname));
		req.data.put("app_identify", (TextUtils.isEmpty(appidentify)?"":appidentify));
		req.data.put("os", "Android");
		
		GatewayRsp rsp = GatewayAgent.request(req, host, port, sni);
		
		// 将json应用对象转为实体对象并返回
		List<SPAppInfo> appList = new ArrayList<>();
		// On an error code or a missing JSON body, the list stays empty. It is still set below, so
		// callers get an empty list rather than no data.
		if( 0 == rsp.errcode && null!=rsp.json ) {
			JSONArray applist = rsp.json.optJSONArray("applist");
			for( int i=0; null!=applist && i<applist.length(); ++i ) {
				SPAppInfo appinfo = new SPAppInfo();
				
				JSONObject app = applist.optJSONObject(i);
				// Absent fields fall back to 0 or "".
				appinfo.appid = app.optInt("id", 0);
				appinfo.pkgname = app.optString("package_name", "");
				appinfo.title = app.optString("name", "");
				appinfo.version = app.optString("version", "");
				appinfo.mtime = app.optInt("mtime", 0);
				appinfo.filesize = app.optLong("app_size", 0);
				appinfo.comment = app.optString("remark", "");
				appinfo.iconfile = app.optString("icon_path", "");
				appinfo.downloads = app.optInt("download_count", 0);
				appinfo.pubtime = app.optString("time", "");
				appinfo.app_identify = app.optString("app_identify", "");
				if( !TextUtils.isEmpty(appinfo.iconfile) ) {
					// 生成https访问地址
					appinfo.iconfile = String.format(Locale.ENGLISH, "https://%s:%d%s", host, port, appinfo.iconfile);
				}
				
				// 应用下载地址：https://<host>:<port>/fw/down.php?id=<appid> （APK文件直接下载）
				appinfo.appfile = app.optString("app_name", "");
				// app_name only decides whether a download exists. Its value is replaced by a
				// download address built from the app id.
				if( !TextUtils.isEmpty(appinfo.appfile) ) {
					// 需要构件APK的下载地址
					appinfo.appfile = String.format(Locale.ENGLISH, "https://%s:%d/fw/down.php?id=%d", host, port, appinfo.appid);
				}
				
				// 启动项
				String launchers = app.optString("launchers");
				if( !TextUtils.isEmpty(launchers) ) {
					// Launchers arrive as Base64 text of a JSON array holding label and class
					// pairs. If JSON parsing fails partway, launchers added before the failure are
					// kept.
					launchers = new String(Base64.decode(launchers, Base64.NO_WRAP));
					try { 
						JSONArray activities = new JSONArray(launchers);
						for( int j=0; j<activities.length(); ++j ) {
							JSONObject activity = activities.optJSONObject(j);
							appinfo.addLauncher(activity.optString("label"), activity.optString("class"));
						}
					}
					catch(Exception e) {
						// Ignore here
					}
				}
				appList.add(appinfo);
			}
		}
		
		// 将数据对象设置给应用
		rsp.setData(appList);
		return rsp;
	}
	
	/**
	 * 应用评论
	 * @param host 访问主机
	 * @param port 访问端口
	 * @param sni 主机SNI域名
	 * @param tktstring 访问凭据
	 * @param appid 应用ID
	 * @param userid 用户ID
	 * @param appname 应用名称
	 * @param username	用户名
	 * @param msg 评论消息
	 * @param stars 星级
	 * @return 返回请求的结果
	 */
	public static GatewayRsp comment(String host, int port, String sni, String tktstring, int appid, int userid, String appname, String username, String msg, int stars) {
		GatewayReq req = new GatewayReq(GatewayAgent.VPN_QUERY_APP_COMMENT);
		req.ticketstr = tktstring;
		req.data.put("sid", appid);
		req.data.put("userid", userid);
		req.data.put("username", username);
		req.data.put("server", host);
		req.data.put("devid", SPDeviceUtil.getDeviceInfo(null).get("devid"));
		req.data.put("product", SPDeviceUtil.getDeviceInfo(null).get("product"));
		req.data.put("os", "Android");
		req.data.put("sname", appname);
		req.data.put("type", 1);
		// With no message text, the request is sent with time and star set to 0 and empty content.
		if( TextUtils.isEmpty(msg) ) {
			req.data.put("time", 0);
			req.data.put("content", "");
			req.data.put("star", 0);
		}
		else {
			// The timestamp is in seconds, not milliseconds.
			req.data.put("time", (int)(System.currentTimeMillis()/1000));
			req.data.put("content", msg);
			req.data.put("star", stars);
		}
		
		GatewayRsp rsp = GatewayAgent.request(req, host, port, sni);
		if( 0==rsp.errcode && null!=rsp.json ) {
			String content = rsp.json.optString("content");
			// Data is attached only when the reply has non-empty content; otherwise the reply's
			// data is left as it was.
			if( false==TextUtils.isEmpty(content) ) {
				SPAppCommentInfo comment = new SPAppCommentInfo();
				comment.msg = content;
				
				comment.appid = rsp.json.optInt("sid", 0);
				comment.username = rsp.json.optString("username", "");
				// Converts seconds to milliseconds; the 1000L factor makes the multiplication
				// long, so it cannot overflow int.
				comment.time = 1000L * rsp.json.optInt("time", 0);
				comment.stars = rsp.json.optInt("star", 0);
				comment.msg = rsp.json.optString("content", "");
				rsp.setData(comment);
			}
		}
		return rsp;
	}
}
