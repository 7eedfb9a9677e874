/*
 * A started service whose lifetime brackets the package-change receiver: onCreate starts
 * SPAppReceiver and onDestroy stops it, which also clears that receiver's listeners. The static
 * start and stop methods use the application context and only log failures. Binding returns a
 * local binder that hands back this service instance.
 */
package com.garvira.comm.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garvira.PLog;
import com.garvira.sportal.sdk.app.SPNotifyManager;

public class SPMiscService extends Service {

    public class LocalBinder extends Binder {
        public SPMiscService getService() {
            return SPMiscService.this;
        }
    }

    public static void start(Context context) {
        Context ctx = context.getApplicationContext();
        try {
            Intent intent = new Intent(ctx, SPMiscService.class);
            ctx.startService(intent);
        } catch (Exception ex) {
            PLog.v(ex);
        }
    }

    public static void stop(Context context) {
        Context ctx = context.getApplicationContext();
        try {
            Intent intent = new Intent(ctx, SPMiscService.class);
            ctx.stopService(intent);
        } catch (Exception ex) {
            PLog.v(ex);
        }
    }

    private IBinder mBinder;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //当用户关闭最近任务列表的应用时，关闭通知栏
        SPNotifyManager.showNotification(getApplicationContext(), false);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        this.mBinder = new LocalBinder();

        // startRecv registers on the application context, not on this service.
        SPAppReceiver.startRecv(this);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stopping clears every listener registered with SPAppReceiver, including those added by
        // other code.
        SPAppReceiver.stopRecv(this);
        super.onDestroy();
    }

}
