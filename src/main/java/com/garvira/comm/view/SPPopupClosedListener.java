package com.garvira.comm.view;

import android.content.DialogInterface;

/**
 * 弹出框按钮关闭回调，按需重写（对话框在按钮点击后自行关闭）。
 */
public class SPPopupClosedListener {
	/**
	 * These do nothing by default; subclasses override only the buttons they use.
	 */
	public void onDismissPositive(DialogInterface dialog) {
	}

	public void onDismissNegative(DialogInterface dialog) {
	}

	public void onDismissNeutral(DialogInterface dialog) {
	}

	/**
	 * 按钮编号(DialogInterface.BUTTON_*)分发到对应回调。
	 */
	void onDismiss(DialogInterface dialog, int which) {
		// Any value other than POSITIVE or NEGATIVE, including BUTTON_NEUTRAL, goes to
		// onDismissNeutral.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			onDismissPositive(dialog);
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			onDismissNegative(dialog);
		} else {
			onDismissNeutral(dialog);
		}
	}
}
