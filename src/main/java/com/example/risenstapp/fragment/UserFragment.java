/*
 * Shows the signed-in user's profile, built once when the view is created: initView binds the
 * widgets, wires their listeners and ends by calling getUserInfo, which copies the user data held
 * by MyApplication into the labels. Two switches keep an app lock and a fingerprint lock exclusive
 * of each other and save each choice through ShareUtils. Logging out sends a request on a
 * background thread, clears caches, lock flags and the chat connection, then opens IndexActivity
 * and finishes the host activity. Tapping the name five times within about three seconds shows a
 * hidden build number.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.ChangePasswordActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.FingerprintUtil;
import com.example.risenstapp.util.HttpUtil;
import com.example.risenstapp.util.UpdataVersion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvira.sportal.sdk.SPVPNClient;
import com.lorvinia.mainfun.unlock.MainActivity;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.lorvinia.util.XmppConnectTool;

@SuppressLint("NewApi")
public class UserFragment extends Fragment{
	/**
	 * Unchecking either lock switch from code runs that switch's listener, which also clears its
	 * saved flag, so each switch can turn the other one off.
	 */
	public Switch wiperSwitch;
	private Switch wiperSwitch_fingprint;
	/**
	 * Root of the inflated layout; every findViewById below searches it, so initView must run
	 * after it is set.
	 */
	View view;
	TextView tvName;
	TextView tvDepartment;
	TextView tvPost;
	TextView tvPostNum; // 办公短号
	TextView tvPostDuan; // 部类短号
	TextView tvSmsPhone; // 短信号码
	TextView tvMyDuan; // 虚拟短号
	TextView tvMoblie;
	TextView tvQQ;
	TextView tvEmail;
	RelativeLayout rlVersion;
	TextView tvVersionName;
	TextView tvChangePassword;
	TextView tvOutLogin;
	TextView dianhua;
	TextView qq;
	TextView weixin;
	TextView dingding;
	RelativeLayout layout_dianhua;
	RelativeLayout layout_qq;
	RelativeLayout layout_weixin;
	RelativeLayout layout_dingding;
	LinearLayout layout_jszc;
	View line_jszc;
	private RelativeLayout layout_fingerprint;
	private View line14;
	private ScrollView scrollView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_userinfo, null);
		initView();
		return view;
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initView() {
		tvDepartment=(TextView)view.findViewById(R.id.tvDepartment);
		tvPost=(TextView)view.findViewById(R.id.tvPost);
		tvPostNum=(TextView)view.findViewById(R.id.tvPostNum);
		tvPostDuan=(TextView)view.findViewById(R.id.tvPostDuan);
		tvSmsPhone=(TextView)view.findViewById(R.id.tvSmsPhone);
		tvMyDuan=(TextView)view.findViewById(R.id.tvMyDuan);
		tvMoblie=(TextView)view.findViewById(R.id.tvMoblie);
		tvQQ=(TextView)view.findViewById(R.id.tvQQ);
		tvEmail=(TextView)view.findViewById(R.id.tvEmail);
		tvVersionName=(TextView)view.findViewById(R.id.tvVersionName);
		tvChangePassword = (TextView) view.findViewById(R.id.tv_changePassword);

		dianhua = (TextView)view.findViewById(R.id.dianhua);
		qq = (TextView)view.findViewById(R.id.qq);
		weixin = (TextView)view.findViewById(R.id.weixin);
		dingding = (TextView)view.findViewById(R.id.dingding);

		layout_dianhua = (RelativeLayout)view.findViewById(R.id.layout_dianhua);
		layout_qq = (RelativeLayout)view.findViewById(R.id.layout_qq);
		layout_weixin = (RelativeLayout)view.findViewById(R.id.layout_weixin);
		layout_dingding = (RelativeLayout)view.findViewById(R.id.layout_dingding);
		layout_jszc = (LinearLayout)view.findViewById(R.id.layout_jszc);
		line_jszc = (View)view.findViewById(R.id.line_jszc);
		layout_fingerprint = (RelativeLayout) view.findViewById(R.id.layout_fingerprint);
		wiperSwitch_fingprint = (Switch) view.findViewById(R.id.wiperSwitch_fingerprint);
		line14=view.findViewById(R.id.line14);
		// 判断修改密码按钮的显示与隐藏
		if (MyApplication.ResetPasswordUrl != null
				&& !MyApplication.ResetPasswordUrl.equals("")) {
			tvChangePassword.setVisibility(View.VISIBLE);
			tvChangePassword.setOnClickListener(new View.OnClickListener() { // 修改登录密码

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ChangePasswordActivity.class);
							getActivity().startActivity(intent);
						}
					});
		}
		tvName=(TextView)view.findViewById(R.id.tvName);
		tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 短时间内连续点击五次显示版本号
				HideClick hideClick = new HideClick();
				hideClick.start();
				if(HideClick.sIsAlive >=5){
					Toast.makeText(getActivity(), "RisenSTApp的版本号：26", Toast.LENGTH_SHORT).show();
				}
			}
		});
		rlVersion=(RelativeLayout)view.findViewById(R.id.rlVersion);
		rlVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the version check is requested; HomePageActivity reads this static
				// flag.
				HomePageActivity.isNewDialogShow = true;
				UpdataVersion uv=new UpdataVersion();
				// Each known configuration code picks the name sent to the version check; any
				// other code sends no request at all.
				if(MyApplication.CONFIGCODE == 10001)
					uv.getVerCode(getActivity(), "risen_stapp_gs");
				else if(MyApplication.CONFIGCODE == 10003)
					uv.getVerCode(getActivity(), "risen_stapp_ywj");
				else if(MyApplication.CONFIGCODE == 10000)
					uv.getVerCode(getActivity(), "risen_stapp_yh");
				else if (MyApplication.CONFIGCODE == 10004)
					uv.getVerCode(getActivity(), "risen_stapp_spb");
				else if (MyApplication.CONFIGCODE == 10008)
					uv.getVerCode(getActivity(), "risen_stapp_ykjw");
			}
		});
		tvOutLogin=(TextView)view.findViewById(R.id.tvOutLogin);
		if(MyApplication.CONFIGCODE == 10036){
			tvOutLogin.setTextColor(getResources().getColor(R.color.txtheadcolor));
		}
		tvOutLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final DialogUtil dialogUtil = new DialogUtil(getActivity());
						dialogUtil.setOnClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The user id goes on the query string; the response is ignored,
								// so local logout goes ahead even if the request fails.
								final String checkouturl = MyApplication.STRURL
										+ "/rsmas2/mdm/loginout?user="
										+ MyApplication.getUuid();
								// The request runs off the main thread because a blocking HTTP
								// call on the UI thread is not allowed.
								new Thread() {
									@Override
									public void run() {
										HttpUtil hu = new HttpUtil();
										hu.httpGet(checkouturl);
									}
								}.start();
								MyApplication.removeCaching();
								MyApplication.removeConfigCaching();
								// 退出登录后锁屏功能关闭
								ShareUtils.setIsLock(getActivity(), false);
								ShareUtils.setIsFingerprintLock(getActivity(), false);
								ImageLoader.getInstance().clearDiscCache();
								ImageLoader.getInstance().clearMemoryCache();
								XmppConnectTool.closeConnection();
								dialogUtil.dismiss();
								startActivity(new Intent(getActivity(), IndexActivity.class));
								if(MyApplication.CONFIGCODE == 10021)
									SPVPNClient.logout();
								Constants.isLogin = false;
								MyApplication.reqOuterUrl = null;
								// Finishing the host activity after starting IndexActivity drops
								// this screen from the back stack.
								getActivity().finish();
							}
						});
						// The listener set above runs only when the user confirms in this dialog.
						dialogUtil.viewInfo(R.layout.dialog_cance, "确定要退出登录并且清除所有缓存吗?",true, 0);
					}

				});

		wiperSwitch = (Switch) view.findViewById(R.id.wiperSwitch);
		// 锁屏设置
		wiperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// Turning the lock on opens the lock setup screen only when no lock is
						// saved yet, and always turns the fingerprint switch off, whose listener
						// then clears the fingerprint flag.
						if (isChecked) {
							if (!ShareUtils.getIsLock(getActivity())) {
								startActivity(new Intent(getActivity(), MainActivity.class));
							}
							wiperSwitch_fingprint.setChecked(false);
						} else {
							// Only the off case writes the flag here; the on case leaves saving to
							// the setup screen.
							ShareUtils.setIsLock(getActivity(), false);
						}
					}
				});

		// The listener is already attached, so setting the saved state here runs it when the state
		// changes; a saved lock then also turns the fingerprint switch off.
		if (!ShareUtils.getIsLock(getActivity())) {
			wiperSwitch.setChecked(false);
		} else {
			wiperSwitch.setChecked(true);
		}

		// 指纹
		wiperSwitch_fingprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// The fingerprint flag is saved only when the check reports support; every
						// failure path clears the flag, flips the switch back and explains why in
						// a toast.
						if (isChecked) {
							FingerprintUtil.callFingerPrint(new FingerprintUtil.OnCallBackListener(){

								@Override
								public void onSupport() {
									ShareUtils.setIsFingerprintLock(getActivity(), true);
									// Turning the app lock off keeps the two locks exclusive; its
									// listener clears the saved app lock flag.
									wiperSwitch.setChecked(false);
								}

								@Override
								public void onInsecurity() {
									ShareUtils.setIsFingerprintLock(getActivity(), false);
									wiperSwitch_fingprint.setChecked(false);
									showToast("当前设备未处于安全保护中，请到设置中开启指纹功能！");
								}

								@Override
								public void onEnrollFailed() {
									ShareUtils.setIsFingerprintLock(getActivity(), false);
									wiperSwitch_fingprint.setChecked(false);
									showToast("请到设置中设置指纹");
								}

								@Override
								public void onSupportFailed() {
									wiperSwitch_fingprint.setChecked(false);
									ShareUtils.setIsFingerprintLock(getActivity(), false);
									showToast("当前设备不支持指纹！");
								}
							});
						} else {
							ShareUtils.setIsFingerprintLock(getActivity(), false);
						}
					}
				});

		// As with the lock switch, restoring a saved fingerprint lock runs the listener above and
		// checks the device again.
		if (!ShareUtils.getIsFingerprintLock(getActivity())) {
			wiperSwitch_fingprint.setChecked(false);
		} else {
			wiperSwitch_fingprint.setChecked(true);
		}
		// A separate probe used only to hide the fingerprint row on devices without support; the
		// other results leave the row visible.
		FingerprintUtil.callFingerPrint(new FingerprintUtil.OnCallBackListener() {
			
			@Override
			public void onSupport() {
			}

			@Override
			public void onInsecurity() {
				
			}

			@Override
			public void onEnrollFailed() {
				
			}

			@Override
			public void onSupportFailed() {
				layout_fingerprint.setVisibility(View.GONE);
			}
		});
		// For this configuration code the fingerprint row and its divider are hidden whatever the
		// probe finds.
		if(MyApplication.CONFIGCODE == 10036){
			layout_fingerprint.setVisibility(View.GONE);
			line14.setVisibility(View.GONE);
		}
		getUserInfo();//获取信息
	}

	/**
	 * Fills the labels from MyApplication and hides each contact row whose value is null or blank.
	 */
	private void getUserInfo() {
		tvName.setText(MyApplication.getName());
		tvDepartment.setText(MyApplication.getDepartment());
		tvPost.setText(MyApplication.getPost());
		tvPostNum.setText(MyApplication.getOfficeNum());
		tvMyDuan.setText(MyApplication.getVirtualNum());
		tvMoblie.setText(MyApplication.getMobile());
		tvEmail.setText(MyApplication.getEmail());
		// The host activity must be a BaseActivity, or this cast throws ClassCastException.
		tvVersionName.setText("当前版本号:V"+ ((BaseActivity) getActivity()).getCurrentVersion());

		// A value of only spaces counts as empty, because it is trimmed before the check.
		if(MyApplication.getDianhua() != null && !MyApplication.getDianhua().trim().equals("")) {
			dianhua.setText(MyApplication.getDianhua());
		}else {
			layout_dianhua.setVisibility(View.GONE);
		}
		if(MyApplication.getQq() != null && !MyApplication.getQq().trim().equals("")) {
			qq.setText(MyApplication.getQq());
		}else {
			layout_qq.setVisibility(View.GONE);
		}
		if(MyApplication.getWeixin() != null && !MyApplication.getWeixin().trim().equals("")) {
			weixin.setText(MyApplication.getWeixin());
		}else {
			layout_weixin.setVisibility(View.GONE);
		}
		if(MyApplication.getDingding() != null && !MyApplication.getDingding().trim().equals("")) {
			dingding.setText(MyApplication.getDingding());
		}else {
			layout_dingding.setVisibility(View.GONE);
		}
		// The whole contact section and its divider go only when all four rows are hidden; for
		// example, with only a QQ value set, the QQ row and the section both stay.
		if(layout_dianhua.getVisibility() == View.GONE && layout_qq.getVisibility() == View.GONE && layout_weixin.getVisibility() == View.GONE
				&& layout_dingding.getVisibility() == View.GONE) {
			layout_jszc.setVisibility(View.GONE);
			line_jszc.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows a short toast; it needs the fragment to be attached, since it uses getActivity as the
	 * context.
	 */
	public void showToast(String name){
		Toast.makeText(getActivity(), name, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A short-lived thread whose only job is to hold one count in the shared counter for three
	 * seconds.
	 */
	static class HideClick extends Thread {
		/**
		 * Static and volatile so every HideClick thread and the click handler see one shared
		 * value.
		 */
		public static volatile int sIsAlive = 0;
		
		public void run() {
			sIsAlive++;
			try {
				// If the sleep is interrupted, the count is released early and the click leaves
				// the window sooner.
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The guard stops the counter from going below zero.
			if(sIsAlive >0)
				sIsAlive --;
			super.run();
		}
	}
}
