/*
 * Keeps a single receiver, created lazily under the class lock, that can be registered with a
 * context for the device shutdown broadcast.
 */
package com.garvira.sportal.sdk.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SPBroadcastReceiver extends BroadcastReceiver {
    static private SPBroadcastReceiver _instance = null;
    public synchronized static SPBroadcastReceiver instance() {
        if( _instance == null ) {
            _instance = new SPBroadcastReceiver();
        }
        return _instance;
    }

    /**
     * Registers this shared instance for the shutdown action; any exception from registration is
     * swallowed, so a failure is silent and leaves nothing registered.
     */
    public void registShutdown(Context context) {
        try {
            IntentFilter filter = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
            context.registerReceiver(this, filter);
        } catch (Exception ignored) {}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
