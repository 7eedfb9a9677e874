/*
 * Exposes two SPSecID operations, generate_token and get_authcode, to other processes through
 * ContentProvider.call; the query and modification methods do nothing. onCreate initializes the
 * native bridge and application context, then loads stored sessions keyed by the device id. call
 * hands each supported request to a new thread and blocks the caller until that worker notifies or
 * 60 seconds pass. executeCallReq uses the session returned by getOneEx and writes its result
 * bundle into the CallRequest shared by both threads.
 */
package com.garvira.sportal.secid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.SPLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPMsgRsp;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.Map;

public class SPSecIDProvider extends ContentProvider
{
	private static SPLog mLog = SPLog.getLogp("[secid]");

	@Override
	public boolean onCreate()
	{
		SPLibBridge.initLibrary(this.getContext());
		SPApplication.setAppContext(this.getContext());
		
		Map<String, String>  devinfo = SPDeviceUtil.getDeviceInfo(this.getContext());
		// Sessions are loaded once, at provider creation, so later calls can find an online
		// account.
		SPSecIDSessionBox.instance().load(this.getContext(), devinfo.get("devid"));
		SPSecIDUID uid =  SPSecIDSessionBox.instance().getActive();
		mLog.v("SPSecIDProvider.onCreate() active_uid=%s", (uid != null) ? uid.key() : "(null)");
		
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras)
	{
		mLog.v("SPSecIDProvider.call() method=%s", method);
		Bundle result;
		
		// Any other method name falls through to the base ContentProvider.call, which returns
		// null.
		if ( "generate_token".equals(method) || "get_authcode".equals(method) )
		{
            final CallRequest req = new CallRequest();
            
            req.method = method;
            req.arg = arg;
            req.extras = extras;
            req.lock = new Object();
            
            Thread  ntask = new Thread()  {
                @Override
                public void run()
                {
                	try {
                        SPSecIDProvider.this.executeCallReq(req);
					} catch(Exception exx) {
						PLog.v(exx);
					}
                	
                	// The notify sits in its own try block so the waiting caller is woken even
                	// when executeCallReq threw; req.result then stays null.
                	try {
    	                synchronized (req.lock) {
    	                    req.lock.notifyAll();
    	                }
                	} catch(Exception exx) {}
                }
            };
            
            try {
                // The thread is started while this monitor is held, so the worker's notify cannot
                // run until wait releases it and no wake-up is lost. If 60000 ms pass first, the
                // caller returns whatever req.result holds at that moment, usually null.
                synchronized (req.lock) {
                    ntask.start();
                    req.lock.wait(60000);
                }
            } catch (Exception e) {}
            
			result = req.result;
		} else
		{
			result = super.call(method, arg, extras);
		}
		
		return result;
	}

	private void executeCallReq(CallRequest req)
	{
		SPSecIDSession  session  = SPSecIDSessionBox.instance().getOneEx();
		Bundle          rspdata  = new Bundle();
		
		if( session != null )
		{
			// Host, port and username of the session's account are echoed in every reply for this
			// branch.
			SPSecIDUID  uid  = new SPSecIDUID(session.userinfo.username, session.userinfo.host, session.userinfo.port);
			
			rspdata.putString("secid_svr_host", SPStringUtil.opt(uid.svr_host));
			rspdata.putInt("secid_svr_port", uid.svr_port);
			rspdata.putString("secid_username", SPStringUtil.opt(uid.username));

			if ( "generate_token".equals(req.method))
			{
				SPTOtpTokenInfo token = SPSecID.totpGenerateToken(uid);
				// Success is judged by a non-empty token rather than by an error code. Failure
				// reports the fixed code 251658755.
				if(!TextUtils.isEmpty(token.token)){
					rspdata.putString("totp_token", token.token);
					rspdata.putInt("secid_errcode", 0);
				}else{
					rspdata.putInt("secid_errcode", 251658755);
					rspdata.putString("secid_errmsg", "获取动态口令失败");
				}
				req.result = rspdata;
			} 
			else if ( "get_authcode".equals(req.method) )
			{
				String  appid  = null;
				String  ppkgname = req.extras.getString("secid_app_pkgname");

				// The first app whose pkgname equals the caller's secid_app_pkgname supplies the
				// appid. If none matches, the reply carries code -4.
				for( SPSecIDExtAppInfo appx  : session.userinfo.apps )
				{
					if( appx.pkgname.equals(ppkgname) )
					{
						appid = appx.appid;
						break;
					}
				}// end : for
				
				if( !TextUtils.isEmpty(appid) )
				{
					SPMsgRsp<String>  mr = SPSecID.secidRequestAuthCode(this.getContext(), uid, appid);
					rspdata.putInt("secid_errcode", mr.errcode);
					rspdata.putString("secid_errmsg", mr.errmsg);
					if (mr.errcode == 0){
						rspdata.putString("secid_authcode", mr.data());
						// The TTL is a fixed 600 and is not taken from the server reply.
						rspdata.putInt("secid_authcode_ttl", 600);
					}
				}else
				{
					rspdata.putInt("secid_errcode", -4);
					rspdata.putString("secid_errmsg", "找不到应用["+ppkgname+"]");
				}

				req.result = rspdata;
			}
		}else
		{
			// Reply code -5 when getOneEx finds no session.
			rspdata.putInt("secid_errcode", -5);
			rspdata.putString("secid_errmsg", "当前没有在线帐号");
			req.result = rspdata;
		}
		
	}

	/**
	 * The query and modification methods are stubs that return 0 or null, so this provider serves
	 * no rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

    /**
     * Handoff object between the binder thread and the worker. The worker writes result, and the
     * caller reads it after its wait on lock ends.
     */
    private class CallRequest
    {
        String	arg;
        Bundle	extras;
        String	method;
        Object	lock;
        Bundle	result;
    }
	
}
