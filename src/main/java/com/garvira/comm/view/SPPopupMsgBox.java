package com.garvira.comm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 消息提示框
 */
public class SPPopupMsgBox {
	/**
	 * 显示带最多三个按钮的消息框；按钮文字为空的不显示。
	 */
	public static AlertDialog msgbox(Context context, String title, String msg, final SPPopupClosedListener listener,
									 String positive, String negative, String neutral) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// The listener is optional; without one, the buttons still close the dialog.
					listener.onDismiss(dialog, which);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context, SPPopup.theme());
		// The dialog can't be cancelled. If all three button labels are empty, the user has no way
		// to close it.
		builder.setTitle(title).setMessage(msg).setCancelable(false);
		if (!TextUtils.isEmpty(positive)) builder.setPositiveButton(positive, click);
		if (!TextUtils.isEmpty(negative)) builder.setNegativeButton(negative, click);
		if (!TextUtils.isEmpty(neutral)) builder.setNeutralButton(neutral, click);
		return builder.show();
	}

	/**
	 * 只有“确定”按钮的提示框。
	 */
	public static AlertDialog popup(Context context, String title, String msg) {
		// With a null listener, tapping OK only closes the box.
		return msgbox(context, title, msg, null, "确定", null, null);
	}
}
