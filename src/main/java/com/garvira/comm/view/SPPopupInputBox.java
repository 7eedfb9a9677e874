package com.garvira.comm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 单行输入框，可带一个复选框（如“记住”）
 */
public class SPPopupInputBox {
	public interface SPInputBoxCallback {
		void OnInputBoxText(String text, boolean checked);
	}

	/**
	 * 点“确定”时回调输入内容和复选框状态；checkLabel 为空时不显示复选框。
	 */
	public static AlertDialog inputBox(Context context, String title, int inputType, String checkLabel,
									   String text, String hint, final SPInputBoxCallback callback) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The sides get 16dp of padding and the top gets half that. For example, density 3.0 gives
		// 48px and 24px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad / 2, pad, 0);

		final EditText edit = new EditText(context);
		edit.setInputType(inputType);
		edit.setSingleLine(true);
		edit.setText(text);
		edit.setHint(hint);
		layout.addView(edit);

		// The checkbox is always created so the OK handler can read it. When it isn't shown it
		// stays unchecked, so checked is false.
		final CheckBox check = new CheckBox(context);
		check.setText(checkLabel);
		if (!TextUtils.isEmpty(checkLabel)) {
			layout.addView(check);
		}

		// Back and outside taps don't close this dialog. Cancel closes it without calling the
		// callback.
		return new AlertDialog.Builder(context, SPPopup.theme())
				.setTitle(title)
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.OnInputBoxText(edit.getText().toString(), check.isChecked());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
