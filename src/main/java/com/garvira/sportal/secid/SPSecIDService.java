/*
 * Runs a bound service that takes request messages through a Messenger backed by a background
 * HandlerThread. Each MSG_WHAT_SECID_REQUEST starts a new thread that passes the message's Bundle
 * to SPSecIDController.request. That thread then posts the same task back to the handler thread,
 * which sends the result to the requester's replyTo as MSG_WHAT_SECID_REPONSE with the original
 * arg1 and arg2. onBind relies on onCreate having built the Messenger.
 */
package com.garvira.sportal.secid;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

public class SPSecIDService extends Service
{
	public static final int  MSG_WHAT_SECID_REQUEST   = 36030;
	public static final int  MSG_WHAT_SECID_REPONSE   = 36031;
	
	private  SecIDServiceHandler  mServiceHandler  = null;
	private  Looper               mServiceLooper  = null;
	private  Messenger            mMessenger = null;
	

	@Override
	public void onDestroy()
	{
		// Quitting the looper ends the HandlerThread that onCreate started.
		mServiceLooper.quit();
		mServiceLooper = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onCreate()
	{
		if( mServiceLooper == null )
		{
			HandlerThread thread  = new HandlerThread("SPSecIDService", Process.THREAD_PRIORITY_BACKGROUND);

			thread.start();
			mServiceLooper   = thread.getLooper();
			mServiceHandler  = new SecIDServiceHandler(mServiceLooper);
			mMessenger       = new Messenger(mServiceHandler);
		}

		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		SPSecID.mLog.v("SPSecIDService recv start "+intent+", startId="+startId);
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////
	
	private class SecIDRequestTask implements Runnable
	{
		private  Bundle     reqData;
		private  Messenger  replyTo;
		private  Message    rspMsg;
		
		public SecIDRequestTask(Message reqMsg)
		{
			// The fields are copied here, while handleMessage is still running, because the Looper
			// recycles the request Message once dispatch returns.
			reqData = (Bundle)reqMsg.obj;
			replyTo = reqMsg.replyTo;
			
			rspMsg      = Message.obtain(reqMsg);
			// Message.obtain(reqMsg) copies the request's fields, and obj is cleared because run()
			// uses a null obj to tell its first pass from its second.
			rspMsg.what = MSG_WHAT_SECID_REPONSE;
			rspMsg.arg1 = reqMsg.arg1;
			rspMsg.arg2 = reqMsg.arg2;
			rspMsg.obj  = null;
		}
		
		@Override
		public void run()
		{
			// first pass runs the request on the worker thread, second pass replies from the handler thread
			if( rspMsg.obj == null )
			{
				rspMsg.obj = SPSecIDController.request(SPSecIDService.this, reqData);
				mServiceHandler.post(this);
			}else
			{
				try {
					replyTo.send(rspMsg);
				}catch(Exception ex)
				{
					SPSecID.mLog.i(ex);
				}
			}

		}// end : run()
	}
	
	private final class SecIDServiceHandler extends Handler
	{
		public SecIDServiceHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			switch( msg.what ) 
			{
				case MSG_WHAT_SECID_REQUEST:
				{
					Thread  ntask = new Thread(new SecIDRequestTask(msg));
					ntask.start();
					break;
				}
				
			}// end : switch msg.what
			
			super.handleMessage(msg);
		}
	}// end : class SecIDServiceHandler
}
