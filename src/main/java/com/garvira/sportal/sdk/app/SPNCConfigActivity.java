/*
 * A translucent activity that asks the user to confirm reconnecting and, on confirmation, restarts
 * the NC service. onCreate shows an empty transparent view and schedules confirm; the positive
 * button starts ConnectTask, while the other buttons just close the activity. ConnectTask shows a
 * waiting dialog on the UI thread, stops the service, pauses, starts it again with the saved
 * mNCData in the background, then dismisses the dialog and finishes the activity.
 */
package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.comm.view.SPPopupClosedListener;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.comm.view.SPPopupWaiting;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;

public class SPNCConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is looked up by name at runtime through SPResourseKit rather than through a
		// generated R constant.
		this.setTheme(SPResourseKit.getStyleId(this, "AppTheme.SPortal.Translucent"));
		View root = new View(this);
		root.setBackgroundResource(android.R.color.transparent);
		// An empty transparent view is the only content, so the message box is all the user sees.
		this.setContentView(root);
		// confirm runs 200 ms later from the view's message queue, not directly inside onCreate.
		root.postDelayed(
			new Runnable() {
				@Override
				public void run() {
					confirm();
				}
			},
		 	200);
	}
	
	private void confirm() {
		// Every button ends the activity: negative and neutral finish at once, and positive
		// finishes once ConnectTask completes. The neutral label is empty.
		SPPopupMsgBox.msgbox(this, "NC配置", "重新连接", 
			new SPPopupClosedListener() {
				@Override
				public void onDismissPositive(DialogInterface dialog) {
					super.onDismissPositive(dialog);
					new ConnectTask().execute();
				}
				@Override
				public void onDismissNegative(DialogInterface dialog) {
					super.onDismissNegative(dialog);
					finish();
				}
				@Override
				public void onDismissNeutral(DialogInterface dialog) {
					super.onDismissNeutral(dialog);
					finish();
				}
			},
			"重新连接", "取消", "");
	}
	
	/**
	 * The dialog field is set in onPreExecute on the UI thread before doInBackground runs, and
	 * both later steps read it.
	 */
	private class ConnectTask extends AsyncTask<String, String, String> {
		private AlertDialog dialog;
		protected void onPreExecute() {
			dialog = SPPopupWaiting.popup(SPNCConfigActivity.this, "请稍候", null, "").dialog();
			super.onPreExecute();
		}
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// The activity closes only after the restart sequence has returned.
			finish();
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			SPNCServiceManagement.stopNC(SPNCConfigActivity.this);
			// A fixed two-second pause separates the stop call from the start call.
			SPSystemUtil.sleepEx(2000);
			SPNCServiceManagement.startNC(dialog.getContext(), SPNCServiceManagement.mNCData);
			return null;
		}
	};
}
