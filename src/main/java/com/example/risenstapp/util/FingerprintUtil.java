package com.example.risenstapp.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * 检查设备能否使用指纹锁：有无指纹硬件、是否设置了锁屏、是否录入了指纹
 */
public class FingerprintUtil {

	/**
	 * Checks run in a fixed order (hardware, secure lock screen, enrolled fingerprints). Exactly
	 * one callback fires: the one for the first failed check, or onSupport when all pass.
	 */
	public static void callFingerPrint(OnCallBackListener listener) {
		Context context = currentApplication();
		FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
		if (!manager.isHardwareDetected()) {
			listener.onSupportFailed();
			return;
		}
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (!keyguardManager.isKeyguardSecure()) {
			listener.onInsecurity();
			return;
		}
		if (!manager.hasEnrolledFingerprints()) {
			listener.onEnrollFailed();
			return;
		}
		listener.onSupport();
	}

	// 调用方不传Context，取当前进程的Application（ActivityThread.currentApplication）
	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			// Any reflection failure becomes an unchecked IllegalStateException thrown out of
			// callFingerPrint.
			throw new IllegalStateException(e);
		}
	}

	public interface OnCallBackListener {
		// 支持指纹，可以开启指纹锁
		void onSupport();

		// 设备没有设置锁屏密码
		void onInsecurity();

		// 还没有录入指纹
		void onEnrollFailed();

		// 设备不支持指纹
		void onSupportFailed();
	}
}
