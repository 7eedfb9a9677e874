/*
 * A settings screen reached from the status-bar notification, offering close, clear saved login,
 * gesture setup, a tunnel toggle and an update check. onCreate inflates the layout by resource
 * name, binds one shared click listener to each control, and sets each control's initial state
 * from SPortalConf and the PortalSession singleton. onClick dispatches by comparing the clicked
 * view with the stored fields.
 */
package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.sdk.gesture.SPGestureControl;
import com.garvira.sportal.service.PortalSession;

public class SPNotificationActivity extends Activity implements View.OnClickListener {

	private View mClose;
	private View mClear;
	private View mGesture;
	private View mTunnel;
	private ImageView mTunnelIcon;
	private View mUpgrade;
	/**
	 * Application-wide session; it supplies the tunnel state, the user policy and the app
	 * identifier used below.
	 */
	private PortalSession mSession;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = View.inflate(this, SPResourseKit.getResId(this, "layout", "sportal_activity_notification"), null);
		this.setContentView(root);
		mClose = SPResourseKit.findViewByName(root, "sportal_notify_close");
		mClear = SPResourseKit.findViewByName(root, "sportal_notify_clear");
		mGesture = SPResourseKit.findViewByName(root, "sportal_notify_gesture");
		mTunnel = SPResourseKit.findViewByName(root, "sportal_notify_tunnel");
		mTunnelIcon = (ImageView)SPResourseKit.findViewByName(root, "sportal_notify_tunnel_img");
		mUpgrade = SPResourseKit.findViewByName(root, "sportal_notify_upgrade");
		mClose.setOnClickListener(this);
		mClear.setOnClickListener(this);
		mGesture.setOnClickListener(this);
		mTunnel.setOnClickListener(this);
		mUpgrade.setOnClickListener(this);
		mSession = PortalSession.instance(getApplicationContext());
		
		SPortalConf conf = SPortalConf.load(this);
		// Clearing saved login is offered only when auto-login is off.
		mClear.setVisibility(conf.auth_autologin ? View.GONE : View.VISIBLE);
		// The icon's selected state mirrors the session's tunnel flag and is used as the toggle
		// state in onClick.
		mTunnelIcon.setSelected(mSession.isTunnelEnable());
		// The gesture option is shown only when the policy's gestureExpires is positive; zero or
		// negative hides it.
		mGesture.setVisibility(mSession.userdata().policy.gestureExpires > 0 ? View.VISIBLE : View.GONE);
	}

	
	@Override
	public void onClick(View v) {
		// Views are compared by identity, so only the five registered views trigger an action.
		if (v == mClose) {
			this.onBackPressed();
		}
		else if (v == mClear) {
			SharedPreferences.Editor spe = getSharedPreferences("sportal", 0).edit();
			// Removes every entry in the "sportal" preferences file, not just the login fields;
			// apply writes asynchronously.
			spe.clear().apply();
			Toast.makeText(this, "登录信息已经清除", Toast.LENGTH_LONG).show();
		}
		else if (v == mGesture) {
			SPGestureControl.configGesture(this);
		}
		else if (v == mTunnel) {
			boolean enable = !mTunnelIcon.isSelected();
			// The icon shows the value returned by setTunnelEnable, so if the session keeps the
			// old state the icon stays as it was.
			mTunnelIcon.setSelected(mSession.setTunnelEnable(enable));
		}
		else if (v == mUpgrade) {
			SPSecAppUpdater.check(this, mSession.app_identify);
		}
	}

	
	
}
