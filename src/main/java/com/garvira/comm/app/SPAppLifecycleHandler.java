/*
 * Tracks whether any activity of the application is started by counting lifecycle callbacks on one
 * lazily created singleton. It tells listeners when the app moves between foreground and
 * background. registerToApplication first unregisters and resets the counters, then keeps the
 * application context for background events. Started and stopped callbacks move the active count,
 * while created and destroyed move a separate alive count. Listener lists are shared through
 * static add and remove methods.
 */
package com.garvira.comm.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SPAppLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public interface OnAppActivateListener {
        void onAppEnterForeround(Activity act);

        void onAppEnterBackground(Context ctx);
    }

    public interface OnActivityResumeListener {
        void onActivityResume(Activity act);
    }

    private Context mContext;
    /**
     * Counts created minus destroyed activities and never goes below zero.
     */
    private int mAlives = 0;
    /**
     * Counts started minus stopped activities; any value above zero means foreground.
     */
    private int mActives = 0;
    private boolean mFirstTime = true;
    private boolean mIsAlive = false;
    private boolean mIsActivated = false;
    private List<OnAppActivateListener> mActivateListeners = new ArrayList<>();
    private List<OnActivityResumeListener> mResumeListeners = new ArrayList<>();

    private static SPAppLifecycleHandler _instance;

    public static boolean isActivated() {
        SPAppLifecycleHandler h = instance();
        return h.mIsActivated;
    }

    public static void registerToApplication(Application app) {
        // Unregistering first keeps a repeated call from adding the callbacks twice and restarts
        // the counts from zero.
        unregisterToApplication(app);

        SPAppLifecycleHandler h = instance();
        h.mContext = app.getApplicationContext();
        app.registerActivityLifecycleCallbacks(h);
        app.registerComponentCallbacks(h);
    }

    public static void unregisterToApplication(Application app) {
        SPAppLifecycleHandler h = instance();
        h.mActives = 0;
        h.mAlives = 0;
        h.mIsAlive = false;
        h.mIsActivated = false;
        app.unregisterActivityLifecycleCallbacks(h);
        app.unregisterComponentCallbacks(h);
    }

    public static void addActivateListener(OnAppActivateListener l) {
        SPAppLifecycleHandler h = instance();
        // Duplicate listeners are ignored, so each one is notified once per change.
        if (!h.mActivateListeners.contains(l)) {
            h.mActivateListeners.add(l);
        }
    }

    public static void removeActivateListener(OnAppActivateListener l) {
        instance().mActivateListeners.remove(l);
    }

    public static void addResumeListener(OnActivityResumeListener l) {
        SPAppLifecycleHandler h = instance();
        if (!h.mResumeListeners.contains(l)) {
            h.mResumeListeners.add(l);
        }
    }

    public static void removeResumeListener(OnActivityResumeListener l) {
        instance().mResumeListeners.remove(l);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    private static synchronized SPAppLifecycleHandler instance() {
        SPAppLifecycleHandler ret;
        if (_instance == null) {
            ret = new SPAppLifecycleHandler();
            _instance = ret;
        } else {
            ret = _instance;
        }
        return ret;
    }

    private SPAppLifecycleHandler() {
    }

    private void updateAliveState(boolean alive, Activity activity) {
        if (mIsAlive != alive) {
            mIsAlive = alive;

        }
    }

    /**
     * Listeners fire only on a transition. With two activities started, the first stop takes the
     * count from 2 to 1 and the app stays activated. Only the second stop notifies background, and
     * it passes the application context instead of an activity.
     */
    private void updateActivationState(boolean activated, Activity activity) {
        if (mIsActivated != activated) {
            mIsActivated = activated;

            for (OnAppActivateListener l : this.mActivateListeners) {
                if (mIsActivated) {
                    l.onAppEnterForeround(activity);
                } else {
                    l.onAppEnterBackground(mContext);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.mAlives++;
        updateAliveState(mAlives > 0, activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clamping at zero keeps an unmatched destroy, such as one arriving after
        // registerToApplication reset the counts, from making the count negative.
        this.mAlives = Math.max(0, this.mAlives - 1);
        updateAliveState(mAlives > 0, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mFirstTime) {
            mFirstTime = false;
        }
        // Resume listeners are called for every resumed activity, not only on a foreground
        // transition.
        for (OnActivityResumeListener l : this.mResumeListeners) {
            l.onActivityResume(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.mActives++;
        updateActivationState(mActives > 0, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.mActives = Math.max(0, this.mActives - 1);
        updateActivationState(mActives > 0, activity);
    }

    public void onPowerOff(Context ctx) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

}
