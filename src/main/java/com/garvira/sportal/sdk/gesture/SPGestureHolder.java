/*
 * Builds the gesture screen in two modes. Verify mode shows a full-screen popup over an activity
 * that unlocks by gesture or fingerprint; config mode only builds the view, exposed by rootView(),
 * for changing the gesture. Drawn codes come back from SPGestureWidget through OnGestureCode,
 * which moves a small step machine and updates the hint. In verify mode, success goes through
 * onVerified, which resets the last-time stamp, dismisses the popup and calls the listener. A
 * static _popupInstance remembers the open verify popup so it can be dismissed or replaced,
 * keeping one at a time.
 */
package com.garvira.sportal.sdk.gesture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garvira.PLog;
import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPFingerprintCallback;
import com.garvira.comm.utils.SPFingerprintUtil;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.comm.view.SPPopup;

public class SPGestureHolder implements SPGestureWidget.GPCallback, SPFingerprintCallback, View.OnClickListener {
    /**
     * VERIFY and OLD compare the drawing with the stored gesture; NEW_FIRST and NEW_SECOND collect
     * a new gesture twice.
     */
    private final static int STEP_INPUT_VERIFY = 0;
    private final static int STEP_INPUT_OLD = 1;
    private final static int STEP_INPUT_NEW_FIRST = 2;
    private final static int STEP_INPUT_NEW_SECOND = 3;

    public interface OnGestureListener {
        void OnGestureClose(boolean success);
    }

    private OnGestureListener mListener;
    private boolean mIsVerify;
    /**
     * -2 means no orientation was saved; popup stores the activity's requested orientation, and
     * dismissPopup restores it only when this is not -2.
     */
    private int mOrientation = -2;
    private View mRootView;
    private View mBackView;
    private View mFPIcon;
    private View mFPConfigBtn;
    private TextView mHintText;
    private SPGestureWidget mGPWidget;
    private Toast mToast;

    private int mStep;
    private String mFirstPassw;
    private int mFailTimes;
    private Activity mActivity;
    private PopupWindow mPopup = null;
    private AlertDialog mDialog = null;

    private SPGestureHolder(Context context, boolean verify, OnGestureListener listener) {
        mListener = listener;
        mIsVerify = verify;
        // With no stored gesture, a new one must be set even in verify mode; in that case the
        // fingerprint views are hidden below.
        mStep = SPGestureData.hasPassword(context) ?
                (mIsVerify ? STEP_INPUT_VERIFY : STEP_INPUT_OLD) :
                STEP_INPUT_NEW_FIRST;
        mFirstPassw = "";
        mFailTimes = 0;

        mRootView = SPResourseKit.inflateByName(context, "sportal_gesture");
        mFPIcon = SPResourseKit.findViewByName(mRootView, "sportal_fp_icon");
        mFPConfigBtn = SPResourseKit.findViewByName(mRootView, "sportal_fp_config");

        View titlebar = SPResourseKit.findViewByName(mRootView, "sportal_guesture_title_bar");
        // Config mode shows the title bar with a back button and no fingerprint UI.
        if (!mIsVerify) {
            titlebar.setVisibility(View.VISIBLE);
            mBackView = SPResourseKit.findViewByName(titlebar, "sportal_guesture_btn_back");
            mBackView.setOnClickListener(this);

            mFPIcon.setVisibility(View.GONE);
            mFPConfigBtn.setVisibility(View.GONE);

            View box = SPResourseKit.findViewByName(mRootView, "sportal_guesture_box");
            if (SPViewUtil.isLandscape(context)) {
                box.setPadding(4, 4, 4, 4);
            } else {
                Point ssize = SPViewUtil.screenSize(context);
                // Portrait padding centres the gesture box vertically: with a 1920 by 1080 screen,
                // a 72 px status bar and 96 dp taken as 288 px, padding is (1920-1080-72-288)/2 =
                // 240.
                int padding = (ssize.y - ssize.x - SPViewUtil.getStatusBarHeight(context) - (int)SPViewUtil.dp2px(context, 32 + 64)) / 2;
                box.setPadding(0, padding, 0, padding);
            }
        } else {
            titlebar.setVisibility(View.GONE);
            if (!SPGestureData.hasPassword(context)) {
                mFPIcon.setVisibility(View.GONE);
                mFPConfigBtn.setVisibility(View.GONE);
            } else if (fpIsAvailable(context)) {
                mFPIcon.setVisibility(View.VISIBLE);
                mFPConfigBtn.setVisibility(View.GONE);
            } else {
                mFPIcon.setVisibility(View.GONE);
                if (fpIsHardwareDetected(context)) {
                    mFPConfigBtn.setVisibility(View.VISIBLE);
                    mFPConfigBtn.setOnClickListener(this);
                } else {
                    mFPConfigBtn.setVisibility(View.GONE);
                }
            }
        }
        mToast = null;

        mGPWidget = new SPGestureWidget(context, this);
        ViewGroup container = (ViewGroup)SPResourseKit.findViewByName(mRootView, "sportal_guesture_container");
        mGPWidget.setParentViewGroup(container);
        mHintText = (TextView)SPResourseKit.findViewByName(mRootView, "sportal_guesture_hint");
        updateHintText();
    }

    /**
     * The verify holder on screen, or null; popup sets it and dismissPopup clears it.
     */
    private static SPGestureHolder _popupInstance = null;

    public static SPGestureHolder build(Context context, boolean verify, OnGestureListener listener) {
        return new SPGestureHolder(context, verify, listener);
    }

    public static void clearPopup() {
        if (_popupInstance != null) {
            _popupInstance.dismissPopup();
        }
    }

    /**
     * A new verify popup is built when one is already open, replacing it, or when force is set;
     * otherwise nothing is shown.
     */
    public static void replacePopup(Activity activity, boolean force, OnGestureListener listener) {
        if (_popupInstance != null || force) {
            build(activity, true, listener).popup(activity);
        }
    }


    /**
     * These fingerprint wrappers catch Throwable, so any error, including class-loading failures,
     * counts as not available or is ignored.
     */
    private static boolean fpIsAvailable(Context context) {
        boolean available = false;
        try {
            available = SPFingerprintUtil.isAvailable(context);
        } catch (Throwable ignore) {
        }
        return available;
    }

    private static boolean fpIsHardwareDetected(Context context) {
        boolean available = false;
        try {
            available = SPFingerprintUtil.isHardwareDetected(context);
        } catch (Throwable ignore) {
        }
        return available;
    }

    private static void fpAuthenticate(Context context, SPFingerprintCallback callback) {
        try {
            SPFingerprintUtil.authenticate(context, callback);
        } catch (Throwable ignore) {
        }
    }

    private static void fpRequestPermission(Activity activity) {
        try {
            SPFingerprintUtil.requestPermission(activity);
        } catch (Throwable ignore) {
        }
    }

    private static void fpCancel() {
        try {
            SPFingerprintUtil.cancel();
        } catch (Throwable ignore) {
        }
    }

    public View rootView() {
        return mRootView;
    }

    @SuppressLint("InlinedApi")
    public void popup(final Activity activity) {
        // Only verify mode shows anything; any earlier popup is dismissed first, so _popupInstance
        // refers to this one.
        if (mIsVerify) {
            clearPopup();
            _popupInstance = this;

            mActivity = activity;
            mOrientation = mActivity.getRequestedOrientation();
            // SCREEN_ORIENTATION_LOCKED exists from API 18, so older devices are pinned to their
            // current landscape or portrait orientation.
            if (Build.VERSION.SDK_INT < 18) {
                mActivity.setRequestedOrientation(SPViewUtil.isLandscape(mActivity) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }

            final Window window = mActivity.getWindow();
            final Point ssize = SPViewUtil.screenSize(mActivity);
            final Rect statusRect = new Rect(0, 0, 0, 0);
            // The status bar height is read from the top of the visible frame only when the window
            // is not full screen, then subtracted so the popup fits below the bar.
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                window.getDecorView().getWindowVisibleDisplayFrame(statusRect);
            }
            ssize.y -= statusRect.top;

            int padding;
            // In portrait, the height beyond a square minus 48 dp is split above and below;
            // landscape uses a fixed 12 dp.
            if (ssize.y > ssize.x ) {
                padding = (ssize.y - ssize.x - (int)SPViewUtil.dp2px(mActivity, 48)) / 2;
            } else {
                padding = (int)SPViewUtil.dp2px(mActivity, 12);
            }
            mRootView.setPadding(0, padding, 0, padding);

            try {
                // Fingerprint listening starts only when a gesture is stored and fingerprint is
                // usable, matching the icon shown by the constructor.
                fpRequestPermission(activity);
                if (SPGestureData.hasPassword(activity) && fpIsAvailable(activity)) {
                    fpAuthenticate(activity, this);
                }

                if (Build.VERSION.SDK_INT < 23) {
                    // Below API 23 show a PopupWindow anchored to the content view instead of a dialog
                    final View token = window.getDecorView().findViewById(android.R.id.content);
                    // Posting defers the PopupWindow until the content view's queue runs, after it
                    // is attached; the popup is offset down by the status bar height.
                    token.post(new Runnable() {
                        @Override
                        public void run() {
                            mPopup = new PopupWindow(mRootView, ssize.x, ssize.y, true);
                            mPopup.showAtLocation(token, Gravity.START | Gravity.TOP, 0, statusRect.top);
                        }
                    });
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mRootView.getContext(), SPPopup.themeFS());
                    builder.setView(mRootView);
                    // It is neither cancelable nor dismissed by outside touches, so it closes only
                    // on a correct gesture or fingerprint.
                    builder.setCancelable(false);
                    mDialog = builder.create();
                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.setCanceledOnTouchOutside(false);

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(mDialog.getWindow().getAttributes());
                    lp.width = ssize.x;
                    lp.height = ssize.y;

                    // Size and white background are set after show(), once the dialog window
                    // exists.
                    mDialog.show();
                    mDialog.getWindow().setAttributes(lp);
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                }
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back reports failure to the listener; without a listener, the click does nothing.
        if (v == mBackView && mListener != null) {
            try {
                mListener.OnGestureClose(false);
            } catch (Exception ignore) {
            }
        } else if (v == mFPConfigBtn) {
            try {
                // Tries the fingerprint settings screen by its action string and falls back to the
                // general settings screen if that cannot start.
                v.getContext().startActivity(new Intent("android.settings.fingerprint_settings"));
            } catch (Exception e1) {
                try {
                    v.getContext().startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * The hint follows mStep; the verify hint mentions fingerprint only when it is usable.
     */
    private void updateHintText() {
        if (mStep == STEP_INPUT_NEW_SECOND) {
            mHintText.setText("请再次绘制新手势");
        } else if (mStep == STEP_INPUT_NEW_FIRST) {
            mHintText.setText("请绘制新手势");
        } else {
            if (mIsVerify) {
                if (fpIsAvailable(mHintText.getContext())) {
                    mHintText.setText("请绘制手势或指纹解锁");
                } else {
                    mHintText.setText("请绘制手势解锁");
                }
            } else {
                mHintText.setText("请绘制旧手势");
            }
        }
    }

    @Override
    public void OnGestureCode(final String codes, SPGestureWidget widget) {
        // The second drawing must equal the first exactly; the gesture is then saved once the
        // widget's 200 ms clear finishes.
        if (mStep == STEP_INPUT_NEW_SECOND) {
            if (codes.equals(mFirstPassw)) {
                widget.clearWithState(3, 200, new Runnable() {
                    @Override
                    public void run() {
                        SPGestureData.setPassword(mRootView.getContext(), mFirstPassw);
                        toastMsg("设置手势成功");

                        // onVerified returns true in verify mode, where it has already dismissed
                        // and notified; in config mode the listener gets success, or, without one,
                        // the host activity is backed out.
                        if (!onVerified(true)) {
                            if (mListener != null) {
                                try {
                                    mListener.OnGestureClose(true);
                                } catch (Exception ignore) {
                                }
                            } else if (mRootView.getContext() instanceof Activity){
                                ((Activity) mRootView.getContext()).onBackPressed();
                            }
                        }
                    }
                });
            } else {
                // A mismatch restarts from the first drawing; mFirstPassw is overwritten by the
                // next accepted one.
                mStep = STEP_INPUT_NEW_FIRST;
                toastMsg("两次手势不匹配");
                widget.clearWithState(SPGestureControl.POINT_STATE_WRONG, 500, null);
            }
        } else if (mStep == STEP_INPUT_NEW_FIRST) {
            // At least 4 code characters are needed: length 4 passes and 3 is rejected.
            if (codes.length() > 3) {
                mFirstPassw = codes;
                mStep = STEP_INPUT_NEW_SECOND;
                widget.clearWithState(3, 200, null);
            } else {
                toastMsg("手势至少需要4个点");
                widget.clearWithState(SPGestureControl.POINT_STATE_WRONG, 500, null);
            }
        } else if (SPGestureData.validatePassword(mRootView.getContext(), codes)) {
            // In config mode a correct old gesture moves on to drawing a new one; in verify mode
            // onVerified closes the popup.
            if (!mIsVerify) {
                mStep = STEP_INPUT_NEW_FIRST;
            }
            widget.clearWithState(3, 200, new Runnable() {
                @Override
                public void run() {
                    onVerified(true);
                }
            });
        } else {
            toastMsg("手势验证失败");
            // The failure counts only in verify mode; the step is unchanged, so the user can
            // retry.
            widget.clearWithState(SPGestureControl.POINT_STATE_WRONG, 500, new Runnable() {
                @Override
                public void run() {
                    onVerified(false);
                }
            });
        }
        // Runs after every drawing so the hint matches the step just set.
        updateHintText();
    }

    @Override
    public void onFPAuthFailed(CharSequence errmsg) {
        if (mIsVerify) {
            toastMsg("指纹验证失败");
        }
    }

    @Override
    public void onFPAuthSucceeded() {
        // Fingerprint success unlocks only in verify mode with a stored gesture; the sensor is
        // cancelled first.
        if (mIsVerify && SPGestureData.hasPassword(mRootView.getContext())) {
            try {
                fpCancel();
            } catch (Throwable ignore) {
            }
            onVerified(true);
        }
    }

    /**
     * Returns mIsVerify so callers know whether closing was already handled here. Success resets
     * the stamp to 0, so the next trip to the background starts a new timeout.
     */
    private boolean onVerified(boolean success) {
        if (mIsVerify) {
            if (success) {
                SPGestureData.setLastTime(0);
                dismissPopup();

                if (mListener != null) {
                    // An empty message cancels any toast still on screen before the listener runs.
                    toastMsg("");
                    try {
                        mListener.OnGestureClose(true);
                    } catch (Exception ignore) {
                    }
                }
            } else {
                ++mFailTimes;
            }
        }
        return mIsVerify;
    }

    /**
     * Stops fingerprint listening, closes whichever window popup created, restores the saved
     * orientation and clears the static instance.
     */
    private void dismissPopup() {
        fpCancel();

        if (mPopup != null) {
            try {
                mPopup.dismiss();
            } catch (Exception ex) {
                PLog.v(ex);
            }
        } else if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception ex) {
                PLog.v(ex);
            }
        }
        if (mActivity != null && mOrientation != -2) {
            mActivity.setRequestedOrientation(mOrientation);
        }
        mActivity = null;
        mOrientation = -2;
        _popupInstance = null;
    }

    /**
     * One Toast is reused, so a new message replaces the last one instead of queueing behind it.
     */
    private void toastMsg(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(mRootView.getContext(), "", Toast.LENGTH_SHORT);
        }
        if (TextUtils.isEmpty(msg)) {
            mToast.cancel();
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

}
