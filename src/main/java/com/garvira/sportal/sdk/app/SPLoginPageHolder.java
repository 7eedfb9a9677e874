/*
 * Base for the login pages. inflate binds the activity and auth model, loads the layout by
 * resource name, and lets the subclass bind its views in onInflatedView. Subclasses set
 * mSubmitBtn, which setBusy and the shared auto-login use. The base also handles the 360ID token
 * result for request code 36024, and gives empty defaults for the model callbacks.
 */
package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.sdk.auth.SPAuthModel;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;

abstract public class SPLoginPageHolder implements View.OnClickListener, SPAuthModel.OnAuthModelCallback {
	protected Activity mActivity;
	protected SPAuthModel mAuthModel;
	protected View mRootView;
	protected Button mSubmitBtn;

	public SPLoginPageHolder() { }

	public abstract int index();
	protected abstract String layoutResName(Context context);
	public abstract void setPageActived(boolean active);
	@Override
	public abstract void onClick(View v);
	protected abstract void onInflatedView();
	
	/**
	 * The fields must be set before onInflatedView runs, because findSubView searches mRootView.
	 */
	public View inflate(Activity activity, SPAuthModel authModel) {
		this.mActivity = activity;
		this.mAuthModel = authModel;
		int layoutId = SPResourseKit.getResId(this.mActivity, "layout", this.layoutResName(this.mActivity));
	    this.mRootView = View.inflate(mActivity, layoutId, null);
	      this.onInflatedView();
	      this.mRootView.requestFocus();
	      return this.mRootView;
	}
	public View rootView() {
		return this.mRootView;
	}

	/**
	 * Subclasses point these at their own fields. A null mSecIDUnameText skips the username fill.
	 */
	protected EditText mSecIDTokenText;
	protected EditText mSecIDUnameText;
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = true;
		// 360ID 安全口令返回
		if (requestCode == 36024) {
			if (resultCode == Activity.RESULT_OK) {
				int errcode = data.getIntExtra("secid_errcode", 0);
				if (errcode == 0) {
					String secid = data.getStringExtra("totp_token");
		        	// sub_token > 0 appends the token to the text already typed (a password or
		        	// prefix); otherwise the token replaces it.
		        	if (mAuthModel.currentAuthServer().sub_token > 0) {
		        		mSecIDTokenText.append(secid);
		        	} else {
		        		mSecIDTokenText.setText(secid);
		        	}
		        	// The SDK username is used only when the field is empty, so typed text is
		        	// kept.
		        	if (mSecIDUnameText != null && mSecIDUnameText.getEditableText().toString().length() < 1) {
		        		mSecIDUnameText.setText(SPStringUtil.opt(data.getStringExtra("secid_username")));
		        	}
		        	// With auto-login on, submit is tapped after 50 ms, once the field holds the
		        	// token.
		        	if (mAuthModel.pkgconfig.auth_autologin || mAuthModel.record.auto_login) {
						SPIntentUtil.runOnMainThread(new Runnable() {
							@Override
							public void run() {
					        	onClick(mSubmitBtn);
							}
						}, 50);
		        	}
				} else {
	        		SPAuthViewKit.showMsgBox(mActivity, "提示", "获取360ID安全口令失败: "+data.getStringExtra("secid_errmsg"));
				}
			} else {
        		SPAuthViewKit.showMsgBox(mActivity, "提示", "获取360ID安全口令失败");
			}
		} else {
			// Any other request code returns false, so the caller can route it elsewhere.
			handled = false;
		}
		return handled;
	}

	public void setBusy(boolean enable) {
		if (mSubmitBtn != null) {
			mSubmitBtn.setEnabled(!enable);
		}
	}
	
	/**
	 * The cast is unchecked. A wrong T fails with ClassCastException where the caller assigns the
	 * result, not here.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findSubView(String oid) {
		return (T) SPResourseKit.findViewByName(mRootView, oid);
	}
	
	@Override
	public void onAuthModelAuthChanged(SPAuthModel model, SPAuthServerInfo authsvr) { }
	@Override
	public void onAuthModelStageChanged(SPAuthModel model, int stage) { }
	@Override
	public void onAuthModelBusy(SPAuthModel model, boolean enable, String msg) { }
	@Override
	public void onAuthModelError(SPAuthModel model, int errcode, String errmsg) { }
}
