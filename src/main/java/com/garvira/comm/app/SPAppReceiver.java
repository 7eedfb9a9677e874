/*
 * Dispatches package install, replace and removal broadcasts to registered listeners as bit flags.
 * startRecv registers one static receiver instance on the application context. stopRecv
 * unregisters it, drops the instance and clears all listeners, so listeners must be added again
 * after a restart. Each listener states through getAction which flags it wants.
 */
package com.garvira.comm.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garvira.PLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SPAppReceiver extends BroadcastReceiver {

    public interface OnAppChangedListener {
        int getAction();

        void onAppChanged(int packageAction, String pkgname);
    }

    /**
     * Wrapped in Collections.synchronizedList, so each single add, remove or clear call is atomic.
     */
    private static List<OnAppChangedListener> listeners = Collections.synchronizedList(new ArrayList<OnAppChangedListener>());
    public static final int ACTION_APP_ADDED = 1;
    public static final int ACTION_APP_REPLACED = 2;
    public static final int ACTION_APP_REMOVED = 4;

    private static SPAppReceiver instance = null;

    public static synchronized void startRecv(Context context) {
        // A second call while a receiver is held does nothing.
        if (instance == null) {
            Context app = context.getApplicationContext();
            try {
                instance = new SPAppReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                app.registerReceiver(instance, filter);
            } catch (Exception ex) {
                PLog.v(ex);
            }
        }
    }

    public static synchronized void stopRecv(Context context) {
        if (instance != null) {
            Context app = context.getApplicationContext();
            try {
                app.unregisterReceiver(instance);
            } catch (Exception ex) {
                PLog.v(ex);
            }
            instance = null;
            clearListener();
        }
    }

    public static void addListener(OnAppChangedListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public static void removeListener(OnAppChangedListener l) {
        listeners.remove(l);
    }

    public static void clearListener() {
        listeners.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int action = 0;
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            action = ACTION_APP_ADDED;
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            action = ACTION_APP_REPLACED;
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            action = ACTION_APP_REMOVED;
        }

        String pkgname = intent.getDataString();

        // The data string has the form "package:<name>", and the text after the first colon is the
        // package name, so "package:com.example.app" gives "com.example.app". Unknown actions
        // leave action at 0 and are ignored.
        if (action > 0 && pkgname != null) {
            int i = pkgname.indexOf(":");
            if (i != -1) {
                pkgname = pkgname.substring(i + 1);
            }

            for (OnAppChangedListener l : listeners) {
                try {
                    // A listener whose getAction mask is 3 gets added (1) and replaced (2) events
                    // but not removed (4). An exception from one listener is logged and does not
                    // stop the rest.
                    if ((l.getAction() & action) > 0) {
                        l.onAppChanged(action, pkgname);
                    }
                } catch (Exception ex) {
                    PLog.v(ex);
                }
            }
        }
    }

}
