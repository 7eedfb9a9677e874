package com.garvira.comm.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 等待框（转圈 + 提示文字 + 可选按钮）
 */
public class SPPopupWaiting implements DialogInterface.OnClickListener {
	/**
	 * This object is the button listener, so button clicks and close() both go through onClick.
	 */
	private final ProgressDialog mDialog;
	private final SPPopupClosedListener mListener;

	private SPPopupWaiting(Context context, String msg, SPPopupClosedListener listener) {
		mListener = listener;
		mDialog = new ProgressDialog(context, SPPopup.theme());
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
		mDialog.setMessage(msg);
	}

	/**
	 * 创建但不显示；按钮文字为空的不显示。
	 */
	public static SPPopupWaiting create(Context context, String msg, SPPopupClosedListener listener,
										String positive, String negative, String neutral) {
		SPPopupWaiting waiting = new SPPopupWaiting(context, msg, listener);
		if (!TextUtils.isEmpty(positive)) waiting.mDialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, waiting);
		if (!TextUtils.isEmpty(negative)) waiting.mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, waiting);
		if (!TextUtils.isEmpty(neutral)) waiting.mDialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutral, waiting);
		return waiting;
	}

	/**
	 * 创建并显示，只带一个取消类按钮。
	 */
	public static SPPopupWaiting popup(Context context, String msg, SPPopupClosedListener listener, String negative) {
		SPPopupWaiting waiting = create(context, msg, listener, null, negative, null);
		// create() does not show the dialog; popup shows it right away.
		waiting.mDialog.show();
		return waiting;
	}

	/**
	 * ProgressDialog extends AlertDialog, so the same object is returned.
	 */
	public AlertDialog dialog() {
		return mDialog;
	}

	/**
	 * 关闭等待框，并按 which 通知回调。
	 */
	public void close(int which) {
		// The dialog is dismissed first, then the listener gets which as if that button had been
		// tapped, for example BUTTON_NEGATIVE.
		mDialog.dismiss();
		onClick(mDialog, which);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mListener != null) {
			mListener.onDismiss(dialog, which);
		}
	}
}
