package com.lorvinia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.TCApplication;

import java.io.File;

/**
 * 拍照与相册选图：相册的请求码为 4，拍照为 2；拍照的照片存在 saveFile。
 */
public class CrameUtils {
	/** 最近一次拍照的保存文件 */
	public File saveFile;

	public void album(Activity activity) {
		activity.startActivityForResult(albumIntent(), 4);
	}

	public void album(Fragment fragment) {
		fragment.startActivityForResult(albumIntent(), 4);
	}

	public void camera(Fragment fragment) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to this file. The caller reads saveFile after result code 2 rather
		// than the returned intent.
		saveFile = new File(TCApplication.photoPath, FileUtils.setFileName() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
		fragment.startActivityForResult(intent, 2);
	}

	private Intent albumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		return intent;
	}

	/** 把相册或文件选择返回的 Uri 转成本地文件路径 */
	public String getPath(Context context, Uri uri) {
		// A file Uri already carries the path; other Uris are looked up through the DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// Null when the query gives no cursor or no row.
		return path;
	}
}
