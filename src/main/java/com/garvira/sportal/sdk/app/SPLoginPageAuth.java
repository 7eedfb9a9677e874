/*
 * Runs the authentication page of the login flow. It finds its views, rebuilds the form each time
 * the model reports a new auth server, and sends credentials through mAuthModel.vpnAuth. It
 * handles three forms: a certificate file with a password, a password with a 360ID dynamic token,
 * and a username/password form that can flip to a QR-code quick login. Quick login is a chain of
 * steps: a get request returns QR data that goes to the SecID SDK, onActivityResult starts check
 * requests, and each check response either authenticates, polls again, or shows an error. The
 * fields qrcode, qrtime and mQRCodeTask carry state between these steps, and deactivating the page
 * aborts the pending request.
 */
package com.garvira.sportal.sdk.app;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.comm.view.SPPopupChoice;
import com.garvira.sportal.entry.SPAuthQRCodeInfo;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.sdk.LibSecIDSDKLite;
import com.garvira.sportal.sdk.auth.SPAuthModel;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;

import java.io.File;

public class SPLoginPageAuth
	extends SPLoginPageHolder implements GatewayBroker.BrokerCallback {
	
    private View mBackBtn;
    private CheckBox mRememberCKBox;

	private View mAuthsvrPane;
	private TextView mAuthsvrText;
	private View mAuthsvrMoreView;
	private TextView mCertfileText;

	private ViewFlipper mModeFlipper;
	private View mUnameMoreView;
	private EditText mUnameText;
	private EditText mPasswText;
	private ImageView mPasswmaskImage;

	private TextView mSecTokenBtn;
	private View mSecidBtn;
	private ImageView mModeImage;
	private TextView mModeText;

	public SPLoginPageAuth() {
	}
	
	@Override
	public int index() { return 1; }

	@Override
	protected String layoutResName(Context context) {
		return "sportal_page_login_auth";
	}
	
	@Override
	protected void onInflatedView() {
		mModeFlipper = findSubView("sportal_login_flipper_mode");
		mAuthsvrPane = findSubView("sportal_login_pane_authsvr");
		mAuthsvrText = findSubView("sportal_login_txt_authsvr");
		mAuthsvrMoreView = findSubView("sportal_login_ic_authsvr_more");
		mCertfileText = findSubView("sportal_login_txt_certfile");
		mUnameMoreView = findSubView("sportal_login_ic_uname_more");
		mUnameText = findSubView("sportal_login_edit_username");
		mPasswText = findSubView("sportal_login_edit_password");
		mPasswmaskImage = findSubView("sportal_login_img_passmask");
		mSecTokenBtn = findSubView("sportal_login_btn_secid");
		mRememberCKBox = findSubView("sportal_login_chk_autologin");
		mSubmitBtn = findSubView("sportal_login_btn_login");
		mSecidBtn = findSubView("sportal_login_img_mode_qrcode");
		mModeText = findSubView("sportal_login_txt_mode");
		mModeImage = findSubView("sportal_login_img_mode_ic");
		mBackBtn = findSubView("sportal_login_img_back");
 
		// The password field also takes 360ID tokens, so the base class's token handler writes
		// into it. mSecIDUnameText stays null, so that handler never fills a username on this
		// page.
		super.mSecIDTokenText = mPasswText;
		SPViewUtil.disableAutoKB(mActivity, mUnameText);
		mBackBtn.setVisibility(View.INVISIBLE);
		
		mAuthsvrText.setOnClickListener(this);
		mCertfileText.setOnClickListener(this);
		mPasswmaskImage.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mSecidBtn.setOnClickListener(this);
		mModeText.setOnClickListener(this);
		mModeImage.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mSecTokenBtn.setOnClickListener(this);

		// The mode toggle stays hidden until onAuthModelAuthChanged shows it for a server with
		// sub_qrcode > 0.
		mModeImage.setVisibility(View.INVISIBLE);
		mModeText.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void setBusy(boolean enable) {
        super.setBusy(enable);
		mSubmitBtn.setEnabled(!enable);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = true;
		// 360ID 快速登录授权返回
		if (requestCode == 36023) {
			// Deactivating first aborts any pending QR request and zeroes qrtime. qrtime is then
			// set to now, which both allows qrcodeCheck (it needs qrtime > 0) and starts the 60 s
			// polling window.
			this.setPageActived(false);
			this.qrtime = System.currentTimeMillis();
			int errcode = 0;
			try {
				// A missing extra defaults to 0, and a swallowed exception also leaves errcode at
				// 0, so in both cases the check still runs.
				errcode = data.getIntExtra("secid_errcode", 0);
			} catch(Exception e) {
			}
			// A nonzero errcode ends the quick login with no message.
			if (errcode == 0) {
				this.qrcodeCheck();
			}
			return handled;
		}
		else return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitBtn) {
			// 检查本地的终端证书
			mAuthModel.remember = mRememberCKBox.isChecked();
			String uname = "";
			// For certificate servers the certificate file path is sent as the username.
			if (mAuthModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_CERT) {
				File cfile = new File(mCertfileText.getText().toString());
				// A file is rejected if it is missing or 10240 bytes or larger. For example, a
				// 12000-byte file falls through to the SD-card branch below.
				if (!cfile.exists() || cfile.length() >= 10*1024) {
					// With no external SD card path, or with smxCertEnable off, only a message is
					// shown. Otherwise the SD card PIN is verified first, and the callback then
					// authenticates with empty credentials.
					if (SPFileUtil.getExtSdCardPath(mActivity) == null || !mAuthModel.portalInfo.smxCertEnable) {
						SPAuthViewKit.showMsgBox(mActivity, "提示", "请选择正确的证书文件");
					} else {
						SPAuthViewKit.verifySdcardPin(mActivity, "", mAuthModel.portalInfo.smxAlgCipher, mAuthModel.portalInfo.smxContainer, mAuthModel.portalInfo.smxApp,
								 new SPRunnable<String>(){
									@Override
									public void run(){
										mAuthModel.vpnAuth("", "", null, null);
									}
								}
						);
					}
					return;
				}
				uname = cfile.getAbsolutePath();
			} else {
				if (TextUtils.isEmpty(mUnameText.getText().toString())) {
					SPAuthViewKit.showMsgBox(mActivity, "提示", "请输入正确的用户名");
					return;
				}
				uname = mUnameText.getText().toString();
			}
			mAuthModel.vpnAuth(uname, mPasswText.getText().toString(), null, null);
		} else if (v == mAuthsvrText) {
			// The chooser opens only when there are several servers. It preselects the entry whose
			// name matches the current label, and falls back to index 0.
			if (mAuthModel.portalInfo.authList.size() > 1) {
				int select = 0;
				String[] authlist = new String[mAuthModel.portalInfo.authList.size()];
				for (int i = 0; i < mAuthModel.portalInfo.authList.size(); i++) {
					authlist[i] = mAuthModel.portalInfo.authList.get(i).name;
					if (authlist[i].equals(mAuthsvrText.getText())) {
						select = i;
					}
				}
		    	SPPopupChoice.singleChoice(mActivity, "指定认证服务器", authlist, select, new SPPopupChoice.SPChoiceCallback() {
    				@Override
					public void OnPopupChoicedIndex(int which, CharSequence text) {
						mAuthModel.setAuthServer(which);
					}
				});
			}
		} else if (v == mSecidBtn) {
			this.qrcodeGet();
		} else if (v == mModeText || v == mModeImage) {
			// Child 0 is the password form, so tapping while it is shown switches to QR mode;
			// tapping on any other child switches back.
			this.onAuthViewFliped(mModeFlipper.getDisplayedChild()==0?true:false);
		} else if (v == mBackBtn) {
			mAuthModel.goBack();
		} else if (v == mPasswmaskImage) {
			// The image's selected state is the inverse of the mask (see setPasswordMask), so
			// passing isSelected() toggles between masked and visible.
			this.setPasswordMask(mPasswmaskImage.isSelected());
		} else if (v == mCertfileText) {
			// Only these certificate extensions are offered. The chosen path is shown in
			// mCertfileText and read again on submit.
			String[] suff = {".pfx", ".p12", ".pem"};
	    	SPPopupChoice.choiceFile(mActivity, suff, new SPPopupChoice.SPChoiceCallback() {
    			@Override
    			public void OnPopupChoicedIndex(int which, CharSequence text) {
    				mCertfileText.setText(text);
    			}
    		});
		} else if (v == mSecTokenBtn) {
			LibSecIDSDKLite.generateToken(mActivity, "", 443, "");
		}
	}

	@Override
	public void onAuthModelAuthChanged(SPAuthModel model, SPAuthServerInfo authsvr) {
		// Every widget is first reset to the plain password-form state and then adjusted for the
		// server type, so nothing from the previous server's layout carries over.
		mAuthsvrText.setText(authsvr.name);
		mUnameText.setVisibility(View.VISIBLE);
		mUnameMoreView.setVisibility(View.INVISIBLE);
		mCertfileText.setVisibility(View.INVISIBLE);
		mModeImage.setVisibility(View.INVISIBLE);
		mModeText.setVisibility(View.INVISIBLE);
		mSecTokenBtn.setVisibility(View.GONE);
		mPasswmaskImage.setSelected(true);
		mPasswmaskImage.setVisibility(View.VISIBLE);
		boolean passwdmask = true;

		if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT) {
			mUnameText.setVisibility(View.INVISIBLE);
			mUnameMoreView.setVisibility(View.VISIBLE);
			mCertfileText.setVisibility(View.VISIBLE);
			// For certificate servers the stored username holds the certificate path.
			mCertfileText.setText(mAuthModel.getUsername());
			mCertfileText.setHint("请单击选择证书文件");
			mPasswText.setHint("请输入证书密码");
		} else if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_SECID) {
			// The base class appends the returned token when sub_token > 0, which matches these
			// password+token and prefix+token hints; otherwise it replaces the field text.
			if (authsvr.sub_token == 1) {
				mPasswText.setHint("请输入密码+360ID动态口令");
			} else if (authsvr.sub_token == 2) {
				mPasswText.setHint("请输入前缀+360ID动态口令");
			} else {
				mPasswText.setHint("请输入360ID动态口令");
			}
			// Tokens are shown unmasked and the mask toggle is hidden.
			passwdmask = false;
			mSecTokenBtn.setVisibility(View.VISIBLE);
			mPasswmaskImage.setVisibility(View.INVISIBLE);
			// After 50 ms this acts as a tap on the token button, so fetching a token starts
			// without user action.
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					onClick(mSecTokenBtn);
				}
			}, 50);
		} else {
			// sub_qrcode 0 forces the password form, 1 restores the model's last qrcode_state, and
			// values above 1 force QR mode.
			this.onAuthViewFliped(authsvr.sub_qrcode>0?(authsvr.sub_qrcode>1?true:mAuthModel.qrcode_state):false);
			mUnameText.setText(mAuthModel.getUsername());
			mModeImage.setVisibility(authsvr.sub_qrcode>0?View.VISIBLE:View.INVISIBLE);
			mModeText.setVisibility(authsvr.sub_qrcode>0?View.VISIBLE:View.INVISIBLE);
			mPasswText.setHint("请输入登录密码");
		}
		// Certificate and password servers end up masked; token servers end up unmasked.
		setPasswordMask(passwdmask);
		// The stored password is restored after the input type has been set.
		mPasswText.setText(mAuthModel.getPassword());
	}
	
	/**
	 * Sets the image's selected state to the opposite of the mask. The variation is combined with
	 * TYPE_CLASS_TEXT so it applies to a text field, and the cursor is moved back to the end of
	 * the text.
	 */
	private void setPasswordMask(boolean enable) {
		mPasswmaskImage.setSelected(!enable);
        int inputtp = (enable?InputType.TYPE_TEXT_VARIATION_PASSWORD:InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  
        mPasswText.setInputType(inputtp|InputType.TYPE_CLASS_TEXT);  
        mPasswText.setSelection(mPasswText.getText().length());  
	}
	
	private void onAuthViewFliped(boolean isqrcode) {
		// The mode is kept in the model so that a later server with sub_qrcode 1 restores it.
		// Child 1 is the QR pane, and the label offers the other mode.
		mAuthModel.qrcode_state = isqrcode;
		mModeFlipper.setDisplayedChild(isqrcode?1:0);
		mModeImage.setSelected(!isqrcode);
		mModeText.setText(!isqrcode?"360ID快速登录":"用户名密码登录");
	}

	@Override
	public void setPageActived(boolean active) {
		if (active) {
			SPAuthServerInfo authsvr = mAuthModel.currentAuthServer(); 
			mAuthsvrText.setText(authsvr.name);
			// The chooser arrow is shown only when there are several servers. The pane is hidden
			// when showAuthen is 2, or when it is 0 and only one server exists.
			mAuthsvrMoreView.setVisibility((mAuthModel.portalInfo.authList.size()>1?View.VISIBLE:View.GONE));
			if (mAuthModel.portalInfo.showAuthen == 2 || 
				(mAuthModel.portalInfo.showAuthen == 0 && mAuthModel.portalInfo.authList.size() == 1)) {
				mAuthsvrPane.setVisibility(View.INVISIBLE);
			}
			this.onAuthModelAuthChanged(null, authsvr);
			// Auto-login taps submit 100 ms later, after the form has been filled by
			// onAuthModelAuthChanged.
			if (mAuthModel.pkgconfig.auth_autologin || mAuthModel.record.auto_login) {
				SPIntentUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						onClick(mSubmitBtn);
					}
				}, 100);
			}
		} else {
			// Leaving the page clears the busy state and aborts the QR request. Zeroing qrtime
			// makes any pending delayed qrcodeCheck do nothing.
			mAuthModel.fireBusy(false, "");
			if (mQRCodeTask != null) {
				mQRCodeTask.abort();
			}
			mQRCodeTask = null;
			qrtime = 0;
		}
	}
	
	/**
	 * State shared by the quick-login steps: the get response, when polling started, and the
	 * request in flight.
	 */
	private SPAuthQRCodeInfo qrcode = null;
	private long qrtime = 0;
	private GatewayBroker mQRCodeTask = null;
	
	private void qrcodeGet() {
		// Cleared so that check responses arriving before a new get response succeeds are ignored,
		// since the check branch needs a non-null qrcode.
		qrcode = null;
		GatewayReq req = new GatewayReq("sac_qrcode_get");
		req.data.put("auth_sub_id", String.valueOf(mAuthModel.currentAuthServer().sub_id));
		// The reply arrives in onGatewayBrokerRsp, which dispatches on msgid.
		mQRCodeTask = mAuthModel.vpnRequest(req, this);
	}
	private void qrcodeCheck() {
		if (this.qrtime > 0) {
			GatewayReq req = new GatewayReq("sac_qrcode_check");
			req.data.put("auth_sub_id", String.valueOf(mAuthModel.currentAuthServer().sub_id));
			req.data.put("token", this.qrcode.token);
			mQRCodeTask = mAuthModel.vpnRequest(req, this);
		}
	}
	
	@Override
	public void onGatewayBrokerRsp(GatewayRsp msgrsp) {
		// Any reply ends the pending request. errcode is tested before msgid, so a failed get and
		// a failed check show the same message.
		mQRCodeTask = null;
		if (msgrsp.errcode != 0) {
        	SPAuthViewKit.showMsgBox(mActivity, "提示", "360ID快速认证失败: "+(TextUtils.isEmpty(msgrsp.errmsg)?GatewayErrorText.getErrMsg(msgrsp.errcode):msgrsp.errmsg));
        } else if ("sac_qrcode_get".equals(msgrsp.msgid)) {
        	qrcode = new SPAuthQRCodeInfo();
        	qrcode.parse(msgrsp.json);
        	// On status 200 the QR data goes to the SecID SDK; any other status shows the server's
        	// message.
        	if (qrcode.status == 200) {
		        LibSecIDSDKLite.authorizeApp(mActivity, "", 443, "", qrcode.qrcode_data, "", "");
        	} else {
            	SPAuthViewKit.showMsgBox(mActivity, "提示", "360ID快速认证失败: "+qrcode.message);
        	}
        } else if ("sac_qrcode_check".equals(msgrsp.msgid) && this.qrcode != null) {
        	SPAuthQRCodeInfo restrsp = new SPAuthQRCodeInfo();
        	restrsp.parse(msgrsp.json);
        	// The check reply supplies the uid, and the token comes from the earlier get reply.
        	this.qrcode.uid = restrsp.uid;
        	if (restrsp.status == 200) {
        		mAuthModel.vpnAuth(this.qrcode.uid, "", this.qrcode.token, null);
        	} else if (restrsp.status == 405) {
        		// On status 405 the check repeats every 1 s until more than 60 s have passed since
        		// qrtime. For example, a 405 that arrives 61 s after qrtime shows the timeout
        		// message instead of polling again.
        		if (System.currentTimeMillis() - qrtime > 60 * 1000) {
                	SPAuthViewKit.showMsgBox(mActivity, "提示", "SecID快速认证超时，请重试");
        		} else {
        			SPIntentUtil.runOnMainThread(new Runnable() {
						@Override
						public void run() {
			        		qrcodeCheck();
						}
        			}, 1000);
        		}
        	} else {
            	SPAuthViewKit.showMsgBox(mActivity, "提示", "360ID快速认证失败: "+restrsp.message);
        	}
        }
	}
}
