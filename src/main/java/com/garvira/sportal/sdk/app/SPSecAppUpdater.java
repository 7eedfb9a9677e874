/*
 * Checks the gateway app store for a newer build of this package and offers to download it. check
 * fills a CheckTask with the context and app identifier and runs it; onPreExecute shows a waiting
 * popup, doInBackground queries the gateway with the session's VPN host, port, SNI and ticket, and
 * onPostExecute closes the popup and shows the result. A positive answer on the update dialog
 * starts a download of the package file to external storage.
 */
package com.garvira.sportal.sdk.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPHttpDownloadPopup;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.comm.view.SPPopupClosedListener;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.comm.view.SPPopupWaiting;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.gateway.GatewayAgentAppstore;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.service.PortalSession;

import java.util.List;

public class SPSecAppUpdater {

	public static void check(Context context, String app_identify) {
		CheckTask task = new CheckTask();
		task.context = context;
		task.appID = app_identify;
		task.execute();
	}
	
	
	/**
	 * Its constructor is private, so instances come only from check, which sets context and appID
	 * before execute.
	 */
	static class CheckTask extends AsyncTask<String, String, SPAppInfo> {
		
		Context context;
		private String appID;

		private SPPopupWaiting waiting;

		private CheckTask() {
		}

		@Override
		protected SPAppInfo doInBackground(String... params) {
			// 获取程序最新更新时间
			String gwHost = PortalSession.vpnHost();
			int gwPort = PortalSession.vpnPort();
			String gwTicket = PortalSession.instance(context).me().ticketstr;
			String pkgname = SPApplication.getPkgName(context);
			GatewayRsp rsp = GatewayAgentAppstore.queryAppList(
					gwHost, gwPort, PortalSession.vpnSNI(), gwTicket, pkgname, appID);
			// A non-zero errcode, an empty list or a package mismatch all yield null, which is
			// reported as no update.
			if (rsp.errcode == 0) {
				List<SPAppInfo> appList = (List<SPAppInfo>) rsp.getData();
				if (!appList.isEmpty()) {
					SPAppInfo appInfo = appList.get(0);
					// The build time is converted from milliseconds to seconds to match the
					// store's mtime; integer division truncates, so 1234567 ms becomes 1234 s.
					long apkTime = SPSystemUtil.getAppPackTime(context) / 1000;
					PLog.v("Check Update: " + 
							"local_time=" + apkTime  + ", " +
							"store_time=" + appInfo.mtime);
					if (pkgname.equals(appInfo.pkgname) &&
							apkTime != appInfo.mtime) {
						return appInfo;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {		
			waiting = SPPopupWaiting.popup(context, "正在检查更新，请稍候", null, null);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final SPAppInfo result) {
			// The waiting popup is closed before either result dialog opens.
			waiting.close(DialogInterface.BUTTON_POSITIVE);
			if (result == null) {
				SPPopupMsgBox.popup(context, "提示", "没有更新");
			}
			else {
				SPPopupMsgBox.msgbox(context, 
					"发现更新 " + result.title, 
					result.comment,
					new SPPopupClosedListener() {
						@Override
						public void onDismissPositive(
								DialogInterface dialog) {
							super.onDismissPositive(dialog);
							// The file goes to secdownloads/<package name>.apk under the SD card
							// path, so each download overwrites the previous one.
							String apkfile = SPFileUtil.getSdCardPath() + "/" +
									"secdownloads/" + SPApplication.getPkgName(context) + ".apk";
							SPHttpDownloadPopup.download(context,
									result.appfile, apkfile, true, null);
						}
					},
					"下载并更新", "放弃", null);
			}
			super.onPostExecute(result);
		}
	}
}
