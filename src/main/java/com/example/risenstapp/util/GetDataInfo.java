/*
 * Loads a JSON record from a URL resolved by the hosting BaseActivity and passes the parsed
 * InfoValueModel to a DataInfo callback, with a loading dialog shown while the request runs. A
 * bare array response is wrapped, so [1,2] becomes {"success":"true","error":"","data":[1,2]} and
 * both shapes parse as the same model. A failed parse shows a toast instead.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.model.InfoValueModel;

public class GetDataInfo {
	Context mContext;
	private String urlString = "";


	DataInfo dataInfo;

	public interface DataInfo {
		void dataInfo(InfoValueModel flcModel);
	}

	public GetDataInfo(DataInfo dataInfo, Context context) {
		mContext = context;
		this.dataInfo = dataInfo;
	}

	public void getDataInfo(String url) {
		// The context must be a BaseActivity. The resolved URL is kept so the parse call receives
		// it.
		urlString = ((BaseActivity) mContext).getHttpUrl(url);
		new StringRequestUtil(mContext, urlString,new Listener<String>() {

			@Override
			public void onResponse(String response)  {
				if (StringRequestUtil.dialog != null) {
					StringRequestUtil.dialog.dismiss();
				}
				String jsonString = "";
				// 返回数组时包装成统一的对象格式
				if (response.startsWith("[")) {
					jsonString = "{"

							+ "\"success\":\"true\"," + "\"error\":\"\","
							+ "\"data\":" + response + "" + "}";
				} else {
					jsonString = response;
				}
				InfoValueModel flcModel = (InfoValueModel) AnalyseJsonUtil
						.AnalyseJson(urlString, jsonString, mContext,
								"InfoValueModel");
				if (flcModel == null) {
					Toast.makeText(mContext, "数据读取失败!", 0).show();
				} else {
					dataInfo.dataInfo(flcModel);
				}

			}
		}, "正在加载，请稍候...");

	}

}
