/*
 * Runs a background service that keeps a portal session refreshed through two self-rescheduling
 * messages on a dedicated HandlerThread. One message repeats every minute. The other repeats every
 * 1.8 seconds and, while the session is logged in, flushes IP/host data and checks the network.
 * Each start schedules both messages, and onDestroy quits the looper, which ends both cycles.
 */
package com.garvira.sportal.sdk.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.garvira.PLog;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;
import com.garvira.sportal.service.PortalSession;

public class SPTunnelService extends Service {

	/**
	 * Repeat period in milliseconds (60 000) for the WHAT_HOOK_HELPER message.
	 */
	private static final long TIMER_PERIOD = 60 * 1000;
	private static final int WHAT_FLASH_DNS = 1431923200;
	private static final int WHAT_HOOK_HELPER = 1433294421;

	private ServiceHandler mServiceHandler = null;
	private Looper mServiceLooper = null;

	public static void spStart(Context context) {
		try {
			PLog.v("Starting SPTunnelService");
			Intent intent = new Intent(context, SPTunnelService.class);
			// This flag makes onStartCommand skip restoring the saved session.
			intent.putExtra("SP_LOGIN", true);
			context.startService(intent);
		} catch (Exception ex) {
			PLog.v(ex);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		PLog.v("SPTunnelService.onCreate()");
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PLog.v("SPTunnelService.onStartCommand(), pid=%d, flags=%d, startId=%d", Process.myPid(), flags, startId);
		boolean spLogin = false;
		try {
			// A sticky restart can deliver a null intent; the catch then leaves spLogin false, so
			// the saved session is restored.
			spLogin = intent.getBooleanExtra("SP_LOGIN", false);
		} catch (Exception ex) {

		}
		if (!spLogin) {
			PortalSession.restore(this);
		}
		// Repeated start calls queue extra copies of both messages.
		mServiceHandler.sendEmptyMessageDelayed(WHAT_HOOK_HELPER, 200);
		mServiceHandler.sendEmptyMessageDelayed(WHAT_FLASH_DNS, 1800);
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		PLog.v("SPTunnelService.onTaskRemoved()");

		SPNCServiceManagement.stopNC(this);
		SPNotifyManager.showNotification(this, false);
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy() {
		PLog.v("SPTunnelService.onDestroy()");
		mServiceLooper.quit();
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_HOOK_HELPER) {
				// Dropping queued copies before rescheduling collapses extra copies from repeated
				// starts into one chain.
				mServiceHandler.removeMessages(WHAT_HOOK_HELPER);
				mServiceHandler.sendEmptyMessageDelayed(WHAT_HOOK_HELPER, TIMER_PERIOD);
			} else if (msg.what == WHAT_FLASH_DNS) {
				mServiceHandler.removeMessages(WHAT_FLASH_DNS);
				mServiceHandler.sendEmptyMessageDelayed(WHAT_FLASH_DNS, 1800);
				// The 1.8 s chain keeps running even when logged out; it just skips the work.
				PortalSession session = PortalSession.instance(SPTunnelService.this);
				if (session.isLogin()) {
					session.flushIPHost();
					SPNetUtil.isNetworkAvailable(SPTunnelService.this);
				}

			}
		}
	}

}
