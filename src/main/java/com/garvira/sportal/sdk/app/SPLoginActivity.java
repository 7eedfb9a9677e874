/*
 * Drives the login screen by stacking three page holders (connect, auth, verify) in one container
 * and letting the auth model's current stage pick which one is visible and active. The model, the
 * pages, the banner sizing and the first page switch are all set up in a runnable posted to the
 * banner, so they run only after the view hierarchy is attached. Busy callbacks show or hide one
 * reused waiting dialog. Errors become message boxes. Reaching the over stage hands control to the
 * base class's upgrade or login-commit flow.
 */
package com.garvira.sportal.sdk.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.view.SPPopupClosedListener;
import com.garvira.comm.view.SPPopupWaiting;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.sdk.auth.SPAuthModel;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;
import com.garvira.sportal.service.PortalSession;

public class SPLoginActivity extends SPLoginBaseActivity
        implements SPAuthModel.OnAuthModelCallback, View.OnClickListener {
    private View mRootView;
    private ImageView mTopBanner;

    private int mPageIndex;
    private int mStage;

    private SPLoginPageHolder mConnPage;
    private SPLoginPageAuth mAuthPage;
    private SPLoginPageVerify mVerifyPage;
    private SPLoginPageHolder []mPageHolders;

    private FrameLayout mPageBox;
    private AlertDialog mWaiting;

    private SPAuthModel mAuthModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = View.inflate(this, SPResourseKit.getResId(this, "layout", "sportal_activity_login"), null);
        setContentView(mRootView);

        mTopBanner = (ImageView) SPResourseKit.findViewByName(mRootView, "sportal_login_banner");
        mPageBox = (FrameLayout) SPResourseKit.findViewByNameEx(mRootView, "sportal_login_frag_container");
        mConnPage = new SPLoginPageConnect();
        mAuthPage = new SPLoginPageAuth();
        mVerifyPage = new SPLoginPageVerify();
        mPageHolders = new SPLoginPageHolder[]{mConnPage, mAuthPage, mVerifyPage};

        mTopBanner.post(new Runnable() {
            @Override
            public void run() {
                mAuthModel = new SPAuthModel(SPLoginActivity.this, SPLoginActivity.this,true);

                // Pages are added in reverse so the connect page is added last and sits on top of
                // the frame's stacking order; changePage then decides which is actually shown.
                for(int i=mPageHolders.length-1;i>=0;i--) {
                    mPageBox.addView(mPageHolders[i].inflate(SPLoginActivity.this, mAuthModel),
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                optimizeBannerView(mRootView, mTopBanner);
                changePage();
                SPNotifyManager.showNotification(SPLoginActivity.this, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The active page gets the first chance at the result; only when it returns false does the
        // base class see it, which is where the VPN consent request code is handled.
        if(!mPageHolders[mPageIndex].onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private SPLoginPageHolder changePage() {
        mStage = mAuthModel.stage;
        // With auto-login configured, the whole page box stays hidden for every stage except the
        // verification-code stage, so a form appears only when a code must be typed.
        if (mAuthModel.pkgconfig.auth_autologin && mStage != SPAuthModel.STAGE_AUTH_VCODE) {
            mPageBox.setVisibility(View.INVISIBLE);
        } else {
            mPageBox.setVisibility(View.VISIBLE);
        }

        // Stage mapping: user-name shows page 1 (auth), verification code shows page 2 (verify),
        // and any other stage, including unknown ones, falls back to page 0 (connect).
        mPageIndex = 0;
        switch (mStage) {
            case SPAuthModel.STAGE_AUTH_UNAME: mPageIndex=1; break;
            case SPAuthModel.STAGE_AUTH_VCODE: mPageIndex=2; break;
            default: mPageIndex=0;
        }

        // After this loop exactly one holder is visible and active; all the others are GONE and
        // deactivated.
        for (int i=0; i<mPageHolders.length; ++i) {
            mPageHolders[i].rootView().setVisibility((i == mPageIndex) ? View.VISIBLE : View.GONE);
            mPageHolders[i].setPageActived(i == mPageIndex);
        }
        return mPageHolders[mPageIndex];
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAuthModelBusy(SPAuthModel model, boolean busy, String tip) {
        if (busy) {
            // The dialog is created once and reused, so later busy calls only replace its message;
            // its cancel button aborts the VPN attempt through the model.
            if (mWaiting == null) {
                mWaiting = SPPopupWaiting.create(SPLoginActivity.this, "", new SPPopupClosedListener() {
                    @Override
                    public void onDismissNegative(DialogInterface dialog) {
                        super.onDismissNegative(dialog);
                        mAuthModel.vpnAbort();
                    }
                }, null, "取消", null).dialog();
            }
            mWaiting.setMessage(tip);
            mWaiting.show();
        } else {
            if (mWaiting != null)
                mWaiting.dismiss();
        }

        // The active page is told about the busy state too, including when busy ends and no dialog
        // was ever created.
        mPageHolders[mPageIndex].setBusy(busy);
    }

    @Override
    public void onAuthModelError(SPAuthModel model, int errcode, String msg) {
        SPAuthViewKit.showMsgBox(SPLoginActivity.this, "错误", msg);
    }

    @Override
    public void onAuthModelStageChanged(SPAuthModel model, int stage) {
        // Stage 10 completes the login. Credentials from the session are passed as extras to the
        // main activity, and the leaver deactivates the current page just before the jump.
        if (stage == SPAuthModel.STAGE_AUTH_OVER) {
            model.saveTracks();
            PortalSession session = PortalSession.instance(this);
            final Bundle extras = new Bundle();
            extras.putString("vpn_username", session.username);
            extras.putString("vpn_password", session.password);

            // The leaver runs only inside the base class's final post-login step, so the page
            // stays active while gesture or NC steps are still pending.
            Runnable leaver = new Runnable() {
                @Override
                public void run() {
                    mPageHolders[mPageIndex].setPageActived(false);
                }
            };

            // When the user data carries package app info, the upgrade flow runs first and commits
            // the login itself unless a forced download path takes over.
            if (model.userdata.pkg_appinfo != null) {
                updateAppSelf(model.userdata, extras, leaver);
            } else {
                commitLogin(model.userdata, extras, leaver);
            }
        } else {
            // Other stages switch pages only when they differ from the stage last shown;
            // changePage rereads the stage from the model rather than using this argument.
            if( mStage != stage ) {
                changePage();
            }
        }
    }

    @Override
    public void onAuthModelAuthChanged(SPAuthModel model, SPAuthServerInfo authsvr) {
        // Server changes are forwarded only to the currently active page.
        mPageHolders[mPageIndex].onAuthModelAuthChanged(model, authsvr);
    }
}
