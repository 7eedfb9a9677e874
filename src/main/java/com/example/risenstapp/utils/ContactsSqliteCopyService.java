package com.example.risenstapp.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把随应用打包的通讯录数据库(assets/UtilPath.DATABASE_FILENAME)复制到应用数据库目录下的contacts.db，
 * 即TCComActivity.databaseFilePath，供离线查询通讯录。
 * 已复制过或应用没有打包该数据库时什么也不做(本仓库没有打包数据库)。
 */
public class ContactsSqliteCopyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so the file copy runs on its own thread.
		new Thread() {
			@Override
			public void run() {
				File target = getDatabasePath("contacts.db");
				// An existing contacts.db is never overwritten. A changed asset takes effect only
				// after the file is removed.
				if (!target.exists()) {
					try {
						InputStream in = getAssets().open(UtilPath.DATABASE_FILENAME);
						target.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(target);
						byte[] buf = new byte[8192];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
						out.close();
						in.close();
					} catch (IOException e) {
						// 没有打包数据库，或写入失败(删除写了一半的文件)
						target.delete();
					}
				}
				// Reached whether the copy succeeded, failed or was skipped.
				stopSelf();
			}
		}.start();
		// The service is not restarted after its process is killed. The copy is tried again only
		// on the next startService.
		return START_NOT_STICKY;
	}
}
