/*
 * Downloads an APK on a background thread into external storage under a timestamp name, reports
 * progress through ordered "appDownload" broadcasts, and on success posts a task to the handler
 * that opens the saved file with the package installer; on failure it shows a dialog and
 * rebroadcasts the last intent with an error extra. The handler is created with the object, so
 * finishDown and errorDown run their work on the constructing thread's looper. appNamecurrent and
 * downLoadIntent are shared between the download thread and these posted tasks, so update and
 * errorDown act on whatever the latest download left there. The uninstall, launch and
 * installed-check helpers go through the package manager.
 */
package com.example.risenstapp.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;

import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * App下载工具
 * 包含下载，卸载，删除，打开等多个操作方法；
 *
 * */
public class DownloadApp {
	/**
	 * Name of the saved APK relative to external storage; set from the package name first, then
	 * replaced by the timestamp file name that update opens.
	 */
	private String appNamecurrent;
	private Context context;
	/**
	 * Reused for every broadcast of a download, so extras put on it earlier stay on later sends,
	 * including the error broadcast.
	 */
	Intent downLoadIntent;
	/**
	 * Created without a looper argument, so it binds to the thread that constructs this object,
	 * which must have a looper.
	 */
	private Handler handler = new Handler();

	public DownloadApp(Context context) {
		this.context = context;
	}

	/**
	 *包含下载单个apk过程的一些操作
	 *下载提醒，状态等
	 *
	 *
	 * */
	public void downFile(final String downloadUrl,final String packageName,final String num,final String done) {
		// The whole download runs off the caller's thread; the method returns at once and results
		// arrive only as broadcasts or posted tasks.
		new Thread() {
			@Override
			public void run() {
				downLoadIntent = new Intent();
				// No address: reports msg "100" together with done at once, as if already
				// complete, without touching storage.
				if (downloadUrl == null || downloadUrl.equals("")) {
					downLoadIntent.setAction("appDownload");
					downLoadIntent.putExtra("msg", "100");
					downLoadIntent.putExtra("num", "" + num);
					downLoadIntent.putExtra("done", done);
					downLoadIntent.putExtra("appPackageName", packageName);
					context.sendOrderedBroadcast(downLoadIntent, null);
				} else {

					appNamecurrent = packageName;
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(downloadUrl);// 下载地址
					HttpURLConnection conn = null;
					FileOutputStream fos = null;
					InputStream is = null;
					try {
						// Replaces each occurrence of that fixed name with its UTF-8 URL-encoded
						// form so the non-ASCII text is valid in the URL.
						java.net.URL url = new java.net.URL(downloadUrl
								.replace("示例应用", URLEncoder.encode(
										"示例应用", "UTF-8")));// 下载地址
						conn = (HttpURLConnection) url.openConnection();

						is = conn.getInputStream();
						// This is -1 when the server sends no length; then no percent is computed,
						// nothing is broadcast during the transfer and no sleep happens.
						long length = conn.getContentLength();
						if (is != null) {

							Time t = new Time();
							t.setToNow();
							String year = String.valueOf(t.year);
							String month = String.valueOf(t.month);
							String monthDay = String.valueOf(t.monthDay);

							String hour = String.valueOf(t.hour);
							String minute = String.valueOf(t.minute);
							String second = String.valueOf(t.second);
							// Each part shorter than two digits gets a leading zero, e.g. minute 7
							// becomes "07", so every field after the year has a fixed width.
							if (month.length() < 2) {
								month = "0" + month;
							}
							if (monthDay.length() < 2) {
								monthDay = "0" + monthDay;
							}
							if (hour.length() < 2) {
								hour = "0" + hour;
							}
							if (minute.length() < 2) {
								minute = "0" + minute;
							}
							if (second.length() < 2) {
								second = "0" + second;
							}
							String timestring = year + month + monthDay + hour
									+ minute + second;

							File file = new File(
									Environment.getExternalStorageDirectory(),
									timestring + ".apk");

							appNamecurrent = timestring + ".apk";
							fos = new FileOutputStream(file);

							long count = 0;
							int fileCount = 0;
							int precent = 0;

							byte[] buf = new byte[1024 * 10];

							int ch = -1;
							while ((ch = is.read(buf)) != -1) {
								fos.write(buf, 0, ch);
								count += ch;
								if (length > 0) {

									// Whole percent, e.g. 5,120 of 20,480 bytes gives 25; the
									// float cast keeps integer division from truncating the ratio
									// to 0 before scaling.
									fileCount = (int) (((float) count / length) * 100);

									// 更新进度
									if (precent != fileCount) {

										// Reached only when the percent changed since the last
										// chunk; below 100 the done extra is not added, and
										// reaching 100 adds it so receivers can tell completion.
										if (fileCount < 100) {

											// 广播下载进度

											downLoadIntent.setAction("appDownload");
											downLoadIntent.putExtra("msg", ""
													+ String.valueOf(fileCount));

											downLoadIntent
													.putExtra("num", "" + num);
											downLoadIntent.putExtra(
													"appPackageName",
													packageName);
											context.sendOrderedBroadcast(
													downLoadIntent, null);

										} else {

											downLoadIntent.setAction("appDownload");
											downLoadIntent.putExtra("msg", ""
													+ String.valueOf(fileCount));
											downLoadIntent
													.putExtra("num", "" + num);
											downLoadIntent.putExtra("done",
													done);
											downLoadIntent.putExtra(
													"appPackageName",
													packageName);

											context.sendOrderedBroadcast(
													downLoadIntent, null);
										}

									}

									precent = fileCount;
									// Pauses 50 ms after every chunk when the length is known,
									// which spaces out the progress broadcasts.
									sleep(50);
								}
							}

						}
						fos.flush();
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
						// Reached only when the whole stream was written and closed; the install
						// prompt is posted to the handler.
						finishDown();
					} catch (InterruptedException e) {
						// An interrupted sleep only prints the trace: no error dialog or error
						// broadcast follows.
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						errorDown();
					} catch (IOException e) {
						e.printStackTrace();
						errorDown();
					} catch (Exception e) {
						e.printStackTrace();
						errorDown();
					}
				}

			}
		}.start();
	}

	/**
	 * Hands the install step to the handler's thread instead of running it on the download thread.
	 */
	public void finishDown() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});
	}

	/***
	 * 下载出错时用对话框提示用户，并广播错误状态
	 */
	public void errorDown() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showError("软件下载过程中出现错误，请您稍候再试！");
				// Adds the error extra to the last progress intent and resends it, so receivers
				// also get whatever action and extras it already holds.
				downLoadIntent.putExtra("error", false);
				context.sendOrderedBroadcast(
						downLoadIntent, null);
			}
		});

	}
	
	public void showError(String errorMsg) {
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("软件下载提醒")
				.setMessage(errorMsg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							// The button does nothing beyond the dialog's default dismissal.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();
	}

	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// Points at the file named by appNamecurrent under external storage, typed as an APK so
		// the package installer handles the view intent.
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), appNamecurrent)),
				"application/vnd.android.package-archive");

		context.startActivity(intent);
	}

	/**
	 * 卸载程序
	 * 
	 * @param packageName
	 *            应用包名
	 * @param done
	 *            卸载成功通知http
	 */
	public void delete(String packageName, String done) {
		// Expects a "package:" URI string: the prefix is stripped only for the installed check,
		// while the full string becomes the ACTION_DELETE data.
		if (!TextUtils.isEmpty(packageName)
				&& checkApkExist(context, packageName.replace("package:", ""))) {
			Uri packageURI = Uri.parse(packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
			uninstallIntent.setData(packageURI);
			context.startActivity(uninstallIntent);
		}
		// Built for the done address whether or not the uninstall screen was opened; its listener
		// broadcasts "fresh" on a response.
		StringRequestUtil request = new StringRequestUtil(context, done,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Intent i = new Intent();
						i.setAction("fresh");
						context.sendBroadcast(i);
					}
				});
	}

	/**
	 * 启动程序
	 * 
	 * @param packageName
	 *            应用包名
	 * @param userName
	 *            用户名
	 * @param passWord
	 *            密码
	 */
	public void startApp(String packageName, String userName, String passWord) {
		if (packageName != null && !packageName.equals("")) {

			// 通过包名获取要跳转的app，创建intent对象

			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);

			// Null when the package is missing or has no launcher activity, and then nothing is
			// started.
			if (intent != null) {
				try {
					// Only the user name is URL-encoded; if encoding fails the raw name is passed
					// on, and the password always goes unencoded.
					userName = URLEncoder.encode(userName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				intent.putExtra("userName", userName);
				intent.putExtra("passWord", passWord);
				context.startActivity(intent);

			}

		}

	}

	/**
	 *判断手机上有没有安装某个App
	 *
	 * @param packagename
	 *            应用包名
	 * @param context
	 *            上下文
	 * */
	public boolean checkApkExist(Context context, String packagename) {
		if (packagename == null || "".equals(packagename))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept, so those
			// count as present.
			context.getPackageManager().getApplicationInfo(packagename,
					PackageManager.GET_UNINSTALLED_PACKAGES);

			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
