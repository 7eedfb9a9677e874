/*
 * Checks a server for a newer build and, when one exists, shows a dialog that the user cannot
 * cancel, offering to update. The installed versionCode comes from getCurrentVersion(), which both
 * entry points call before comparing. upDate() checks through a Volley JSON request and
 * getVerCode() checks through TheardUtil. Both store the download URL in fields for the dialog's
 * button to read later. The button either downloads the APK in a worker thread (ordered "Update"
 * broadcasts carry the progress, then the installer opens) or opens the URL in a browser, and then
 * resets cached app state.
 */
package com.example.risenstapp.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.HomePageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.lorvinia.util.XmppConnectTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataVersion {
	private static final String TAG = "Updater";
	Context mContext;
	/**
	 * Bound to the Looper of the thread that constructs this object, so finishDown() and
	 * errorDown() move work from the download thread onto that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * A double so it can hold both the integer versionCode from upDate() and the "version" number
	 * read by getVerCode().
	 */
	double newVerCode;
	String newVerName;
	public String curVersionName;
	double curVersionCode;
	Intent downLoadIntent;
	boolean hasUpdate = false;
	String newVerURl = "";
	// 为"1"时在应用内下载,否则跳转浏览器
	String downloadType;
	RequestQueue mQueue;
	/**
	 * Sends a Volley request to urxStr whose "result" field is itself JSON text, so it is parsed a
	 * second time. "versionCode" and "URL" are required and "versionRemark" is optional. A missing
	 * key throws JSONException, which is only logged, so no dialog appears. Example: installed 20
	 * and server "21" gives 20 < 21, so newVersion becomes 21 and the update dialog opens.
	 */
	public Boolean upDate(Context context, String urxStr) {
		this.mContext = context;
		// A new request queue is built on every call.
		mQueue = Volley.newRequestQueue(mContext);
		// Must run before the comparison: until it succeeds curVersionCode stays 0, and any
		// positive server code would then count as newer.
		getCurrentVersion();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urxStr, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {

							String list = response.getString("result");
							JSONObject jsonObject = new JSONObject(list);
							newVerCode = Integer.parseInt(jsonObject.getString("versionCode")); // 版本号   用于比较版本   版本号大的比较新    

							newVerURl = jsonObject.getString("URL").toString();

							String versionRemark="";
							if (jsonObject.has("versionRemark")) {
								versionRemark = jsonObject.getString("versionRemark") ;
							}


							if (curVersionCode < newVerCode) {
								HomePageActivity.newVersion = newVerCode;
								doNewVersionUpdate(newVerName,versionRemark);// 更新版本
								hasUpdate = true;
							} else {
								HomePageActivity.newVersion = -1;
								hasUpdate = false;
							}
							Log.e("TAG", "" + response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("TAG", volleyError.getMessage(), volleyError);
					}
				}
		);
		mQueue.add(jsonObjectRequest);
		return hasUpdate;
   }
  
	/**
	 * Runs the same check through TheardUtil, sending {"phoneType": phoneType}. The callback reads
	 * "version", "downloadURL" and optional "downloadType" and "versionRemark". With installed 20,
	 * version 21 opens the update dialog, while 20 sets newVersion to -1.
	 */
	public void getVerCode(Context context,String phoneType) {
		this.mContext = context;

		getCurrentVersion(); // 获得当前版本号

		JSONObject json= new JSONObject();
		try {
			json.put("phoneType", phoneType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TheardUtil theard=new TheardUtil(TheardUtil.Method.IF_GETSYSVERSION, context, json);
		Log.i("TEST", "bl_____________"+json);
		theard.setResultdata(new TheardUtil.ResultData() {
			
			@Override
			public void result(String datas,TheardUtil.Method v) {
					try {
						JSONObject jsonObject=new JSONObject(datas);
						// "version" is read both as a number for the comparison and as text for
						// newVerName.
						newVerCode =jsonObject.getDouble("version");
						newVerURl = jsonObject.getString("downloadURL").toString();
						newVerName =jsonObject.getString("version");
						// Assigned only when the key is present; otherwise the earlier value (null
						// at first) stays, which leads to the browser branch.
						if(jsonObject.has("downloadType")){
						  downloadType=jsonObject.getString("downloadType");
						}
						
						String versionRemark="";
						if (jsonObject.has("versionRemark")) {
							versionRemark = jsonObject.getString("versionRemark") ;
						}
						Log.i("TEST", "upDate(Context context, String url)__"+newVerCode+"______"+curVersionCode);
						if (curVersionCode < newVerCode) {
							HomePageActivity.newVersion = newVerCode;
							doNewVersionUpdate(newVerName,versionRemark);// 更新版本
							hasUpdate = true;
						} else {
							hasUpdate = false;
							HomePageActivity.newVersion = -1;
							// The "already latest" prompt appears only while
							// HomePageActivity.isNewDialogShow is set, so other checks finish
							// without showing anything.
							if(HomePageActivity.isNewDialogShow){
								notNewVersionShow();// 提示当前为最新版本
							}
							
						}
						Log.i("TEST", "bl_____________"+hasUpdate);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
		theard.start();
		
		
	}

	/**
	 * Reads the PackageInfo of MyApplication.CONFIGPACKGE. If that package is not found, the
	 * exception is printed and both fields keep their earlier values.
	 */
	public void getCurrentVersion() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					MyApplication.CONFIGPACKGE, 0);
			// 当前应用的版本名称
			this.curVersionName = info.versionName;
			// 当前版本的版本号
			this.curVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}

	/*
	 * 已是最新版本时弹出提示
	 */
	public void notNewVersionShow() {
		// Gives the calling thread a Looper so the dialog can be built there. Looper.prepare()
		// throws if the thread already has one, so this must run on a thread without a Looper.
		Looper.prepare();
		// 服务器的versionCode和本地相等，提示已是最新版
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(curVersionName);
		sb.append("\n已是最新版,无需更新!");
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("版本更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).create();// 创建
		// 屏蔽返回键,防止用户取消对话框
		dialog.setOnKeyListener(keylistener);
		// 设置点击dialog 其他地方不能取消dialog
		dialog.setCancelable(false);
		dialog.show();
		// Looper.loop() does not return until the Looper quits, so the calling thread stays
		// blocked here serving the dialog.
		Looper.loop();
	}

	/*
	 * 发现新版本弹出信息.
	 */
	private void doNewVersionUpdate(String mNewVerName,String versionRemark) {
		StringBuffer sb = new StringBuffer();
		if(!versionRemark.equals("")){
			sb.append("更新日志:\n" +versionRemark);
		}else{
			sb.append("当前版本:");
			sb.append(curVersionName + "\n");
			sb.append(", 发现新版本:");
			sb.append("apk优化");
			sb.append(", 是否更新?");
		}
		
		// Prepares and loops only when the thread has no Looper. On the main thread this method
		// returns right after show(); on a plain worker thread it blocks in loop().
		boolean needLoop = Looper.myLooper() == null;
		if (needLoop) {
			Looper.prepare();
		}
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("版本更新")
				.setMessage(sb.toString())
				// 设置确定按钮
				.setPositiveButton("更新",

						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								//当为1时在应用内下载，否则跳转浏览器进行下载
								if(downloadType!=null&&downloadType.equals("1")){
									// 下载apk
									downFile(newVerURl);
								}else{
									
									Uri uri = Uri.parse(newVerURl);
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									mContext.startActivity(it);
								}
								// Once the update has started, clears the app caches, the pattern
								// and fingerprint lock flags, reqOuterUrl, the login flag, both
								// ImageLoader caches and the XMPP connection.
								MyApplication.removeCaching();
								MyApplication.removeConfigCaching();
								// 清除图案锁
								ShareUtils.setIsLock(mContext, false);
								// 清除指纹锁
								ShareUtils.setIsFingerprintLock(mContext, false);
								MyApplication.reqOuterUrl = null;
								Constants.isLogin = false;
								// 清除ImageLoader缓存
								ImageLoader.getInstance().clearDiscCache();
								ImageLoader.getInstance().clearMemoryCache();
								XmppConnectTool.closeConnection();
								
							}
						}).create();// 创建
		// 屏蔽返回键,防止用户取消对话框
		dialog.setOnKeyListener(keylistener);
		// 设置点击dialog 其他地方不能取消dialog
		dialog.setCancelable(false);
		// 显示对话框
		dialog.show();
		if (needLoop) {
			Looper.loop();
		}
		
	}

	// 屏蔽返回键
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
			&& event.getRepeatCount() == 0) {

				return true;
			}
			return false;
		}
	};

	/*
	 * 文件下载完成后请求安装
	 */
	public void finishDown() {
		// Called from the download thread once the file is written; runs update() on the handler's
		// thread.
		handler.post(new Runnable() {
			public void run() {
				update();
			}
		});
	}

	/**
	 * 下载错误处理
	 */
	public void errorDown() {
		// Called from the download thread on any exception; the error dialog is built on the
		// handler's thread, which has a Looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showError("软件下载过程中出现错误，请您稍候再试！");
			}
		});
	}

	/**
	 * 错误描叙提示
	 * 
	 * @param errorMsg
	 *            提示消息
	 */
	public void showError(String errorMsg) {
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("软件更新提醒")
				.setMessage(errorMsg)
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
		// 显示对话框
		dialog.show();
	}

	/*
	 * 安装apk程序
	 */
	public void update() {
		// Opens the package installer on the same fixed external-storage file name that downFile()
		// writes, so the two names must stay equal.
		Log.e(TAG, "begin install file");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "risencn_stapp.apk")),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/*
	 * 下载文件到本地
	 */
	public void downFile(final String urlstr) {
		// Streams urlstr into that file in a new thread, sending progress broadcasts as it goes.
		// It ends with finishDown() on success or errorDown() on any exception.
		Log.e(TAG,
				"begin download file"
						+ Environment.getExternalStorageDirectory()
						+ "risencn_stapp.apk");
		new Thread() {
			public void run() {
				try {
					downLoadIntent = new Intent();
					URL downloadurl = new URL(urlstr);
					InputStream is = null;
					long length = 0;
					// The protocol is lower-cased, so "HTTPS" also takes this branch; both
					// branches only open the connection and read its length.
					if(downloadurl.getProtocol().toLowerCase().equals("https")) { 
			            HttpsURLConnection urlconn = (HttpsURLConnection)downloadurl.openConnection();
			            is = urlconn.getInputStream();
			            // getContentLength() returns -1 when the server sends no length; then
			            // length > 0 fails, and both the progress broadcasts and the sleep are
			            // skipped.
			            length = (int)urlconn.getContentLength();
			            
			        } else { 
			        	HttpURLConnection conn = (HttpURLConnection) downloadurl
								.openConnection();
					   is = conn.getInputStream();
					   length = (int)conn.getContentLength();
			        } 
					
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"risencn_stapp.apk");
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024*10];
						int ch = -1;
						double count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								// Example: length 1,024,000 after 512,000 bytes gives 50; the
								// final read gives 100 and takes the branch that logs completion.
								int countNum = (int) (count / (float) length * 100.0);
								if (countNum < 100) {
									// is sending download file percentage
									downLoadIntent.setAction("Update");
									downLoadIntent.putExtra("msg",
											String.valueOf(countNum));
									// The same Intent is reused, so each broadcast replaces the
									// previous "msg" extra with the latest percentage.
									mContext.sendOrderedBroadcast(
											downLoadIntent, null);
								} else {
									// download file is finished
									downLoadIntent.setAction("Update");
									downLoadIntent.putExtra("msg",
											String.valueOf(countNum));
									mContext.sendOrderedBroadcast(
											downLoadIntent, null);
									Log.e(TAG, "finish download file");
								}
								// Adds 50 ms after every chunk of up to 10 KB. A 1,024,000-byte
								// file read in full 10,240-byte chunks is 100 chunks, or about 5 s
								// extra.
								Thread.sleep(50);
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					if (is != null) {
						is.close();
					}
					// Runs only after the streams are closed, so the installer sees the complete
					// file.
					finishDown();
				} catch (Exception e) {
					errorDown();
					e.printStackTrace();
				}
			}
		}.start();
	}

}
