/*
 * Refreshes a host cache from a list of IPHost entries in a repeating background loop driven
 * through SPIntentService. startService registers a shared instance under the class name, stores
 * the list statically and fires the action; each handled intent flushes the cache on a new thread,
 * sleeps, then fires the action again while a list is still set. stopService unregisters the doer
 * and clears the list, so the loop stops at its next check and any queued action finds no doer.
 */
package com.garvira.sportal.service;

import android.content.Context;
import android.content.Intent;

import com.garvira.comm.utils.SPHostsCache;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.IPHost;

import java.util.List;

public class IPHostCacheDoer implements SPIntentService.Doer {

    /**
     * Shared static state: a second startService reuses this instance and replaces the list that a
     * running loop reads.
     */
    private static IPHostCacheDoer _instance = null;

    public static void startService(Context context, List<IPHost> iphosts) {
        if (_instance == null) {
            _instance = new IPHostCacheDoer();
        }
        SPIntentService.putDoer(IPHostCacheDoer.class.getName(), _instance);
        _iphosts = iphosts;
        SPIntentService.performAction(context, IPHostCacheDoer.class.getName(), null);
    }

    public static void stopService(Context context) {
        SPIntentService.putDoer(IPHostCacheDoer.class.getName(), null);
        _instance = null;
        _iphosts = null;
    }

    private static List<IPHost> _iphosts;

    private SPHostsCache mHostCache;

    public IPHostCacheDoer() {
        this.mHostCache = new SPHostsCache();
    }

    @Override
    public void onHandleIntent(Context context, Intent intent) {
        if (_iphosts != null) {
            // The flush and sleep run on a separate thread, so the service's worker thread returns
            // at once instead of blocking later actions.
            new Thread(new SPRunnable<Context>(context) {
                @Override
                public void run() {
                    IPHostCacheDoer.this.flushCache(_iphosts);
                    SPSystemUtil.sleepEx(1800L);
                    // This check after the sleep is what ends the loop once stopService has
                    // cleared the list.
                    if (_iphosts != null) {
                        SPIntentService.performAction(mUserObject,
                                IPHostCacheDoer.class.getName(), null);
                    }
                }
            }).start();
        }
    }

    public void flushCache(List<IPHost> iphosts) {
        mHostCache.flushCache(iphosts);
    }
}
