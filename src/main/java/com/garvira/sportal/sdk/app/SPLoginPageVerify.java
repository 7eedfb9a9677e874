/*
 * A verification step of the login flow that collects a one-time code and passes it to the auth
 * model. When the page becomes active, the current auth server's sub_type picks the hints, which
 * views are shown, and which button is auto-clicked 100 ms later. A code request sends a
 * "sac_code_send" gateway message; a successful reply starts a once-a-second countdown on the
 * request button. mPendingTask and mTimerTask are shared between the click, reply and timer paths,
 * and deactivating the page aborts and clears both.
 */
package com.garvira.sportal.sdk.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.sdk.LibSecIDSDKLite;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;

public class SPLoginPageVerify extends SPLoginPageHolder implements GatewayBroker.BrokerCallback {

	@Override
	public int index() {
		return 2;
	}
	
	@Override
	protected String layoutResName(Context context) {
		return "sportal_page_login_valid";
	}

	private View 		mTargetPane;
	private ImageView 	mTargetImage;
	private EditText 	mTargetText;
	private EditText 	mCodeText;
	private TextView 	mRequestBtn;
	private TextView 	mSecTokenBtn;
	private View 		mBackBtn;

	
	@Override
	protected void onInflatedView() {
		mTargetPane = findSubView("sportal_login_pane_target");
		mTargetImage = (ImageView) findSubView("sportal_login_img_target");
		mTargetText = (EditText) findSubView("sportal_login_edit_target");
		mCodeText = (EditText) findSubView("sportal_login_edit_code");
		mRequestBtn = (TextView) findSubView("sportal_login_btn_request");
		mSecTokenBtn = (TextView) findSubView("sportal_login_btn_secid");
		mSubmitBtn = (Button) findSubView("sportal_login_btn_validate");
		mBackBtn = findSubView("sportal_login_img_back");
		
		// The inherited SecID fields alias these two edits, so inherited code that reads them sees
		// the same input.
		mSecIDUnameText = mTargetText;
		mSecIDTokenText = mCodeText;
		SPViewUtil.disableAutoKB(mActivity, mCodeText);
		mRequestBtn.setOnClickListener(this);
		mSecTokenBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		// Default state shows the request button; the SECID branch of setPageActived swaps it for
		// the token button.
		mRequestBtn.setVisibility(View.VISIBLE);
		mSecTokenBtn.setVisibility(View.GONE);
	}

	
	@Override
	public void onClick(View v) {
		if (v == mSubmitBtn) {
			String uname = "";
			// Only the SECID type sends a username; the other types send an empty name and rely on
			// the code alone.
			if (mAuthModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_SECID) {
				uname = mTargetText.getText().toString().trim();
			}
			mAuthModel.vpnAuth(uname, "", mCodeText.getText().toString(), null);
		}
		else if (v == mRequestBtn) {
			String target = SPStringUtil.opt(mTargetText.getText().toString());
			// An empty target does nothing, so the delayed auto-click is harmless when no target
			// is prefilled.
			if (target.length() > 0) {
				// Disabled before sending to block repeat requests; it is re-enabled on a failed
				// reply or when the countdown ends.
				mRequestBtn.setEnabled(false);
				vpnRequestVerifyCode(target);
			}
		}
		else if (v == mSecTokenBtn) {
			LibSecIDSDKLite.generateToken(mActivity, "", 443, "");
		}
		else if (v == mBackBtn) {
			mAuthModel.goBack();
		}
	}

	
	@Override
	public void setPageActived(boolean actived) {
		if (actived) {
			SPAuthServerInfo authsvr = mAuthModel.currentAuthServer();
			if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_SMS) {
				mTargetPane.setVisibility(View.VISIBLE);
				mTargetText.setText(authsvr.vcode_target);
				mTargetText.setHint("请输入手机号");
				mCodeText.setHint("请输入短信验证码");
				// A target supplied by the server is locked, while an empty one stays editable for
				// the user.
				SPViewUtil.setTextReadonly(mTargetText, !TextUtils.isEmpty(authsvr.vcode_target));
				mTargetImage.setImageLevel(1);
				// The delayed click requests a code without user action once the page is shown.
				SPIntentUtil.runOnMainThread(new Runnable() {
					public void run() {
						SPLoginPageVerify.this.onClick(mRequestBtn);
					}
				}, 
				100);
			}
			else if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL) {
				mTargetPane.setVisibility(View.VISIBLE);
				mTargetText.setText(authsvr.vcode_target);
				mTargetText.setHint("请输入电子邮件地址");
				mCodeText.setHint("请输入电子邮件验证码");
				SPViewUtil.setTextReadonly(mTargetText, !TextUtils.isEmpty(authsvr.vcode_target));
				mTargetImage.setImageLevel(2);
				SPIntentUtil.runOnMainThread(new Runnable() {
					public void run() {
						SPLoginPageVerify.this.onClick(mRequestBtn);
					}
				}, 
				100);
			}
			else if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_SECID) {		// for 360id secid token
				// sub_token selects what the user must prefix to the token: 1 and 2 have their own
				// hints, and any other value means the token alone.
				if (authsvr.sub_token == 1) {
					mCodeText.setHint("请输入密码+360ID动态口令");
				}
				else if (authsvr.sub_token == 2) {
					mCodeText.setHint("请输入前缀+360ID动态口令");
				}
				else {
					mCodeText.setHint("请输入360ID动态口令");
				}
				mTargetText.setHint("请输入用户名");
				mTargetText.setText(mAuthModel.getUsername());
				mTargetImage.setImageLevel(0);
				mRequestBtn.setVisibility(View.INVISIBLE);
				mSecTokenBtn.setVisibility(View.VISIBLE);
				SPIntentUtil.runOnMainThread(new Runnable() {
					public void run() {
						SPLoginPageVerify.this.onClick(mSecTokenBtn);
					}
				}, 
				100);
			}
			else {
				// Types without a send step only need the code, so the target pane is hidden.
				mCodeText.setHint("请输入动态口令");
				mTargetPane.setVisibility(View.INVISIBLE);
			}
		}
		else {
			mAuthModel.fireBusy(false, "");
			// Aborting stops a reply from arriving on an inactive page.
			if (mPendingTask != null) {
				mPendingTask.abort();
			}
			mPendingTask = null;
			SPIntentUtil.removeMainCallbacks(mTimerTask);
			// Only the countdown changes the button text, so it is restored only if a countdown
			// existed.
			if (mTimerTask != null)
				mRequestBtn.setText("发送");
			mTimerTask = null;
			mRequestBtn.setEnabled(true);
		}
	}
	
	
	private long 		mCodeMS;
 	private Runnable 	mTimerTask;
 	private GatewayBroker mPendingTask;
	
	
	@Override
	public void onGatewayBrokerRsp(GatewayRsp msgrsp) {
		// Cleared first so that a later deactivation does not abort a request that has already
		// finished.
		mPendingTask = null;
		mAuthModel.fireBusy(false, "");
		if ("sac_code_send".equals(msgrsp.msgid)) {
			if (msgrsp.errcode == 0) {
				Toast.makeText(mActivity, "验证码已发送，请查收。", 0).show();
				sheduleTimerTask();
			}
			else {				
				mRequestBtn.setEnabled(true);
				SPAuthViewKit.showMsgBox(mActivity, "提示", "获取验证码失败: " 
						+ (TextUtils.isEmpty(msgrsp.errmsg) ? GatewayErrorText.getErrMsg(msgrsp.errcode) : msgrsp.errmsg));
			}
		}
	}


	private void vpnRequestVerifyCode(final String target) {
		mAuthModel.fireBusy(true, "请求验证码");
		GatewayReq req = new GatewayReq("sac_code_send");
		if (mAuthModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_SMS) {
			req.data.put("code_type", "sms");
		}
		else if (mAuthModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL) {
			req.data.put("code_type", "email");
		}
		else {
			return;
		}
		req.data.put("code_target", target);
		// The broker is kept so that setPageActived(false) can abort it.
		mPendingTask = mAuthModel.vpnRequest(req, this);
	}
	
	
	private void sheduleTimerTask() {
		// The start time is reset on every successful send, so a resend restarts the full 60
		// seconds; the runnable is built once and reused.
		mCodeMS = System.currentTimeMillis();
		if (mTimerTask == null) {
			mTimerTask = new Runnable() {
				public void run() {
					long now = System.currentTimeMillis();
					// Example: 12.5 s after sending, waittime is 12, the button shows "48", and
					// the task reposts itself for 1 s later; at 60 s or more the text and enabled
					// state are restored.
					long waittime = (now - mCodeMS) / 1000;
					if (waittime < 60) {
						mRequestBtn.setText(String.valueOf(60 - waittime));
						SPIntentUtil.runOnMainThread(this, 1000);
					}
					else {
						mRequestBtn.setText("发送");
						mRequestBtn.setEnabled(true);
					}
				}
			};
		}
		// A 1 ms delay makes the first tick show "60" at once.
		SPIntentUtil.runOnMainThread(mTimerTask, 1);
	}
}
