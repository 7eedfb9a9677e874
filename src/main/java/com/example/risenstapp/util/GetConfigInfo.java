/*
 * Loads a view configuration for the first element of the split action string, calling back at
 * once with the text cached in MyApplication when it is non-empty and otherwise requesting it from
 * INDEXCONFIG by vduuid. A fetched response is parsed into ConfigModel; only a model with an id is
 * cached and passed to the callback, while failures show a toast and never call back.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.model.ConfigModel;

/**
 * 获取视图配置数据，优先读取本地缓存，否则从服务端请求
 *
 *
 * */
public class GetConfigInfo {
	Context mContext;
	ConfigInfo configInfo;
	/** 配置数据获取成功回调 **/
	public interface ConfigInfo {
		public void configInfo(String info);
	}

	public GetConfigInfo(ConfigInfo configInfo, Context context) {
		mContext = context;
		this.configInfo = configInfo;
	}
	
	public void getConfigInfoData(final String action){
		// An action with no parts returns without calling back.
		if (StringUtil.subTxtArray(action).length == 0)
			return;
		if (!MyApplication.getRsViewVD(StringUtil.subTxtArray(action)[0])
				.equals("")) {
			String strConfig = MyApplication.getRsViewVD(StringUtil
					.subTxtArray(action)[0]);
			configInfo.configInfo(strConfig);
		} else {
			// An empty id leads to neither cache read nor request, so no callback.
			if (!StringUtil.subTxtArray(action)[0].equals("")) {
				final String url = MyApplication.INDEXCONFIG + "?vduuid="
						+ StringUtil.subTxtArray(action)[0];
				StringRequestUtil indexRequest = new StringRequestUtil(
						mContext, url, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								ConfigModel flcModel = (ConfigModel) AnalyseJsonUtil
										.AnalyseJson(url, response,
												mContext, "ConfigModel");
								if (flcModel == null) {
									Toast.makeText(mContext, "数据读取失败!",
											Toast.LENGTH_SHORT).show();
								} else {
									if (flcModel.id == null) {
										Toast.makeText(mContext, "数据读取失败!",
												Toast.LENGTH_SHORT).show();
									} else {
										// Cached under the id parsed from the response, which
										// later calls with that id then read instead of
										// requesting.
										MyApplication.setIndexRsViewVD_ID(
												flcModel.id, response);
										configInfo.configInfo(response);
									}
								}
							}
						});
			}
		}
	}
	
	
	

	
	
}
