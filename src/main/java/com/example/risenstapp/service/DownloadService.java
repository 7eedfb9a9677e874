package com.example.risenstapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.example.risenstapp.model.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用中心的安装包下载：后台下载AppInfo的apkUrl，下载完成后打开系统安装界面
 */
public class DownloadService extends Service {

	/**
	 * Only apkUrl is taken from appInfo. position and tag only name the saved file.
	 */
	public static void intentDownload(Context context, int position, String tag, AppInfo appInfo) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("position", position);
		intent.putExtra("tag", tag);
		intent.putExtra("apkUrl", appInfo.getApkUrl());
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// The download runs on its own thread because onStartCommand runs on the main thread.
		new Thread() {
			@Override
			public void run() {
				// 安装包以包名(没有时用列表位置)命名，保存在应用的下载目录
				String name = intent.getStringExtra("tag") != null ? intent.getStringExtra("tag")
						: String.valueOf(intent.getIntExtra("position", 0));
				// A file with the same name is overwritten.
				File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name + ".apk");
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(intent.getStringExtra("apkUrl")).openConnection();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[10 * 1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
					conn.disconnect();
					Intent install = new Intent(Intent.ACTION_VIEW);
					// Needed to start an activity from a Service context.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					startActivity(install);
				} catch (IOException e) {
					e.printStackTrace();
					// On failure the partial file is deleted and no installer opens.
					file.delete();
				}
				// stopSelf(startId) stops the service only if no later start came in, so
				// overlapping downloads keep it alive.
				stopSelf(startId);
			}
		}.start();
		// A download killed with the process is not restarted.
		return START_NOT_STICKY;
	}
}
