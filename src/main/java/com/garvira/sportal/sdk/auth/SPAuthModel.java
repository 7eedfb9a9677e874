/*
 * Drives a staged login against a gateway. vpnConnect fetches portal info, vpnAuth sends the first
 * factor and an optional second factor, and then user data is fetched, with a host binding and an
 * app update check inserted when needed, before the result is copied into PortalSession. Every
 * request goes through vpnRequest with this object as its callback, and onGatewayBrokerRsp
 * dispatches on the message id to start the next step, so mPendingBroker holds at most the latest
 * request. The stage field and mAuthChain are the shared state that callers read. Busy, error,
 * stage and server changes reach OnAuthModelCallback on the main thread, and saveTracks persists
 * the SPAuthRecord built while authenticating.
 */
package com.garvira.sportal.sdk.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.gateway.msg.LoginReq;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.SPVPNTool;
import com.garvira.sportal.service.PortalSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the callback of every request it sends, so all gateway responses arrive in
 * onGatewayBrokerRsp.
 */
public class SPAuthModel implements GatewayBroker.BrokerCallback {

	/**
	 * The fire helpers below call these methods directly on the main thread, or repost themselves
	 * there when called from another thread.
	 */
	public static interface OnAuthModelCallback {
		void	onAuthModelError(SPAuthModel model, int error, String errmsg);
		void    onAuthModelBusy(SPAuthModel model, boolean isBusy, String notice);
		void	onAuthModelStageChanged(SPAuthModel model, int stage);
		void	onAuthModelAuthChanged(SPAuthModel model, SPAuthServerInfo authsvr);
	}

	private Context mContext = null;

	/**
	 * Stage values; STAGE_AUTH_OVER is set only in accomplish, after the session has been filled.
	 */
	public static final int STAGE_CONNECT  = 0;
	public static final int STAGE_AUTH_UNAME = 1;
	public static final int STAGE_AUTH_VCODE = 2;
	public static final int STAGE_AUTH_OVER  = 10;

	public int stage = 0;
	/**
	 * Copied into the new track's auto_login on first-factor success; when false, saveTracks drops
	 * the stored password.
	 */
	public boolean remember = false; // 记住密码
	public String  vpn_host = "";
	public int	   vpn_port = 443;

	public SPPortalInfo portalInfo = null;
	public SPUserInfo   userinfo = null;
	public SPUserDataInfo userdata = null;

	/**
	 * True when the saved record's qrcode_flag is positive.
	 */
	public boolean qrcode_state = true;

	public SPortalConf pkgconfig = null; // 预置参数
	public SPAuthRecord record = null; // 历史记录

	/**
	 * When true, presets come from SPortalConf.load, and an app update check may run after user
	 * data arrives.
	 */
	private boolean mIsRepacked = false;

	private OnAuthModelCallback mCallback = null;

	/**
	 * Started by a successful first-factor response and extended by the second; only saveTracks
	 * stores it.
	 */
	private SPAuthRecord mTrack = null;

	/**
	 * The last entry is the active server. Index 0 is the first-factor server, and index 1 is the
	 * second factor added by onBrokerAuthResponse.
	 */
	private List<SPAuthServerInfo> mAuthChain = new ArrayList<>();
	/**
	 * Extras from the first-factor vpnAuth call, later handed to session.setLogin in accomplish.
	 */
	private SPLiteBundle mExtras = null;
	/**
	 * Broker of the request in flight; it is cleared when a response arrives and in vpnAbort.
	 */
	private GatewayBroker mPendingBroker = null;

	/**
	 * Lets a login send at most one bind request, so a repeated needsBind answer after binding
	 * goes on to completion instead of binding again.
	 */
	private boolean mHasBinded = false; // 是否已绑定

	public SPAuthModel(Context context, OnAuthModelCallback callback, boolean repacked) {
		// binding context
		mContext = context;
		// A null context falls back to the app-wide context, which is then set as the app context
		// again.
		if ( mContext == null ) mContext = SPApplication.appContext();
		SPApplication.setAppContext(mContext);

		// init library
		SPLibBridge.initLibrary(mContext);

		// init vars
		mIsRepacked = repacked;
		pkgconfig = mIsRepacked ? SPortalConf.load(mContext) : new SPortalConf();
		record = new SPAuthRecord();
		record.load(mContext);
		qrcode_state = (record.qrcode_flag > 0);
		// reset runs before the address is read from pkgconfig, since it clears vpn_host and
		// vpn_port back to "" and 443.
		reset();
		mCallback = callback;

		// init
		vpn_host = SPStringUtil.opt(pkgconfig.vpn_host);
		vpn_port = pkgconfig.vpn_port;
	}


	/**
	 * Also called by vpnConnect; it leaves userdata, record and mTrack untouched.
	 */
	private void reset() {
		vpn_host = "";
		vpn_port = 443;
		portalInfo = null;
		userinfo = null;
		stage = STAGE_CONNECT;
		mAuthChain.clear();
		mPendingBroker = null;
		mExtras = null;
	}

	/**
	 * Priority order: a username carried by the server (carry 1 or 2); then, for the first factor,
	 * the preset auto-login name, or the remembered name when the active server matches the
	 * recorded one; then, for the second factor, the recorded second username when the server name
	 * matches.
	 */
	public String getUsername() {
		String uname = "";
		SPAuthServerInfo auth = currentAuthServer();
		if ( auth.carry == 1 || auth.carry == 2 ) uname = auth.carry_uname;
		else if ( mAuthChain.size() == 1 ) {
			if ( pkgconfig.auth_autologin ) {
				uname = SPStringUtil.opt(pkgconfig.auth_username);
			} else if ( currentAuthServer().name.equals(record.auth_server) ) {
				if ( SPStringUtil.opt(record.username).length() > 0 ) uname = SPStringUtil.opt(record.username);
			}
		} else if ( mAuthChain.size() == 2 ) {
			if ( currentAuthServer().name.equals(record.second_authname) ) uname = SPStringUtil.opt(record.second_uname);
		}
		return SPStringUtil.opt(uname);
	}
	/**
	 * Only carry 2 supplies a password. A remembered password is used only if auto_login was
	 * saved, and a second-factor server never gets a prefilled password.
	 */
	public String getPassword() {
		String passw = ""; SPAuthServerInfo auth = currentAuthServer();
		if ( auth.carry == 2 ) passw = auth.carry_passw;
		else if ( mAuthChain.size() == 1 ) {
			if ( pkgconfig.auth_autologin ) {
				passw = pkgconfig.auth_password;
			} else if ( record.auto_login && currentAuthServer().name.equals(record.auth_server) ) {
				if ( !TextUtils.isEmpty(record.password) ) passw = record.password;
			}
		}
		return passw == null ? "" : passw;
	}

	/**
	 * Does nothing before a first-factor success. With preset auto-login no credentials or flags
	 * are kept.
	 */
	public void saveTracks() {
		if ( mTrack == null ) return ;
		if ( pkgconfig.auth_autologin ) {
			mTrack.username = "";
			mTrack.password = "";
			mTrack.qrcode_flag = 0;
			mTrack.auto_login = false;
		} else {
			if ( !mTrack.auto_login ) mTrack.password = "";
		}
		mTrack.store(mContext);
	}

	public boolean hasPendingTask() {
		return mPendingBroker != null;
	}

	/**
	 * Off the main thread this reposts itself through runOnMainThread, so the callback only runs
	 * on the main thread.
	 */
	public void fireBusy(final boolean isBusy, final String notice) {
		if ( mCallback != null ) {
			if ( SPSystemUtil.isRunInMainThread() ) {
				mCallback.onAuthModelBusy(this, isBusy, notice);
			} else {
				SPIntentUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						fireBusy(isBusy, notice);
					}
				}, 5);
			}
		}
	}

	private void fireError(final int errcode, final String errmsg) {
		if ( mCallback != null ) {
			if ( SPSystemUtil.isRunInMainThread() ) {
				mCallback.onAuthModelError(this, errcode, errmsg);
			} else {
				SPIntentUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						mCallback.onAuthModelError(SPAuthModel.this, errcode, errmsg);
					}
				}, 5);
			}
		}
	}

	private void fireStageChanged(final int stage) {
		if ( mCallback != null ) {
			if ( SPSystemUtil.isRunInMainThread() ) {
				mCallback.onAuthModelStageChanged(this, stage);
			} else {
				SPIntentUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						fireStageChanged(stage);
					}
				}, 5);
			}
		}
	}

	private void fireAuthServerChanged() {
		if ( mCallback != null ) {
			if ( SPSystemUtil.isRunInMainThread() ) {
				mCallback.onAuthModelAuthChanged(this, currentAuthServer());
			} else {
				SPIntentUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						fireAuthServerChanged();
					}
				}, 5);
			}
		}
	}

	/**
	 * Null while the chain is empty, for example after reset or goBack.
	 */
	public SPAuthServerInfo currentAuthServer() {
		return (mAuthChain.size() > 0) ? mAuthChain.get(mAuthChain.size()-1) : null;
	}

	/**
	 * Replaces the whole chain with one server, dropping any second factor; the index must be
	 * within portalInfo.authList.
	 */
	public SPAuthServerInfo setAuthServer(int index) {
		SPAuthServerInfo authsvr = portalInfo.authList.get(index);
		mAuthChain.clear(); mAuthChain.add(authsvr);
		fireAuthServerChanged();
		return authsvr;
	}
	/**
	 * Falls back to index 0 when no name matches.
	 */
	public SPAuthServerInfo setAuthServer(String name) {
		SPAuthServerInfo info = null;
		for (int i=0; i<portalInfo.authList.size(); i++) {
			if ( SPStringUtil.opt(portalInfo.authList.get(i).name).equals(name) ) {
				info = setAuthServer(i);
				break;
			}
		}
		if ( info == null ) info = setAuthServer(0);
		return info;
	}


	@Override
	public void onGatewayBrokerRsp(GatewayRsp msgrsp) {
		// mPendingBroker is cleared first so that the handlers below can start the next request.
		mPendingBroker = null;  fireBusy(false, "");
		PLog.v("onGatewayBrokerRsp msgid=%s, errcode=%d, errmsg=%s", msgrsp.msgid, msgrsp.errcode, msgrsp.errmsg);
		// Auth responses check their own error codes, because one non-zero code is allowed
		// through.
		if ("sac_auth".equals(msgrsp.msgid) || "sac_auth_sub".equals(msgrsp.msgid)) { // 处理认证
			onBrokerAuthResponse(msgrsp);
		} else if ("sac_app_list".equals(msgrsp.msgid)) {
			// Among the listed entries whose package_name equals this app, keeps the one with the
			// largest mtime. It is stored only if that mtime differs from getAppPackTime divided
			// by 1000; for example, 1700000000123 becomes 1700000000, and an mtime of 1700000500
			// is kept.
			if (msgrsp.errcode == 0 && msgrsp.json != null) { // 获取升级成功
				String pkgname = mContext.getPackageName();
				JSONArray japps = msgrsp.json.optJSONArray("applist");
				SPAppInfo appinfo = null;
				for (int i=0; japps != null && i<japps.length(); i++) {
					if (japps.optJSONObject(i) != null && pkgname.equals(japps.optJSONObject(i).optString("package_name"))) {
						SPAppInfo xappinfo = SPAppInfo.fromBrokerJSON(japps.optJSONObject(i));
						if (appinfo == null || xappinfo.mtime > appinfo.mtime) appinfo = xappinfo;
					}
				}
				if ( appinfo != null && appinfo.mtime != (SPSystemUtil.getAppPackTime(mContext)/1000) ) {
					if ( !TextUtils.isEmpty(appinfo.iconfile) ) {
						appinfo.iconfile = String.format(Locale.ENGLISH, "https://%s:%d%s", vpn_host, vpn_port, appinfo.iconfile);
					}
					if ( !TextUtils.isEmpty(appinfo.appfile) ) {
						appinfo.appfile  = String.format(Locale.ENGLISH, "https://%s:%d/fw/down.php?id=%d", vpn_host, vpn_port, appinfo.appid);
					}
					userdata.pkg_appinfo = appinfo;
				}
			}
			// Login completes whether or not the update query succeeded.
			accomplish(); // 完成任务
		} else {
			// Any other failed response reports its error and stops the flow here.
			if ( msgrsp.errcode != 0 ) { fireError(msgrsp.errcode, msgrsp.errmsg); return ; }
		}
		if ( "sac_get_portal".equals(msgrsp.msgid) ) { // 处理PORTAL信息
			portalInfo = SPPortalInfo.fromBrokerJSON(msgrsp.json); JSONObject json = new JSONObject();
			// A positive extended port replaces vpn_port for all later requests and is registered
			// with PortalSession; the library receives ssl_smx_global as "1" or "0" through
			// sys_set_oem.
			if ( portalInfo.vpnPortEx > 0 ) {
				vpn_port = portalInfo.vpnPortEx; PortalSession.setVpnAddress(vpn_host, vpn_port, vpn_host);
				SPJSONUtil.put(json, "ssl_smx_global", "1");
			} else {
				SPJSONUtil.put(json, "ssl_smx_global", "0");
			}
			SPLibBridge.exeCmdEx("sys_set_oem", json); // set oeminfo to library
			mAuthChain.clear(); // reset chain
			// Initial server preference: the recorded server, then the preset one, then the first
			// in the list. An empty list fires an error, and the stage stays unchanged.
			if ( portalInfo.authList.size() > 0 ) { mAuthChain.add(portalInfo.getAuthServerByName(record.auth_server) != null ? portalInfo.getAuthServerByName(record.auth_server) :  portalInfo.getAuthServerByName(pkgconfig.auth_server) != null ? portalInfo.getAuthServerByName(pkgconfig.auth_server) : portalInfo.authList.get(0) ); stage = STAGE_AUTH_UNAME; fireStageChanged(stage); }
			else fireError(0x02000402, "\u65e0\u6548\u8ba4\u8bc1\u670d\u52a1\u5668");
		} else if ( "sac_get_userdata".equals(msgrsp.msgid) ) {
			userdata = SPUserDataInfo.fromBrokerJSON(msgrsp.json);
			// After sac_bind_host returns, user data is fetched again, and this branch is skipped
			// because mHasBinded is now set.
			if ( userdata.needsBind != 0 && !mHasBinded ) {
				vpnPutHostBinddings();
			} else {
				// Policy flags come from the package's app_policy JSON, and missing keys count as
				// 0.
				JSONObject json = SPJSONUtil.parseObject(pkgconfig.app_policy);
				userdata.policy.pkgappNCEnable    = (json.optInt("nc_enable"    , 0) != 0);
				userdata.policy.pkgappNotifyEnable= (json.optInt("notify_enable", 0) != 0);
				userdata.policy.pkgappUpgrade     = json.optInt("upgrade_policy", 0);
				// Only repacked builds with a non-zero upgrade policy query the app list; that
				// response comes back as sac_app_list, which then accomplishes.
				if ( !mIsRepacked || userdata.policy.pkgappUpgrade == 0 ) {
					accomplish(); // 结束登录流程
				} else {
					PLog.v("Check Update");
					fireBusy(true, "\u68c0\u67e5APP\u66f4\u65b0"); // Check Update
					GatewayReq req = new GatewayReq("sac_app_list");
					req.ticketstr = userinfo.ticketstr;
					req.data.put("app_identify", TextUtils.isEmpty(pkgconfig.app_identify) ? mContext.getPackageName() : pkgconfig.app_identify);
					req.data.put("package_name", mContext.getPackageName());
					req.data.put("os", "Android");
					mPendingBroker = vpnRequest(req, this);
				}
			}
		} else if ( "sac_bind_host".equals(msgrsp.msgid) ) {
			vpnGetUserdata(); // 重新获取用户数据
		}
	}

	/**
	 * Copies the login result into the shared PortalSession. session.authsvr is always the
	 * first-factor server, even after a second factor.
	 */
	private void accomplish() {
		PortalSession session = PortalSession.instance(mContext);
		// init vpn host and port to session and save
		PortalSession.setVpnAddress(vpn_host, vpn_port, vpn_host, true);
		session.username = userinfo.username;
		session.password = userinfo.password;
		session.authsvr = mAuthChain.get(0);
		userinfo.authsvr = session.authsvr;
		session.setLogin(userinfo, mExtras); session.portalInfo = portalInfo;
		stage = STAGE_AUTH_OVER;
		// On the main thread the stage callback is posted through runOnMainThread with 1000 as its
		// second argument; otherwise it fires after sleepEx(200), and fireStageChanged then
		// reposts it to the main thread.
		if ( SPSystemUtil.isRunInMainThread() ) {
			session.setUserdata(userdata);
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					fireStageChanged(stage);
				}
			}, 1000);
		} else {
			session.setUserdata(userdata);
			SPSystemUtil.sleepEx(200);
			fireStageChanged(stage);
		}
	}

	private void onBrokerAuthResponse(GatewayRsp msgrsp) {
		// Besides 0, code 0x02000429 also continues the flow.
		if ( msgrsp.errcode != 0 && msgrsp.errcode != 0x02000429 ) { fireError(msgrsp.errcode, msgrsp.errmsg); return ; }
		SPUserInfo uinfo = SPUserInfo.fromBrokerJSON(msgrsp.json);
		SPAuthServerInfo next = uinfo.authsvr; PLog.v("onBrokerAuthResponse next.sub_id=%d, nex.sub_type=%d", next.sub_id, next.sub_type);
		if ( "sac_auth".equals(msgrsp.msgid) ) {
			// Only the first factor replaces userinfo and starts a new track; the password and
			// username come from the callbackData that vpnAuth filled.
			userinfo = uinfo; userinfo.password = msgrsp.callbackData.getStr("password"); mTrack = new SPAuthRecord();
			mTrack.vpn_host = vpn_host; mTrack.vpn_port = vpn_port; mTrack.auth_server = mAuthChain.get(0).name;
			mTrack.auto_login = remember; mTrack.qrcode_flag = msgrsp.callbackData.getInt("qrcode_flag");
			mTrack.username = msgrsp.callbackData.getStr("username"); mTrack.password = msgrsp.callbackData.getStr("password");
		} else {
			// The second factor only adds its server name and username to the track started by the
			// first.
			mTrack.second_authname = mAuthChain.get(1).name; mTrack.second_uname = msgrsp.callbackData.getStr("username");
		}
		// A sub_id of 0 ends authentication and resets the binding flag before user data is
		// fetched.
		if ( next.sub_id == 0 ) { mHasBinded = false; vpnGetUserdata(); return ; }
		// A further step is accepted only after sac_auth and only for these four types; anything
		// else, including another step after sac_auth_sub, fires an error.
		if ( "sac_auth".equals(msgrsp.msgid) && (SPAuthServerInfo.AUTH_TYPE_VCODE_SMS == next.sub_type || SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL == next.sub_type || SPAuthServerInfo.AUTH_TYPE_TOKEN_OTP == next.sub_type || SPAuthServerInfo.AUTH_TYPE_SECID == next.sub_type) ) {
			mAuthChain.add(next); stage = STAGE_AUTH_VCODE; fireStageChanged(stage);
		} else {
			fireError(0x0F0000E0, "\u7b2c\u4e8c\u6b65\u8ba4\u8bc1 \u53ea\u652f\u6301360ID\u53e3\u4ee4\u3001\u77ed\u4fe1\u9a8c\u8bc1\u7801\u3001\u90ae\u7bb1\u9a8c\u8bc1\u7801");
		}
	}

	// 回退到上一级
	public void goBack() {
		// Clearing the chain means a server must be chosen again, through a new portal response or
		// setAuthServer.
		if ( stage == STAGE_AUTH_UNAME || stage == STAGE_AUTH_VCODE ) {
			stage = STAGE_CONNECT; mAuthChain.clear(); fireStageChanged(stage);
		}
	}

	// 检查终止当前任务
	public void vpnAbort() {
		// The busy flag is cleared only when a request was pending, but mPendingBroker is reset
		// either way.
		if ( mPendingBroker != null ) {
			mPendingBroker.abort(); fireBusy(false, "");
		}; mPendingBroker = null; // RESET PENDING TASK
	}

	// 发起请求获取PORTAL
	public void vpnConnect(String host, int port) {
		PLog.v("vpnConnect addr=%s:%d", host, port);
		// reset also drops userinfo, so no earlier ticket is sent with the new portal request.
		reset(); vpn_host = host; vpn_port = port; mAuthChain.clear();
		fireBusy(true, "\u8fde\u63a5\u670d\u52a1\u5668");
		GatewayReq req = new GatewayReq("sac_get_portal");
		req.data.put("hostname", vpn_host); // append params
		mPendingBroker = vpnRequest(req, this);
	}

	// 发起认证请求
	public void vpnAuth(final String username, String password, final String vcode, final SPLiteBundle extras) {
		SPAuthServerInfo authsvr = currentAuthServer();
		if (authsvr == null) { fireError(0x02000402, "\u65e0\u6548\u8ba4\u8bc1\u670d\u52a1\u5668"); return ; }
		fireBusy(true, "\u8ba4\u8bc1\u7528\u6237\u4fe1\u606f");
		// buildJSON checks msgid when the JSON is built, after msgid has been set below, so
		// device_info is added only to first-factor requests.
		GatewayReq req = new GatewayReq(0, true) {
			@Override
			protected void buildJSON(JSONObject json) {
				super.buildJSON(json);
				if ("sac_auth".equals(msgid)) {
					JSONObject firstinfo = LoginReq.devInfo(null, extras);
					SPJSONUtil.put(json, "device_info", firstinfo);
				}
			}
		}; req.callbackData.put("username", username);
		req.callbackData.put("password", password);
		// With more than one server in the chain this is the second factor; extras are stored and
		// merged only on the first.
		if ( mAuthChain.size() > 1 ) req.msgid = "sac_auth_sub";
		else { mExtras = extras; req.msgid = "sac_auth"; req.data.put(extras); }
		req.data.put("ticket",   userinfo != null ? userinfo.ticketstr : "");
		req.data.put("auth_id",  String.valueOf(authsvr.id));
		req.data.put("auth_sub_id",   String.valueOf(authsvr.sub_id));
		req.data.put("auth_sub_type", String.valueOf(authsvr.sub_type));
		req.data.put("auth_sub_uname",authsvr.sub_uname);
		// The username is treated as a file path whose contents are sent as Base64 without line
		// breaks; if it is not a readable file, the string itself is sent.
		if ( authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT ) { // SMX TWOWAY
			StringBuilder certb64 = new StringBuilder();
			if ( !TextUtils.isEmpty(username) ) {
				File cfile = new File(username);
				if ( cfile.isFile() && cfile.canRead() ) {
					certb64.append(Base64.encodeToString(SPFileUtil.readFile(cfile.getAbsolutePath()), Base64.NO_WRAP));
				} else {
					certb64.append(username); // set raw
				}
			} req.data.put("username", certb64.toString());
			req.ssl_twoway = true;
			if ( portalInfo.smxCertEnable ) req.ssl_smx = 2;
		} else if ( authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERTPASSW ) {
			req.data.put("username", SPStringUtil.opt(authsvr.sub_uname));
		} else if ( authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT_SIGN ) { // SMX TFKEY SIGN
			String pem = SPStringUtil.opt(username);
			String sign= SPStringUtil.opt(password);
			String pin = SPStringUtil.opt(vcode);
			req.data.put("auth_key_container", portalInfo.smxContainer);
			req.data.put("auth_key_app"      , portalInfo.smxApp);
			req.data.put("auth_key_pin"      , pin);
			if ( pem.length() > 0 && sign.length() > 0 ) {
				req.data.put("auth_cert_base64"  , pem);
				req.data.put("auth_cert_sign"    , sign);
				req.data.put("auth_cert_type"    , "SM2_SM3_SM2_OPENSSL");
			} else { // JNI SIGN
				SPMsgRspEmpty cmdrsp = SPVPNTool.getTFKeyCertSignImpl(pin, portalInfo.smxApp, portalInfo.smxContainer, pem);
				if ( cmdrsp.errcode != 0 ) { fireBusy(false, ""); fireError(0x02000405, cmdrsp.errmsg); return ; }
				req.data.put("auth_cert_base64"  , cmdrsp.json.optString("pem"      ));
				req.data.put("auth_cert_sign"    , cmdrsp.json.optString("signature"));
				req.data.put("auth_cert_type"    , "SM2_SM3_SM2_SKF");
			} req.data.put("username", "");
			password = "";
		} else {
			// An empty username falls back to the server's sub_uname. QR fields are added only
			// when the server allows them and vcode is non-empty, and the do/while(false) lets
			// each check break out early.
			String s = SPStringUtil.opt(username);
			if ( s.length() < 1 ) s = SPStringUtil.opt(authsvr.sub_uname); // 用户名空的时候 采用强制用户名
			req.data.put("username", s);
			do {
				if ( authsvr.sub_qrcode <= 0 ) break;
				if ( TextUtils.isEmpty(vcode) ) break;
				req.data.put("qrcode_flag",  "1");
				req.data.put("qrcode_token", vcode);
			} while ( false );
		}
		req.data.put("password", SPStringUtil.opt(password));
		req.data.put("verify_code", SPStringUtil.opt(vcode));
		req.data.put("app_identify", TextUtils.isEmpty(pkgconfig.app_identify) ? mContext.getPackageName() : pkgconfig.app_identify);
		// Copied into callbackData so that onBrokerAuthResponse can store it in the track.
		req.callbackData.put("qrcode_flag", req.data.getStr("qrcode_flag"));
		mPendingBroker = vpnRequest(req, this); // 认证
	}

	// 获取用户数据
	public void vpnGetUserdata() {
		PLog.v("vpnGetUserdata");
		fireBusy(true, "\u83b7\u53d6\u7528\u6237\u6570\u636e");
		GatewayReq req = new GatewayReq("sac_get_userdata");
		req.data.put("app_identify", TextUtils.isEmpty(pkgconfig.app_identify) ? mContext.getPackageName() : pkgconfig.app_identify);
		req.data.put("hostbinds", SPNetUtil.getWifiMac(mContext));
		req.data.put("username", userinfo.username);
		mPendingBroker = vpnRequest(req, this);
	}

	// 发送绑定信息
	public void vpnPutHostBinddings() {
		PLog.v("vpnPutHostBinddings");
		fireBusy(true, "\u7ed1\u5b9a\u8bbe\u5907\u4fe1\u606f");
		// Set before the request is sent.
		mHasBinded = true; // 标志发生过绑定
		GatewayReq req = new GatewayReq("sac_bind_host");
		req.data.put("hostbinds", SPNetUtil.getWifiMac(mContext));
		mPendingBroker = vpnRequest(req, this);
	}

	// vpn request
	public GatewayBroker vpnRequest(final GatewayReq req, GatewayBroker.BrokerCallback callback) {
		// Every request carries the current ticket, or "" before userinfo exists.
		req.ticketstr = (userinfo != null) ? userinfo.ticketstr : "";
		return GatewayBroker.request(req, vpn_host, vpn_port, vpn_host, callback);
	}

}
