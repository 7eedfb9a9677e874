/*
 * Posts or removes the status-bar notification that opens SPNotificationActivity. showNotification
 * uses the resource id of the notification layout as the notification id, so posting replaces any
 * earlier notice and cancelling removes it. A notification is posted only when the session policy
 * has pkgappNotifyEnable set. notifyMsg builds it with the support library and falls back to the
 * platform builder if that throws.
 */
package com.garvira.sportal.sdk.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.sportal.service.PortalSession;

public class SPNotifyManager {

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private SPNotifyManager() {
		
	}
	
	public static void showNotification(Context context, boolean show) {		
		// The application context is used because the PendingIntent and the system service outlive
		// the caller.
		context = context.getApplicationContext();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// One fixed id is used for both notify and cancel, so at most one of these notifications
		// exists at a time.
		int nid = SPResourseKit.getResId(context, "layout", "sportal_activity_notification");
		if (show) {
			PortalSession session = PortalSession.instance(context.getApplicationContext()) ;
			// When show is true but the policy disables it, nothing is posted and an existing
			// notification is left in place.
			if (session.userdata().policy.pkgappNotifyEnable) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClass(context, SPNotificationActivity.class);
				int addFlags;
				// Before Lollipop the activity is reused with SINGLE_TOP and CLEAR_TOP; from
				// Lollipop on it opens with NEW_DOCUMENT instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					addFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
				}
				else {
					addFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
				}
				intent.setFlags(addFlags);
				// Request code 0 with FLAG_UPDATE_CURRENT updates the same PendingIntent on each
				// call instead of creating a new one.
				PendingIntent appIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notifyMsg(context, nm, nid, appIntent);
			}
		}
		else {
			nm.cancel(nid);
		}
	}
	
	
	private static void notifyMsg(Context context, NotificationManager nm, int nid, PendingIntent appIntent) {
		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);		
			builder.setContentTitle("已启用安全连接").setContentText("点击进入配置界面");
			builder.setSmallIcon(SPResourseKit.getResId(context, "drawable", "sportal_ic_notify"));
			builder.setLargeIcon(SPResourseKit.getBitmap(context, "sportal_ic_notify"));
			// Auto-cancel is off, so tapping opens the activity and leaves the notification shown.
			builder.setWhen(System.currentTimeMillis()).setAutoCancel(false);
			builder.setContentIntent(appIntent);
			nm.notify(nid, builder.build());
		}
		catch (Throwable e) {
			Notification.Builder builder = new Notification.Builder(context);		
			builder.setContentTitle("已启用安全连接").setContentText("点击进入配置界面");
			builder.setSmallIcon(SPResourseKit.getResId(context, "drawable", "sportal_ic_notify"));
			builder.setLargeIcon(SPResourseKit.getBitmap(context, "sportal_ic_notify"));
			builder.setWhen(System.currentTimeMillis()).setAutoCancel(false);
			builder.setContentIntent(appIntent);
			nm.notify(nid, builder.getNotification());
		}
	}
	
}
