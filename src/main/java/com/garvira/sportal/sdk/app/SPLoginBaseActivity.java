/*
 * Provides the shared base for login screens. onCreate initializes the portal library, the
 * application, the uncaught-error handler, the window and the tunnel service, but only when the
 * activity is its task's root; otherwise it finishes at once. After login, commitLogin builds a
 * queue of post-login steps: an optional gesture check, an optional NC VPN start, and then a
 * notification plus a jump. postRunLoginTasks runs the head of that queue on the UI thread. Steps
 * that wait on the user, the gesture callback and the VPN consent result, call postRunLoginTasks
 * again, so the queue advances in order and ends by opening the activity named in the sp_activity
 * metadata.
 */
package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.net.SPHttpDownloadPopup;
import com.garvira.comm.utils.SPErrorHandler;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPMetaDataUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.comm.view.SPPopupClosedListener;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;
import com.garvira.sportal.sdk.gesture.SPGestureControl;
import com.garvira.sportal.sdk.gesture.SPGestureHolder;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;
import com.garvira.sportal.service.PortalSession;

import java.util.ArrayList;
import java.util.List;

public class SPLoginBaseActivity extends Activity {
    /**
     * This request code routes the VpnService consent result back into onActivityResult here.
     */
    private static final int VPN_REQUEST_CODE = 36010;

    protected String mMainClsName = null;
    /**
     * Steps run one at a time from the front; a step that should be followed by another must call
     * postRunLoginTasks itself, or the remaining steps stay queued.
     */
    protected List<Runnable> mPostLoginTasks = new ArrayList<>();

    public static void initSecurePortal(Context ctx) {
        SPLibBridge.initLibrary(ctx);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second instance launched into an existing task closes immediately, so the setup below
        // runs only for the task's root login activity.
        if (!isTaskRoot()) {
            PLog.v("SPLoginActivity", "SPLoginActivity !isTaskRoot enter!");
            finish();
        } else {
            // Applications not derived from SPApplication are initialized through the static
            // helper instead.
            if( !(getApplication() instanceof SPApplication) ) {
                SPApplication.spInitApp(getApplication());
            }

            initSecurePortal(getApplicationContext());

            // In release builds of the library, the shared error handler becomes the default for
            // threads that have no handler of their own.
            if (!SPLibBridge.isDebug()) {
                Thread.setDefaultUncaughtExceptionHandler(SPErrorHandler.instance());
            }

            GatewayErrorText.withErrorCode = false;
            // When the metadata is missing this stays null, and the later Class.forName call in
            // jumpToAppPage throws; that exception is caught and logged, so no jump happens.
            mMainClsName = SPMetaDataUtil.readActivityValue(this, "sp_activity", null);

            SPFileUtil.verifyStoragePermissions(this);

            // The theme and the no-title feature are applied here, before subclasses call
            // setContentView, which requestWindowFeature requires.
            setTheme(SPResourseKit.getResId(this, "style", "SPortalAppTheme"));
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            // Below Android M the keyboard is also kept hidden when the window opens; from M on,
            // only the resize mode is set.
            int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                mode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
            }
            getWindow().setSoftInputMode(mode);

            SPTunnelService.spStart(this);
        }
    }

    protected void optimizeBannerView(final View rootView, final ImageView topBanner) {
        Point ssize = SPViewUtil.screenSize(this);
        ViewGroup.LayoutParams lp = topBanner.getLayoutParams();
        // The banner width is the screen's shorter side and its height is 5/8 of that; for
        // example, a 1080x1920 screen gives a 1080x675 banner.
        lp.width = Math.min(ssize.x, ssize.y);
        lp.height = (lp.width * 5 / 8);
        topBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        topBanner.setLayoutParams(lp);

        // Shift the banner up while the soft keyboard is shown
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootView.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topBanner.getLayoutParams();
                // The keyboard counts as shown when the hidden part exceeds 15% of the root
                // height. For example, a root of 1920 with a visible bottom of 1100 gives 820,
                // which is over 288. The top margin then becomes 48dp minus the banner height,
                // leaving 48dp of the banner visible. The cast assumes the banner's parent is a
                // LinearLayout.
                if (heightDifference > screenHeight * 0.15) {
                    lp.topMargin = ((int) SPViewUtil.dp2px(getApplicationContext(), 48.0f)) - lp.height;
                } else {
                    lp.topMargin = 0;
                }
                topBanner.setLayoutParams(lp);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == VPN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // On consent, the NC service is started and the next queued step runs; on refusal,
                // a message is shown and the remaining steps stay queued, so no jump happens.
                SPNCServiceManagement.startOrStopNC(this, true, true, true);
                postRunLoginTasks(); // if NC-start-success then jump
            } else {
                SPAuthViewKit.showMsgBox(this, "提示", "启动 NC 隧道失败");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void startNC() {
        // prepare returns null when consent was already granted, in which case the result path is
        // entered directly as if the user had approved.
        Intent vpnIntent = VpnService.prepare(getApplicationContext());
        if (vpnIntent != null) {
            startActivityForResult(vpnIntent, VPN_REQUEST_CODE);
        } else {
            onActivityResult(VPN_REQUEST_CODE, RESULT_OK, null);
        }
    }

    protected void updateAppSelf(final SPUserDataInfo userdata, final Bundle extras, final Runnable leaver) {
        // This runnable is handed to the download popup; when it runs, the activity backs out and
        // finishes, so no login is committed on that path.
        final Runnable failure = new Runnable() {
            @Override
            public void run() {
                SPLoginBaseActivity.this.onBackPressed();
                SPLoginBaseActivity.this.finish();
            }
        };
        // An upgrade value of 1 downloads with no choice, 2 asks first and commits on decline, and
        // any other value commits straight away.
        if (userdata.policy.pkgappUpgrade == 1) { // 强制升级
            SPHttpDownloadPopup.download(SPLoginBaseActivity.this,
                    userdata.pkg_appinfo.appfile, null, true, failure);
        } else if (userdata.policy.pkgappUpgrade == 2) { // 选择升级
            SPPopupMsgBox.msgbox(SPLoginBaseActivity.this, "应用有更新", "是否下载并升级？",
                    new SPPopupClosedListener() {
                        @Override
                        public void onDismissPositive(DialogInterface dialog) {
                            SPHttpDownloadPopup.download(SPLoginBaseActivity.this,
                                    userdata.pkg_appinfo.appfile, null, true, failure);
                        }

                        @Override
                        public void onDismissNegative(DialogInterface dialog) {
                            // Declining commits with the session's current user data rather than
                            // the userdata argument.
                            commitLogin(PortalSession.instance(SPLoginBaseActivity.this).userdata(),
                                    extras, leaver);
                        }
                    }, "立即升级", "下次再说", null);
        } else {
            commitLogin(userdata, extras, leaver);
        }
    }

    protected void commitLogin(final SPUserDataInfo userdata,
                               final Bundle extras, final Runnable leaver) {

        // 加入手势密码检查
        if( userdata.policy.gestureExpires > 0 ) {
            // This step is queued first when the gesture expiry is positive; gestureValidate
            // advances the queue when the gesture screen closes, whether or not verification
            // succeeded.
            mPostLoginTasks.add(new SPRunnable<SPUserDataInfo>(userdata) {
                @Override
                public void run() {
                    gestureValidate(mUserObject);
                }
            });
        }

        // The NC step is queued only when policy enables it and at least one NC service is listed;
        // startNC continues the queue after consent.
        if( userdata.policy.pkgappNCEnable && userdata.ncSvcList.size()>0 ) {
            mPostLoginTasks.add(new Runnable() {
                @Override
                public void run() {
                    startNC();
                }
            });
        }

        // This final step is always queued last: it shows the optional notification, runs the
        // leaver, and then jumps to the main activity after a 200 ms delay.
        mPostLoginTasks.add(new SPRunnable<SPUserDataInfo>(userdata) {
            @Override
            public void run() {
                if (((SPUserDataInfo)getUserObject()).policy.pkgappNotifyEnable) {
                    SPNotifyManager.showNotification(getApplicationContext(), true);
                }

                if( leaver != null ) {
                    leaver.run();
                }

                SPIntentUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        jumpToAppPage(false, extras);
                    }
                }, 200L);
            }
        });

        // This starts the chain. For example, with gesture and NC both enabled, the queue is
        // gesture, NC, final, and each step is started by the previous one's completion.
        postRunLoginTasks();
    }

    protected void postRunLoginTasks() {
        if( !mPostLoginTasks.isEmpty() ) {
            // Each step is removed before it is posted, so it runs at most once.
            final Runnable runnable = mPostLoginTasks.remove(0);
            runOnUiThread(runnable);
        }
    }

    protected void gestureValidate(SPUserDataInfo userdata) {
        SPGestureControl.startVerify(this,
                PortalSession.instance(this).me().uid,
                userdata.policy.gestureExpires,
                userdata.policy.gestureLogin,
                new SPGestureHolder.OnGestureListener() {
                    @Override
                    public void OnGestureClose(boolean success) {
                        postRunLoginTasks();
                    }
                });
    }

    protected void jumpToAppPage(final boolean sky_mobile, final Bundle extras) {
        try {  // dynamic load, without builtin dependency
            final Intent intent = new Intent(this,
                    Class.forName(mMainClsName)
            );
            // NEW_TASK with CLEAR_TASK replaces the whole task with the main activity;
            // TASK_ON_HOME is added unless sky_mobile is true, so back from it returns to the home
            // screen.
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            if (!sky_mobile) {
                flags |= Intent.FLAG_ACTIVITY_TASK_ON_HOME;
            }
            intent.setFlags(flags);
            if (extras != null) {
                // Extras that launched the login screen are kept and merged in, and the login
                // extras such as vpn_username override any matching keys.
                if (getIntent() != null && getIntent().getExtras() != null) {
                    Bundle data = getIntent().getExtras();
                    data.putAll(extras);
                    intent.putExtras(data);
                } else {
                    intent.putExtras(extras);
                }
            }
            startActivity(intent);

            this.finish();// 销毁登录界面
        } catch (Exception e) {
            PLog.e("Failed to load main activity", e);
        }
    }
}
