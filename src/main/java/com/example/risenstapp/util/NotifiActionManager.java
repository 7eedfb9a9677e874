/*
 * Posts a notification telling the user how many files are waiting to be processed, and chooses
 * where a tap on it leads by checking whether another package's activity is on top of the task
 * stack. notifiActionManager builds the notification, calls isApplicationBroughtToBackground to
 * pick the tap target, and then adds sound, lights and vibration before posting.
 */
package com.example.risenstapp.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.IndexActivity;

import java.util.List;

/**
 * Holds only a Context, which is used for system services, resources and the pending intents.
 */
public class NotifiActionManager {

    Context context;

    public NotifiActionManager(Context context) {
        this.context = context;
    }

    /**
     * 收到推送后的操作方法
     */
    public void notifiActionManager(String msg, String num) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        int icon = R.mipmap.gongshu_icon;
        CharSequence tickerText =context.getResources().getString(R.string.dbtx);
        long when = System.currentTimeMillis();

        // A notification is built from icon, ticker, time and contentText; the content intent is
        // set below.
        String contentText = "您有" + num + "份待处理文件";
        // num is inserted as given; for example, "3" produces 您有3份待处理文件.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon).setTicker(tickerText).setWhen(when)
                .setContentText(contentText).getNotification();
        Intent notificationIntent = new Intent();
        // IndexActivity is targeted only when another package is in front; otherwise the intent
        // stays empty and names no component.
        if (isApplicationBroughtToBackground()) {//桌面状态。
            notificationIntent.setClass(context, IndexActivity.class);
        }
        // Both pending intents use request code 0 and flags 0 and wrap the same intent object.
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification.deleteIntent = PendingIntent.getBroadcast(
                context, 0, notificationIntent, 0);

        //表示收到通知后的行为 -设置声音
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.sound = uri;
        //这个的效果是可以震动。当设备收到通知时Led灯会闪烁，默认的颜色是白色，开启后，手机震动跟开启手机的震动是相同的
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The id is fixed at 0, so each new notification replaces the previous one rather than
        // stacking.
        mNotificationManager.notify(0, notification);
    }


    // 获取在前台或后台 true 表示在后台, false表示在前台
    public boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is requested.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName top = tasks.get(0).topActivity;
            // Background means the top activity belongs to a different package; a null or empty
            // task list is reported as foreground.
            if (!top.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
