package com.lorvinia.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.risen.tclibrary.R;

/**
 * 通讯录搜索框 edit 下方的键盘区域（界面中的 KeyboardView01）；调用方只需要收起它。
 */
public class KeyboardUtil1 {
	private static View keyboardView;

	public KeyboardUtil1(Activity activity, EditText edit) {
		// The view is static, so the last constructed instance decides which activity's view is
		// hidden.
		keyboardView = activity.findViewById(R.id.KeyboardView01);
	}

	/** 收起键盘 */
	public static void hideKeyboard() {
		// A KeyboardUtil1 must be constructed before this is called.
		keyboardView.setVisibility(View.GONE);
	}
}
