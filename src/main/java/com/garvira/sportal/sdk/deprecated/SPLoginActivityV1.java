/*
 * Drives a login screen that authenticates either with a typed username or with a certificate file
 * picked from the SD card. onCreate binds the views and, after a short delay, onUILoaded runs one
 * of two paths. In the first it logs in straight away from stored configuration. In the second it
 * restores remembered credentials and fetches portal metadata with SPortalGetPortalTask. That task
 * narrows the server's authentication methods to those this screen supports, selects one and can
 * chain into performLogin, which hands everything to SPLoginTaskV1. Results return through
 * onLoginBusy and onLoginFinish, and a successful manual login persists the credential choices
 * before the base class commits the login or updates the app.
 */
package com.garvira.sportal.sdk.deprecated;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPTripleDes;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.comm.view.SPPopup;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.GatewayAgentAuth;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.app.SPLoginBaseActivity;
import com.garvira.sportal.sdk.app.SPNotifyManager;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;
import com.garvira.sportal.service.PortalSession;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Acts as both its own click listener and the listener for SPLoginTaskV1, so every tap and every
 * login-progress callback lands in this one instance.
 */
public class SPLoginActivityV1 extends SPLoginBaseActivity implements View.OnClickListener, SPLoginTaskV1.OnLoginListener
{

	//Secure Portal程序入口
	public static void initSecurePortal(Context context)
	{
		// Only loads the native bridge and touches no instance state, so it can be called before
		// any activity exists.
		SPLibBridge.initLibrary(context);
	}
	
	
	// 服务器IP和端口
	private String mSvrIP;
	private int mSvrPort = 443;

	// 应用配置信息
	private SPortalConf mConfig; 
	
	// 应用的元数据
	private SPPortalInfo mPortalInfo;
	 
	private View mRootView;
	private ImageView mTopBanner;
	private View mPaneAuthSvr, mPaneUsername, mPanePassword;
	private TextView mTextAuthSvr, mTextCertFile;
	private EditText mEditUsername, mEditPassword;
	private CheckBox mCkboxRemember, mCkboxAutoLogin;
	private Button mBtnLogin;
	
	private TextView mTextNotice;	
	private ViewGroup mPaneCover;
	private ProgressBar mProgressBar;


	// 认证设置
	private String mAuthSvrName = "";
	private String mUsername = "";
	private String mPassword = "";
	private boolean mRemember = false;
	private boolean mAutoLogin = false;

	// 认证服务器列表及类型
	private int mAuthProtocol = 0; 
	/**
	 * Parallel to mPortalInfo.authList after filtering, so a dialog index maps straight back to
	 * the same list entry; it stays null until a fetch keeps at least one method. mAuthProtocol
	 * holds the chosen entry's sub_type, and the value 5 switches the screen to certificate-file
	 * input.
	 */
	private String[] mAuthSvrNameList = null;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mConfig = SPortalConf.load(this); 
		// Null means portal metadata has not been fetched yet, and startLogin tests this to decide
		// whether to fetch before logging in.
		mPortalInfo = null;
		
		//加载布局文件
		mRootView = View.inflate(this, SPResourseKit.getResId(this, "layout", "sportal_activity_login_v1"), null);
		setContentView(mRootView);
		
		//绑定变量
		mTopBanner = (ImageView) SPResourseKit.findViewByName(mRootView, "sportal_login_banner");
		mPaneAuthSvr = SPResourseKit.findViewByName(mRootView, "sportal_login_pane_authsvr");
		mPaneUsername = SPResourseKit.findViewByName(mRootView, "sportal_login_pane_username");
		mPanePassword = SPResourseKit.findViewByName(mRootView, "sportal_login_pane_password");
		mTextAuthSvr = (TextView) SPResourseKit.findViewByName(mRootView, "sportal_login_txt_authsvr");
		mTextCertFile = (TextView) SPResourseKit.findViewByName(mRootView, "sportal_login_txt_certfile");
		mEditUsername = (EditText) SPResourseKit.findViewByName(mRootView, "sportal_login_edit_username");
		mEditPassword = (EditText) SPResourseKit.findViewByName(mRootView, "sportal_login_edit_password");
		mCkboxRemember = (CheckBox) SPResourseKit.findViewByName(mRootView, "sportal_login_chk_remmeber");
		mCkboxAutoLogin = (CheckBox) SPResourseKit.findViewByName(mRootView, "sportal_login_chk_autologin");
		mBtnLogin = (Button) SPResourseKit.findViewByName(mRootView, "sportal_login_btn_login");
		
		// 通知信息
		mTextNotice = (TextView) SPResourseKit.findViewByName(mRootView, "sportal_login_txt_notice");	
		mPaneCover = (ViewGroup) SPResourseKit.findViewByName(mRootView, "sportal_login_pane_cover");
		mProgressBar = (ProgressBar) SPResourseKit.findViewByName(mRootView, "sportal_login_prog_waiting");

		// 适配屏幕
		optimizeBannerView(mRootView, mTopBanner); 

		// 初始化设置
		mAuthSvrName = mConfig.auth_server;
		// The configured name is only a preference: once portal info arrives, the task replaces it
		// with the matching server or, failing that, the first available one.
		mTextAuthSvr.setText(mAuthSvrName); 

		if (Build.VERSION.SDK_INT < 17)
		{
			// 旧版本系统调整复选框左内边距
			int cbPadding = (int) SPViewUtil.dp2px(this, 36);
			mCkboxRemember.setPadding(cbPadding, mCkboxRemember.getPaddingTop(), mCkboxRemember.getPaddingRight(), mCkboxRemember.getPaddingBottom());
			mCkboxAutoLogin.setPadding(cbPadding, mCkboxAutoLogin.getPaddingTop(), mCkboxAutoLogin.getPaddingRight(), mCkboxAutoLogin.getPaddingBottom());
		} 

		mTextAuthSvr.setOnClickListener(this);
		mTextCertFile.setOnClickListener(this);
		mCkboxRemember.setOnClickListener(this);
		mCkboxAutoLogin.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);

		// mAuthProtocol is still 0 at this point, so the screen starts with the typed username
		// field visible.
		onAuthProtocolChanged();
		// The 100 ms delay lets the first layout pass finish before onUILoaded hides panes or
		// starts a network login.
		mRootView.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				onUILoaded(); 
			}
		}, 100); 
	}

	private void onUILoaded()
	{
		SPNotifyManager.showNotification(this, false);
		
		// A config-driven auto-login skips SharedPreferences and the form entirely, taking its
		// credentials straight from mConfig.
		if (mConfig.auth_autologin)
		{
			// 隐藏登录操作界面
			mUsername = mConfig.auth_username;
			mPassword = mConfig.auth_password;

			mPaneAuthSvr.setVisibility(View.INVISIBLE);
			mPaneUsername.setVisibility(View.INVISIBLE);
			mPanePassword.setVisibility(View.INVISIBLE);
			mCkboxRemember.setVisibility(View.INVISIBLE);
			mCkboxAutoLogin.setVisibility(View.INVISIBLE);
			mBtnLogin.setVisibility(View.INVISIBLE);

			// mPortalInfo is still null here, so startLogin launches SPortalGetPortalTask with
			// andLogin set to true.
			startLogin(); 
		}
		else
		{
			// 显示登录界面，读取记住密码等信息
			readOrWriteConfig(true);
			// readOrWriteConfig sets mRemember whenever auto-login was stored, so a saved
			// auto-login always refills the fields.
			if (mRemember)
			{
				mEditUsername.setText(mUsername);
				mEditPassword.setText(mPassword); 
				// In certificate mode the stored username is a file name relative to the SD card
				// path.
				mTextCertFile.setText(TextUtils.isEmpty(mUsername) ? "请选择证书文件" : mUsername);
			}
			mCkboxRemember.setChecked(mRemember);
			mCkboxAutoLogin.setChecked(mAutoLogin);
			// Passing mAutoLogin means a stored auto-login preference runs performLogin as soon as
			// the fetch succeeds, with no button press.
			new SPortalGetPortalTask(mAutoLogin).execute();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == mBtnLogin)
		{
			// 登录
			mAuthSvrName = mTextAuthSvr.getText().toString();

			// Protocol 5 takes the picked certificate file name in place of the typed username.
			if (mAuthProtocol == 5)
				mUsername = mTextCertFile.getText().toString();
			else
				mUsername = mEditUsername.getEditableText().toString();

			mPassword = mEditPassword.getEditableText().toString();

			mAutoLogin = mCkboxAutoLogin.isChecked();
			// Auto-login implies remember, matching the checkbox coupling below, so the password
			// is always saved when auto-login is on.
			mRemember = mAutoLogin || mCkboxRemember.isChecked();

			// 校验证书文件
			if (mAuthProtocol == 5)
			{
				// The file must open as a key store with the typed password before any network
				// work starts; the empty-field checks below are skipped in this mode.
				String certfile = SPFileUtil.getSdCardPath() + "/" + mTextCertFile.getText();

				if (!SPFileUtil.checkKeyStoreCertFile(certfile, mPassword))
				{
					SPAuthViewKit.showMsgBox(this, "提示", "证书文件无效或密码错误");
					return;
				}
			}
			else
			{
				if (TextUtils.isEmpty(mUsername))
				{
					SPAuthViewKit.showMsgBox(this, "提示", "用户名不能为空");
					return;
				}

				if (TextUtils.isEmpty(mPassword))
				{
					SPAuthViewKit.showMsgBox(this, "提示", "密码不能为空");
					return;
				} 
			}

			startLogin(); 
		}
		else if (v == mCkboxRemember)
		{
			// 取消记住密码，一并取消自动登录
			if (!mCkboxRemember.isChecked())
			{
				mCkboxAutoLogin.setChecked(false);
			}
		}
		else if (v == mCkboxAutoLogin)
		{
			// 自动登录
			if (mCkboxAutoLogin.isChecked())
			{
				mCkboxRemember.setChecked(true);
			}
		}
		else if (v == mTextAuthSvr)
		{
			// 选择认证服务器
			onSelectAuthSvr();
		}
		else if (v == mTextCertFile)
		{
			// 选择证书文件
			onPickCertFile();
		} 
	}



	/**
	 * Fetches portal metadata off the UI thread, then on the UI thread narrows the authentication
	 * list and may continue into the login.
	 */
	private class SPortalGetPortalTask extends AsyncTask<String, String, String>
	{
		private boolean andLogin = false;

		public SPortalGetPortalTask(boolean login)
		{
			this.andLogin = login;
		}

		@Override
		protected String doInBackground(String... params)
		{
			// An empty string signals success; any other value is the gateway's error text, which
			// is shown to the user.
			String errmsg = ""; 
			GatewayRsp rsp = GatewayAgentAuth.getPortal(
					PortalSession.vpnHost(), PortalSession.vpnPort(), PortalSession.vpnSNI());
			if (rsp.errcode == 0)
			{
				mPortalInfo = (SPPortalInfo)rsp.getData();
				// A successful reply without data still leaves mPortalInfo non-null, so startLogin
				// will not fetch it again.
				if (mPortalInfo == null)
					mPortalInfo = new SPPortalInfo();
			}
			else
				errmsg = rsp.errmsg;

			return errmsg;
		}

		@Override
		protected void onPreExecute()
		{
			// Disables the form and shows the cover for as long as the fetch runs.
			onLoginBusy(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (TextUtils.isEmpty(result))
			{
				// 过滤认证方式列表，只保留此界面可用的认证方式
				int cntconfig = 0;
				// An entry is dropped when its id differs from its sub_id, its sub_qrcode is 2, or
				// its sub_type is one of the listed kinds. Removing in place and then decrementing
				// i re-checks the element that shifted into slot i: with [A, B, C] and A removed,
				// B moves to index 0 and is checked next. cntconfig ends equal to the number of
				// kept entries.
				for (int i = 0; i < mPortalInfo.authList.size(); i ++)
				{
					if (mPortalInfo.authList.get(i).id != mPortalInfo.authList.get(i).sub_id
							|| mPortalInfo.authList.get(i).sub_qrcode == 2 
							|| mPortalInfo.authList.get(i).sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_SMS 
							|| mPortalInfo.authList.get(i).sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL
							|| mPortalInfo.authList.get(i).sub_type == SPAuthServerInfo.AUTH_TYPE_TOKEN_OTP 
							|| mPortalInfo.authList.get(i).sub_type == SPAuthServerInfo.AUTH_TYPE_FINGER
							|| mPortalInfo.authList.get(i).sub_type == SPAuthServerInfo.AUTH_TYPE_OCSP
							|| mPortalInfo.authList.get(i).sub_type == SPAuthServerInfo.AUTH_TYPE_CERTPASSW
					        || mPortalInfo.authList.get(i).sub_type == SPAuthServerInfo.AUTH_TYPE_QRCODE)
					{ 
						mPortalInfo.authList.remove(i);
						i --;
					}
					else
					{
						cntconfig ++;
					}
				}
				int pos = 0;
				// If nothing survives the filter, the name list stays null and the server selector
				// cannot open.
				if (!mPortalInfo.authList.isEmpty())
				{
					// 默认选择与当前名称相同的认证服务器（取最后一个匹配项）
					for (int i = 0; i < mPortalInfo.authList.size(); i ++)
					{
						// A later match overwrites an earlier one, so duplicate names resolve to
						// the last; with no match, pos stays 0 and the first entry is chosen.
						if (mAuthSvrName.equals(mPortalInfo.authList.get(i).name))
						{
							pos = i; 
						}
					}

					mAuthSvrName = mPortalInfo.authList.get(pos).name;
					mAuthProtocol = mPortalInfo.authList.get(pos).sub_type;
					mTextAuthSvr.setText(mAuthSvrName); 

					mAuthSvrNameList = new String[mPortalInfo.authList.size()];
					for (int i = 0; i < mPortalInfo.authList.size(); i ++)
					{
						mAuthSvrNameList[i] = mPortalInfo.authList.get(i).name;
					}
				}
				// The selector pane shows only when more than one method remains and the login is
				// not config-driven.
				boolean hasMultipleAuth = cntconfig > 1 && !mConfig.auth_autologin;
				mPaneAuthSvr.setVisibility(hasMultipleAuth ? View.VISIBLE : View.INVISIBLE);

				// The form is re-enabled before either branch runs.
				onLoginBusy(false);

				if (andLogin)
				{ 
					// Goes straight to performLogin, which skips startLogin's notification and NC
					// stop steps.
					performLogin(); 
				}
				else
				{
					// Updates which username input is visible for the protocol just chosen.
					onAuthProtocolChanged();  
				}
			} 
			else
			{
				onLoginBusy(false);
				SPAuthViewKit.showMsgBox(SPLoginActivityV1.this, "无法连接应用", result); 
			}
		}
	} 
	
	/**
	 * Serves both button and config-driven logins: it clears the notification and the notice text,
	 * then either logs in or, when metadata is missing, fetches it first and lets the task
	 * continue into performLogin.
	 */
	private void startLogin()
	{
		SPNotifyManager.showNotification(this, false);
		
		// Stop NC First
		SPNCServiceManagement.startOrStopNC(this, false, true, true);
		
		if (mTextNotice != null)
			mTextNotice.setText("");

		if (mPortalInfo == null)
		{
			// 获取相关资料
			new SPortalGetPortalTask(true).execute();
			return;
		}

		performLogin();
	}

	private void performLogin()
	{ 
		// Puts a "sportal" entry of "0" into the extras on every attempt; the bundle lives on
		// mConfig, so it carries over between attempts.
		if (mConfig.extras == null)
			mConfig.extras = new SPLiteBundle();
		mConfig.extras.put("sportal", "0");  
		
		// In protocol 5, a name under 128 characters that exists as a file under the SD card path
		// is replaced by that file's bytes in unwrapped Base64. A longer value, or a missing file,
		// is sent as typed.
		String authUsername = mUsername; 
		
		// 证书认证时，以证书文件内容的Base64编码作为用户名
		if (mAuthProtocol == 5 && authUsername.length() < 128)
		{ 
			if (new File(SPFileUtil.getSdCardPath() + "/" + authUsername).exists())
				authUsername = Base64.encodeToString(SPFileUtil.readFile(SPFileUtil.getSdCardPath() + "/" + authUsername), Base64.NO_WRAP);
			
		} 

		// Passes the metadata, selected server name, computed username, password, configured PIN
		// and extras to SPLoginTaskV1, with this activity as the listener.
		new SPLoginTaskV1(this,
				mPortalInfo,
				null,
				mAuthSvrName,
				authUsername,
				mPassword,
				mConfig.sdcard_pin,
				mConfig.extras,
				this).execute(); 
	}

	/**
	 * onLoginFinish always passes manual as true, so preferences are written here only when the
	 * login was not config-driven.
	 */
	private void onLoginSPortalSuccess(boolean manual, SPAppInfo appinfo)
	{ 
		if (!mConfig.auth_autologin && manual)
		{
			// 保存用户的密码设置
			mRemember = mAutoLogin || mRemember;
			// Re-applies the rule that auto-login implies remember before saving.
			readOrWriteConfig(false); 
		}

		SPUserDataInfo userdata = PortalSession.instance(this).userdata(); 
		Bundle extras = new Bundle();
		// The base class receives the raw username and password here, not the Base64 certificate
		// form.
		extras.putString("vpn_username", mUsername);
		extras.putString("vpn_password", mPassword); 

		// A non-null appinfo leads to updateAppSelf; otherwise commitLogin runs. Both are
		// inherited from SPLoginBaseActivity.
		if (appinfo != null)
			updateAppSelf(userdata, extras, null);
		else 
			commitLogin(userdata, extras, null); 
	}

	private void onSelectAuthSvr()
	{
		// Opens only when there are two or more choices, so with one choice or no list the tap
		// does nothing.
		if (mAuthSvrNameList != null && mAuthSvrNameList.length > 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, SPPopup.theme());
			builder.setTitle("选择认证服务器").setCancelable(true);
			builder.setItems(mAuthSvrNameList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// which indexes authList directly, which works because mAuthSvrNameList was
					// built from the same list in the same order.
					mAuthSvrName = mPortalInfo.authList.get(which).name;
					mTextAuthSvr.setText(mAuthSvrName); 
					mAuthProtocol = mPortalInfo.authList.get(which).sub_type;
					onAuthProtocolChanged();
				}
			});

			builder.setNegativeButton(Html.fromHtml("<font color='#13a0d6'>取消</font>"), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(true);  
		}
	}

	protected void onAuthProtocolChanged()
	{
		// Swaps between the typed username field and the certificate file label; INVISIBLE keeps
		// the hidden view's layout space.
		if (mAuthProtocol == 5)
		{
			mEditUsername.setVisibility(View.INVISIBLE);
			mTextCertFile.setVisibility(View.VISIBLE);
		}
		else
		{
			mEditUsername.setVisibility(View.VISIBLE);
			mTextCertFile.setVisibility(View.INVISIBLE);
		} 
	}

	/**
	 * 切换证书文件
	 */
	protected void onPickCertFile()
	{
		// Lists only .pfx and .p12 names in the SD card root, without looking into subfolders.
		File sdcard = new File(SPFileUtil.getSdCardPath());
		final String[] pkfiles = sdcard.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename)
			{
				if (filename.endsWith(".pfx") || filename.endsWith(".p12"))
					return true;
				return false;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this, SPPopup.theme());
		builder.setTitle("请选择证书文件").setCancelable(true);
		builder.setItems(pkfiles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				// Checks the index against the array captured when the dialog was built.
				if (pkfiles != null && item < pkfiles.length)
				{
					mTextCertFile.setText(pkfiles[item]);
				}
			}
		});

		builder.setNegativeButton(Html.fromHtml("<font color='#13a0d6'>取消</font>"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog localAlertDialog = builder.show();
		localAlertDialog.setCanceledOnTouchOutside(true);
	} 

	/**
	 * 读取或写入配置
	 * @param read true读取，false写入
	 */
	private void readOrWriteConfig(boolean read)
	{
		if (read)
		{
			// Reads and writes both use the private "sportal" preferences file (mode 0).
			SharedPreferences preferences = this.getSharedPreferences("sportal", 0);
			mAutoLogin = preferences.getBoolean("autologin", false);
			mRemember = mAutoLogin || preferences.getBoolean("remember", false);
			// Server name, username and password are loaded only when remembering; otherwise they
			// are reset to empty strings, so server selection later falls back to the first
			// available entry.
			mAuthSvrName = mRemember ? preferences.getString("auth_server", "") : "";
			mUsername = mRemember ? preferences.getString("username", "") : "";
			// The stored password goes through SPTripleDes.decrypt here, matching the
			// SPTripleDes.encrypt call on write.
			mPassword = mRemember ? SPTripleDes.decrypt(preferences.getString("password", "")) : "";
		}
		else
		{
			SharedPreferences.Editor editor = this.getSharedPreferences("sportal", 0).edit();
			editor.putBoolean("remember", mRemember);
			editor.putBoolean("autologin", mAutoLogin);
			// The server name is saved even when not remembering, but the read side ignores it
			// unless remember is set.
			editor.putString("auth_server", mAuthSvrName);
			editor.putString("username", mRemember ? mUsername : ""); 
			editor.putString("password", mRemember ? SPTripleDes.encrypt(mPassword) : "");   

			// apply makes the values visible in memory at once but may write them to disk later.
			editor.apply();
		}
	} 

	@Override
	public void onLoginBusy(boolean busy)
	{
		// All inputs are toggled together.
		mTextAuthSvr.setEnabled(!busy);
		mTextCertFile.setEnabled(!busy);
		mEditUsername.setEnabled(!busy);
		mEditPassword.setEnabled(!busy);
		mCkboxRemember.setEnabled(!busy); 
		mCkboxAutoLogin.setEnabled(!busy);
		mBtnLogin.setEnabled(!busy);
		// The cover overlays the form while busy and is removed from the layout (GONE) otherwise.
		mPaneCover.setVisibility(busy ? View.VISIBLE : View.GONE);
	}


	@Override
	public void onLoginFinish(String result, SPAppInfo appinfo)
	{
		// An empty result means the login succeeded.
		if (TextUtils.isEmpty(result))
		{
			onLoginSPortalSuccess(true, appinfo);
		}
		else
		{
			// In a config-driven auto-login the form stays hidden and disabled after a failure,
			// leaving only the message box.
			if (!mConfig.auth_autologin)
			{
				onLoginBusy(false);
			} 

			SPAuthViewKit.showMsgBox(this, "无法登录应用", result);
			if (mTextNotice != null)
				mTextNotice.setText("");
		}
	}
}
