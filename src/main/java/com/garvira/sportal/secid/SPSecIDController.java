/*
 * Dispatches a command named by the request bundle's "secid_requset_cmd" entry to SPSecID
 * operations: login, logout, app authorization from a QR code, TOTP generation, or launching a
 * home activity. Each outcome is folded into one result bundle. request wraps the input in
 * SPSecIDReq, runs the matching branch to fill an SPSecIDRsp, supplies a missing error text from
 * GatewayErrorText, and exports the result. Static fields carry state from one call to the next:
 * the req_code from the last successful login reply, and the username and password from the last
 * login that returned 0, which authorize_app can reuse.
 */
package com.garvira.sportal.secid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPMsgRsp;
import com.garvira.sportal.gateway.GatewayErrorText;

import java.util.Properties;

public class SPSecIDController
{
	/**
	 * Response holder. export first copies any extra entries put into the inherited mData, then
	 * adds the result code fields.
	 */
	private static class SPSecIDRsp extends SPLiteBundle
	{
		private static final long serialVersionUID = 1998027558992198708L;

		public int errcode           = 0;
		public String errmsg           = "";

		public Bundle export()
		{
			Bundle  data = new Bundle();
			Object  v;

			for(String key : mData.keySet())
			{
				v = mData.get(key);
				// Integers are stored as int, and other Number types are narrowed with intValue,
				// so a Long 5 becomes int 5. Any other value is stored through toString.
				if(v instanceof Integer)
					data.putInt(key, (Integer)v);
				else if(v instanceof Number)
					data.putInt(key, ((Number)v).intValue());
				else
					data.putString(key, v.toString());
			}
			
			// secid_errcode is always written, but secid_errmsg only when the code is nonzero, so
			// a successful result carries no message.
			data.putInt("secid_errcode", errcode);
			if( errcode != 0 )
			{
				data.putString("secid_errmsg", errmsg);
			}
			
			return data;
		}
	}
	
	private static class SPSecIDReq extends SPLiteBundle
	{
		private static final long serialVersionUID = 7795953014802871423L;
		
		/**
		 * Field initializers run after super(data), so getStr reads from the bundle passed to the
		 * constructor.
		 */
		public String cmd = getStr("secid_requset_cmd");

		public SPSecIDReq(Bundle data)
		{
			super(data);
		}
	}

	/**
	 * Process-wide and shared by every call; set only when login returns req_code 0, and read by
	 * authorize_app when the app asks for the login credentials to be bound.
	 */
	private static String mUsername = "";
	private static String mPassword = "";
	/**
	 * Starts at 1 and then holds the req_code from the most recent successful login reply.
	 */
	private static int mReqCode = 1;

	public static Bundle request(final Context context, final Bundle reqdata)
	{
		SPMsgRsp<SPSecIDUserInfo>  rspmsg;
		SPSecIDRsp     rsp   = new SPSecIDRsp();
		SPSecIDReq     req             = new SPSecIDReq(reqdata);
		
		if ( req.cmd.equalsIgnoreCase("login") )
		{
			Properties  authdata  = new Properties();
			authdata.put("username", req.getStr("secid_username"));
			authdata.put("password", req.getStr("secid_password"));
			// A verify code is sent only when a previous reply left mReqCode above 1. That stored
			// code is echoed back, with the same verify code in both the sms and mail fields.
			// Otherwise the caller's req_code is used, defaulting to "1".
			if( !TextUtils.isEmpty(req.getStr("secid_verify_code")) && mReqCode > 1)
			{
				authdata.put("req_code", String.valueOf(mReqCode));
				authdata.put("check_code_sms", req.getStr("secid_verify_code"));
				authdata.put("check_code_mail",req.getStr("secid_verify_code"));
			}
			else authdata.put("req_code", req.getStr("req_code", "1"));
			rspmsg = SPSecID.loginServer(context, req.getStr("secid_svr_host"), req.getInt("secid_svr_port"), authdata);
			if( rspmsg.errcode == 0 )
			{
				// The server's req_code becomes the result code. 0 is success and remembers the
				// credentials. 2 keeps code 2 with a fixed message. 3, 4 and 5 are mapped to fixed
				// gateway codes. Any other value, including 1, keeps its own code with a generic
				// message.
				rsp.errcode = rspmsg.data().req_code; 
				mReqCode = rspmsg.data().req_code;
				switch ( rspmsg.data().req_code )
				{
					case 0:
						mUsername = req.getStr("secid_username");
						mPassword = req.getStr("secid_password");
						break;
					case 2:
						rsp.errmsg = "需要杀毒";
						break;
					case 3:
						rsp.errcode = 252772355;
						break;
					case 4:
						rsp.errcode = 252772356;
						break;
					case 5:
						rsp.errcode = 252772357;
						break;
					default:
						rsp.errmsg = "未知错误";
				}
			} else
			{
				rsp.errcode = rspmsg.errcode;
				rsp.errmsg = rspmsg.errmsg;
			}
		} else if( req.cmd.equalsIgnoreCase("logout") )
		{
			SPSecID.logout(context, new SPSecIDUID());
			rsp.errcode = 0;
		} else if( req.cmd.equalsIgnoreCase("authorize_app") )
		{
			SPSecIDAppInfo  app  = null;
			SPMsgRsp<SPSecIDAppInfo>  rspmsg1 = SPSecID.secidAuthenQRCode(context, new SPSecIDUID(), req.getStr("secid_app_qrcode"));
			rsp.errcode = rspmsg1.errcode;
			rsp.errmsg = rspmsg1.errmsg;
			// Errors from the QR check are returned as they are. On success both fields are
			// overwritten by the secidAuthenApp result.
			if( rspmsg1.errcode == 0 )
			{
				app = rspmsg1.data();
				Properties  binds  = new Properties();
				// For both bind_uname and bind_passw, 1 takes the value remembered from login and
				// 2 takes the value sent in this request. Any other value leaves the key out of
				// binds. Passwords go through secidEncryptBindData first.
				if( 1 == app.bind_uname )
				{
					binds.put("username", mUsername);
				}else if( 2 == app.bind_uname )
				{
					binds.put("username", req.getStr("secid_app_uname"));
				}
				if( 1 == app.bind_passw )
				{
					binds.put("password", SPSecID.secidEncryptBindData(new SPSecIDUID(), mPassword));
				}else if( 2 == app.bind_passw )
				{
					binds.put("password", SPSecID.secidEncryptBindData(new SPSecIDUID(), req.getStr("secid_app_passw")));
				}
				
				SPMsgRsp<SPSecIDAuthResult> rspmsg2 = SPSecID.secidAuthenApp(context, new SPSecIDUID(), app, binds);
				rsp.errcode = rspmsg2.errcode;
				rsp.errmsg = rspmsg2.errmsg;
			}
		}else if( req.cmd.equalsIgnoreCase("generate_token") )
		{
			// totp.left is returned as totp_expires, and export stores it as an int because it is
			// a Number.
			final SPTOtpTokenInfo totp = SPSecID.totpGenerateToken(new SPSecIDUID());
			rsp.errcode = totp.errcode;
			if(rsp.errcode == 0){
				rsp.put("totp_token", totp.token);
				rsp.put("totp_expires", totp.left);
			}
		} else if( req.cmd.equalsIgnoreCase("get_authcode") )
		{
			// accepted without any action
		}else if( req.cmd.equalsIgnoreCase("test") )
		{
			// The launch is posted to the main thread, so this call returns code 0 before it runs.
			// A class-loading or start failure is only printed.
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					try { 
						Intent intent = new Intent(context, Class.forName("com.garvira.secid.activity.HomeActivity"));
						
						// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
						// context that may not be an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						intent.putExtras(reqdata);
						intent.putExtra("secid_invoke_source", "service");
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0);
		} else
		{
			rsp.errcode = -1;
			rsp.errmsg = "不支持的操作";
		}
		
		// Covers branches that set only a code. For example, req_code 3 gives errcode 252772355
		// with an empty errmsg, so GatewayErrorText supplies the text.
		if (rsp.errcode != 0 && TextUtils.isEmpty(rsp.errmsg))
		{
			rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
		}

		return rsp.export();
	}
}
