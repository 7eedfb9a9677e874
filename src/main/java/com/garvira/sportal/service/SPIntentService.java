/*
 * Routes intents to callbacks registered by action name: performAction starts this service with
 * the action set, and onHandleIntent looks up the matching Doer in a shared map and calls it with
 * the application context. IntentService handles intents one at a time on a worker thread, so a
 * Doer that blocks delays every later action.
 */
package com.garvira.sportal.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SPIntentService extends IntentService implements Runnable {

    public static void performAction(Context context, String action, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        context = context.getApplicationContext();
        intent.setClass(context, SPIntentService.class);
        intent.setAction(action);

        context.startService(intent);
    }

    public interface Doer {
        void onHandleIntent(Context context, Intent intent);
    }

    /**
     * Synchronized because callers register and remove doers from their own threads while the
     * worker thread reads the map.
     */
    public static Map<String, Doer> doers = Collections.synchronizedMap(new HashMap<String, Doer>());

    public static void putDoer(String action, Doer doer) {
        // Passing null removes the action, which is how a doer is unregistered.
        if (doer != null) {
            doers.put(action, doer);
        } else {
            doers.remove(action);
        }
    }

    public SPIntentService() {
        super("com.garvira.sportal.service.SPIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // An action with no registered doer, such as one fired after putDoer(action, null), is
        // dropped without any call.
        Doer callback = doers.get(action);
        if (callback != null) {
            callback.onHandleIntent(this.getApplicationContext(), intent);
        }
    }

    @Override
    public void run() {
    }

}
