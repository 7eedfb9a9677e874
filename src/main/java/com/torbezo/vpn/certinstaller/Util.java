/*
 * File helpers for the certificate installer. readFile, writeFile and deleteFile log their
 * failures and report them as null or false instead of throwing; checkPath creates a missing
 * directory together with its parents.
 */
package com.torbezo.vpn.certinstaller;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

	private static final String TAG = Util.class.getSimpleName();

	private Util() {
	}

	static byte[] readFile(File file) {

		byte[] data = null;
		try {

			// The buffer is sized from file.length(), which is 0 for a missing file; opening the
			// stream then fails and null is returned.
			data = new byte[(int) file.length()];

			FileInputStream in = new FileInputStream(file);
			in.read(data);
			in.close();

		} catch (Exception e) {
			Log.w(TAG, "cert file read error: " + e);
			data = null;
		}

		return data;
	}

	static boolean deleteFile(File file) {

		if (file == null)
			return true;

		if (!file.delete()) {
			Log.w(TAG, "cannot delete cert: " + file);
			return false;
		}

		return true;
	}

	static boolean writeFile(String pathName, byte[] bytes) {
		boolean ret = false;
		try {
			// Truncates any existing file; the parent directory must already exist, which setPath
			// arranges through checkPath.
			FileOutputStream fos = new FileOutputStream(pathName);
			fos.write(bytes);
			fos.close();
			ret = true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file not found :" + pathName);
		} catch (IOException e) {
			Log.e(TAG, "wirte file failed :" + pathName);
		}
		return ret;
	}

	public static void checkPath(String path) {
		File file = new File(path);
		if (file != null) {
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
}
