package com.garvira.comm.view;

/**
 * 弹出框使用的主题
 */
public class SPPopup {
	/** 普通对话框主题 */
	public static int theme() {
		// Both methods return platform style ids that are passed to AlertDialog.Builder as the
		// theme.
		return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
	}

	/** 全屏对话框主题（手势锁） */
	public static int themeFS() {
		return android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen;
	}
}
