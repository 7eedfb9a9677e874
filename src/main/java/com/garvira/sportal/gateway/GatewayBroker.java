/*
 * Runs one gateway request per instance, either synchronously through execute or on a worker
 * thread whose result is then delivered to a BrokerCallback on the main thread. execute serializes
 * the request to JSON, exchanges it through GatewayBrokerConn.pingPongMsg, and unpacks errcode,
 * errmsg and data into a GatewayRsp. If no usable reply arrives, the result is a SP_ERR_NETWORK
 * response. The only state shared across instances is REQ_SEED, which issues request ids. An abort
 * flag stops the callback from being delivered.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.service.PortalSession;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 通过socket与网关进行通信
 */
public final class GatewayBroker implements Runnable {
	/**
	 * GatewayBroker 回调
	 */
	public static interface BrokerCallback {
		/**
		 * Called on the main thread with the finished response; it is not called if abort was
		 * called first.
		 */
		void onGatewayBrokerRsp(GatewayRsp rsp);
	}

	/**
	 * JAVA请求消息ID
	 */
	public final static String SP_MSGID_PRD_DATA = "prd_tunnel_data";// 数据服务
	public final static String SP_MSGID_PRD_NC_AUTH = "prd_auth_nc";// 虚拟网卡认证
	public final static String SP_MSGID_PRD_PROXY_AUTH = "prd_auth_proxy";// 反向代理认证

	public final static String SP_MSGID_SAC_GET_PORTAL = "sac_get_portal";
	public final static String SP_MSGID_SAC_LOGOUT = "sac_logout";
	public final static String SP_MSGID_SAC_AUTH = "sac_auth";
	public final static String SP_MSGID_SAC_CODE_SEND = "sac_code_send";
	public final static String SP_MSGID_SAC_CODE_VERIFY = "sac_code_verify";
	public final static String SP_MSGID_SAC_AUTH_SUB = "sac_auth_sub";
	public final static String SP_MSGID_SAC_QRCODE_GET = "sac_qrcode_get";
	public final static String SP_MSGID_SAC_QRCODE_CHECK = "sac_qrcode_check";
	public final static String SP_MSGID_SAC_APP_LIST = "sac_app_list";
	public final static String SP_MSGID_SAC_APP_COMMENT = "sac_app_comment";
	public final static String SP_MSGID_SAC_HEARTBEAT = "sac_heartbeat";
	public final static String SP_MSGID_SAC_GET_USERDATA = "sac_get_userdata";
	public final static String SP_MSGID_SAC_BIND_HOST = "sac_bind_host";
	public final static String SP_MSGID_SAC_CERT_APPLY = "sac_cert_apply";
	public final static String SP_MSGID_SAC_CERT_DOWNLOAD = "sac_cert_download";
	public final static String SP_MSGID_SAC_CERT_STATE = "sac_cert_state";
	public final static String SP_MSGID_SAC_PASSWORD_SET = "sac_password_set";

	public final static String SP_MSGID_TOKEN_LOGIN = "sectoken_login";

	public final static String SP_MSGID_SECID_REQ_AUTH_CODE = "secid_request_auth_code";
	public final static String SP_MSGID_SECID_REFRESH_TOKEN = "secid_refresh_token";
	public final static String SP_MSGID_SECID_AUTH_APP = "secid_auth_app";
	public final static String SP_MSGID_SECID_GET_APPINFO = "secid_get_appinfo";
	public final static String SP_MSGID_SECID_LOGIN = "secid_login";
	public final static String SP_MSGID_SECID_LOGOUT = "secid_logout";
	public final static String SP_MSGID_SECID_RESET_PASSW = "secid_reset_password";
	public final static String SP_MSGID_SECID_GET_UDATA = "secid_get_userdata";
	public final static String SP_MSGID_SECID_BAK_UPLOAD = "secid_backup_upload";
	public final static String SP_MSGID_SECID_BAK_DOWNLOAD = "secid_backup_download";

	/**
	 * Used for requests that got no usable reply. A failed local connection is also reported with
	 * this code, because pingPongMsg embeds it in its error JSON.
	 */
	public final static int SP_ERR_NETWORK = 0x0FFFFFFF;// 本地网络错误
	public final static int SP_ERR_GATEWWAY = 0x0F000010;// 网关内部错误
	public final static int SP_ERR_CARRIER = 0x0F000011;

	/**
	 * Ids are issued with incrementAndGet, so the first request gets 2.
	 */
	private final static AtomicLong REQ_SEED = new AtomicLong(1);

	public static GatewayRsp request(GatewayReq req, String vpn_host, int vpn_port) {
		// Without an explicit SNI, the host name is used.
		return request(req, vpn_host, vpn_port, vpn_host);
	}

	public static GatewayRsp request(GatewayReq req, String vpn_host, int vpn_port, String vpn_sni) {
		// Blocks the calling thread until the exchange finishes.
		GatewayBroker broker = new GatewayBroker(req, vpn_host, vpn_port, vpn_sni, null);
		return broker.execute();
	}

	/**
	 * Returns at once; the returned broker is the handle for abort.
	 */
	public static GatewayBroker request(GatewayReq req, String vpn_host, int vpn_port, String vpn_sni, BrokerCallback callback) {
		GatewayBroker broker = new GatewayBroker(req, vpn_host, vpn_port, vpn_sni, callback);
		broker.schedule();
		return broker;
	}

	private GatewayReq req;
	private String vpn_host;
	private int vpn_port;
	private String vpn_sni;
	private BrokerCallback mCallback;
	private GatewayBrokerConn mConnection;// 保持Request的网络连接
	private boolean mAborted;// 当前请求是否需要取消
	private GatewayRsp rsp;

	private GatewayBroker(GatewayReq req, String vpn_host, int vpn_port, String vpn_sni, BrokerCallback callback) {
		this.req = req;
		this.vpn_host = vpn_host;
		this.vpn_port = vpn_port;
		this.vpn_sni = vpn_sni;
		this.mCallback = callback;
		this.mConnection = null;
		this.mAborted = false;
		this.rsp = null;
	}

	/**
	 * 终止当前请求
	 */
	public void abort() {
		// Setting the flag suppresses the callback even if the worker thread has already finished
		// and queued delivery.
		mAborted = true;
		if (null != mConnection) {
			mConnection.close(true);
		}
	}

	@Override
	public void run() {
		// Runs on the main thread after being posted by schedule, and checks the abort flag again
		// because abort may happen between posting and delivery.
		if (null != mCallback && !mAborted) {
			mCallback.onGatewayBrokerRsp(rsp);
		}
	}

	/**
	 * 调度工作
	 */
	private void schedule() {
		new Thread() {
			@Override
			public void run() {
				// The worker stores the result in the field so that run, on the main thread, can
				// hand it to the callback.
				rsp = execute();
				if (null != mCallback && !mAborted) {
					// This broker is posted as the Runnable, so its run method performs the
					// delivery.
					SPIntentUtil.runOnMainThread(GatewayBroker.this, 10);
				}
			}
		}.start();
	}

	/**
	 * 执行网络请求
	 * @return
	 */
	private GatewayRsp execute() {
		SPNetUtil.networkOnMainThreadException();
		// A reqid of 0 means none was assigned; an id set by the caller is kept.
		if (0 == req.reqid) {
			req.reqid = REQ_SEED.incrementAndGet();
		}
		// An empty host or a port below 1 makes the request go to the session's gateway, and the
		// SNI then defaults to that final host.
		if (TextUtils.isEmpty(vpn_host) || vpn_port < 1) {
			vpn_host = PortalSession.vpnHost();
			vpn_port = PortalSession.vpnPort();
		}
		if (TextUtils.isEmpty(vpn_sni)) {
			vpn_sni = vpn_host;
		}
		PLog.v(String.format(Locale.ENGLISH, "GatewayBroker.request, dst=%s:%d, msgid=%s", vpn_host, vpn_port, req.msgid));

		GatewayRsp rsp = null;
		// The JSON is built once, outside the loop.
		final String reqjson = req.makeJSONString(vpn_host, vpn_port, vpn_sni, true);
		// With cnt fixed at 1, the loop body runs once; an errcode of -1 skips to the end with rsp
		// still null.
		for (int i = 0, cnt = 1; i < cnt; ++i) {
			String rspjson = GatewayBrokerConn.pingPongMsg(req.msgid, reqjson);
			JSONObject json = SPJSONUtil.parseObject(rspjson);
			int errcode = json.optInt("errcode", -1);
			// An errcode of -1 comes from sendAndRecv failures. A failed connect instead carries
			// SP_ERR_NETWORK, which parses as a real code and is returned with its own message.
			if (-1 == errcode) {
				// 网络错误
				continue;
			}
			rsp = new GatewayRsp(req.msgid, req.reqid);
			rsp.reqid = req.reqid;
			rsp.errcode = errcode;
			rsp.errmsg = json.optString("errmsg", "");
			if (TextUtils.isEmpty(rsp.errmsg)) {
				// When the gateway gives no message, a text is looked up from the error code.
				rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
			}
			rsp.json = json.optJSONObject("data");
			if (null == rsp.json) { // 安全起见
				// This keeps rsp.json non-null for every reply that was parsed.
				rsp.json = new JSONObject();
			}
			break;
		}

		// 未收到有效响应时按网络错误处理
		if (null == rsp) {
			rsp = new GatewayRsp(req.msgid, req.reqid);
			rsp.errcode = SP_ERR_NETWORK;
			rsp.errmsg = "网络故障，请重新连接或联系管理员";
		}
		// The caller's callback data and object are copied onto the response so that an async
		// callback can match it to its request.
		rsp.callbackData.put(req.callbackData);
		rsp.callbackObj = req.callbackObj;
		return rsp;
	}
}
