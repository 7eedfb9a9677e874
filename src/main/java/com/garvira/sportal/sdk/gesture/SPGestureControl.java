/*
 * Runs the gesture lock. startVerify stores the user id, timeout and listener in static fields and
 * registers a lifecycle listener. When the app goes to the background the time is stamped once.
 * When it comes back after more than the timeout, a verifying SPGestureHolder popup is shown. A
 * zero timeout turns the lock off and erases the stored gesture. All of this state is static and
 * is shared with the last-time value in SPGestureData, which a successful verification resets to
 * 0.
 */
package com.garvira.sportal.sdk.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garvira.comm.app.SPAppLifecycleHandler;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.sportal.sdk.app.SPGestureActivity;

public class SPGestureControl {

    public static final int POINT_STATE_NORMAL = 0;//手势未点亮状态
    public static final int POINT_STATE_SELECTED = 1;//手势选中状态
    public static final int POINT_STATE_WRONG = 2;//手势错误状态

    /**
     * uid and expireMills together turn the lock on: every check here needs both to be positive.
     */
    private static int uid = 0;
    private static long expireMills = 0;
    private static SPGestureHolder.OnGestureListener callback = null;

    /**
     * Opens SPGestureActivity for setting the gesture; if the activity cannot start, the exception
     * is swallowed and the caller gets no signal.
     */
    public static void configGesture(Context context) {
        try {
            Intent intent = new Intent(context, SPGestureActivity.class);
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * expires is in seconds: 300 gives expireMills 300000, and a negative value is clamped to 0,
     * which takes the disable branch. The product is computed as a long, so large int values do
     * not overflow.
     */
    public static void startVerify(Activity activity, int uid, int expires, boolean force, SPGestureHolder.OnGestureListener listener) {
        SPGestureControl.uid = uid;
        expireMills = Math.max(0L, 1000L * expires);
        SPGestureControl.callback = listener;
        if (SPGestureControl.expireMills > 0) {
            SPAppLifecycleHandler.addActivateListener(GestureTrigger.instance());
            if (uid > 0 && force) {
                // Backdating the stamp by exactly the timeout leaves it non-zero, so later
                // foreground checks still apply, and the popup opens at once instead of waiting
                // for a background and foreground cycle.
                SPGestureData.setLastTime(System.currentTimeMillis() - expireMills);
                SPGestureHolder.build(activity, true, listener).popup(activity);
            } else {
                // Without a forced prompt, the caller is told right away that the gesture step
                // passed.
                if (listener != null) {
                    try {
                        listener.OnGestureClose(true);
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            // A timeout of 0 turns the lock off: the lifecycle listener is removed and the stored
            // gesture is erased.
            SPGestureData.setLastTime(0);
            SPAppLifecycleHandler.removeActivateListener(GestureTrigger.instance());
            SPGestureData.setPassword(activity, null);
        }
    }

    public static void replaceVerify(Activity activity, boolean force, SPGestureHolder.OnGestureListener listener) {
        // Runs on the main thread after 100 ms; SPRunnable carries the activity, which is read
        // back as mUserObject.
        SPIntentUtil.runOnMainThread(new SPRunnable<Activity>(activity) {
            @Override
            public void run() {
                // needVerify is true when forced, or when the background stamp is older than the
                // timeout; for example, timeout 60000 with a stamp 90000 ms old gives true.
                // replacePopup still rebuilds a popup that is already open even when this is
                // false.
                boolean needVerify = force || ((uid > 0
                        && expireMills > 0
                        && SPGestureData.getLastTime() > 0
                        && (System.currentTimeMillis() - SPGestureData.getLastTime()) > expireMills));
                SPGestureHolder.replacePopup(mUserObject, needVerify, listener);
            }
        }, 100);
    }

    public static void closePopup() {
        SPIntentUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SPGestureHolder.clearPopup();
            }
        }, 0);
    }

    /**
     * Only turns checks off: the lifecycle listener and callback stay registered, but with uid 0
     * the foreground check never opens a popup.
     */
    public static void stopVerify() {
        uid = 0;
        expireMills = 0;
    }

    public static boolean isEnabled() {
        return (uid > 0 && expireMills > 0);
    }

    public static long getExpireMills() {
        return expireMills;
    }

    public static void clearData(Context context) {
        SPGestureData.setLastTime(0);
        SPGestureData.setPassword(context, null);
    }

    /**
     * A true sp_gesture_disable extra on the activity's intent skips one check and is reset to
     * false, so the next foreground check runs normally.
     */
    private static void onAppActive(final Activity activity, final SPGestureHolder.OnGestureListener listener) {
        Intent intent = activity.getIntent();
        if (intent != null && intent.getBooleanExtra("sp_gesture_disable", false)) {
            intent.putExtra("sp_gesture_disable", false);
        } else if (uid > 0
                && expireMills > 0
                && SPGestureData.getLastTime() > 0
                && (System.currentTimeMillis() - SPGestureData.getLastTime()) > expireMills){
            SPIntentUtil.runOnMainThread(new SPRunnable<Activity>(activity) {
                @Override
                public void run() {
                    SPGestureHolder.build(mUserObject, true, listener).popup(mUserObject);
                }
            }, 100);
        }
    }

    /**
     * The stamp is written only while it is 0, so the first departure counts and repeated trips to
     * the background before a successful check do not push the deadline back; while the lock is
     * off it stays 0.
     */
    private static void onAppDeactive(Context context) {
        SPGestureHolder.clearPopup();
        if (SPGestureData.getLastTime() == 0) {
            SPGestureData.setLastTime((uid > 0 && expireMills > 0) ? System.currentTimeMillis() : 0);
        }
    }

    /**
     * One shared instance lets startVerify add and remove the same listener object; it forwards
     * lifecycle events together with the static callback.
     */
    public static class GestureTrigger implements SPAppLifecycleHandler.OnAppActivateListener {

        private static GestureTrigger _instance = null;
        private static synchronized GestureTrigger instance() {
            if (_instance == null) {
                _instance = new GestureTrigger();
            }
            return _instance;
        }

        private GestureTrigger() {}

        @Override
        public void onAppEnterForeround(Activity activity) {
            SPGestureControl.onAppActive(activity, callback);
        }

        @Override
        public void onAppEnterBackground(Context context) {
            SPGestureControl.onAppDeactive(context);
        }
    }

}
