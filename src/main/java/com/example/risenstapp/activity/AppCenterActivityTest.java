/*
 * Shows a list of apps driven by a JSON configuration passed in the launching intent. onCreate
 * binds the views, then initData parses the configuration, fills the header bar, attaches an
 * adapter over an initially empty list and requests the data URL named in the configuration. The
 * response callback turns each returned record into an AppInfo, reading each field under a key
 * that the configuration names, and appends it to the list the adapter shows. Tapping an item
 * whose action is "addAPP" hands that item and its position to DownloadService.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.AppCenterAdapterTest;
import com.example.risenstapp.listener.OnItemClickListener;
import com.example.risenstapp.model.AppInfo;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.service.DownloadService;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用中心
 * 
 */
public class AppCenterActivityTest extends BaseActivity implements
		OnItemClickListener<AppInfo> {

	private HeadBar headBar;
	private ConfigModel model;
	private AppCenterAdapterTest adapter;
	private ListView listView;
	/**
	 * The same list object is given to the adapter and filled by setListData; nothing here clears
	 * it, so each successful response appends more rows.
	 */
	private List<AppInfo> mAppInfos;
	private ActionUtil actionUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_appcenter);
		initView();
		// initView must run first because initData's helpers dereference headBar and listView.
		initData();
	}

	private void initView() {
		headBar = (HeadBar) this.findViewById(R.id.appcenter_headBar);
		listView = (ListView) this.findViewById(R.id.xlv_apps);
	}

	private void initData() {
		// Without the "model" extra only a toast is shown, and model, adapter and actionUtil stay
		// null.
		if (!getIntent().hasExtra("model")) {
			toast("初始化失败,请稍候重试");
		} else {
			String s = getIntent().getStringExtra("model");
			Gson gson = new Gson();
			model = gson.fromJson(s, ConfigModel.class);
			actionUtil = new ActionUtil(this);
			initHeadBarData();
			// The adapter is created before getData so the response callback always has an adapter
			// to refresh.
			initAdapter();
			getData();
		}

	}

	private void initHeadBarData() {
		headBar.setTitle(model.viewDesign.top.title);
		if (model.viewDesign.top.leftButton != null) {
			headBar.setLeftText(model.viewDesign.top.leftButton.caption);
			headBar.setBackIsHide(false);
		}
		if (model.viewDesign.top.rightButton != null) {
			headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
			headBar.setRightIsHide(false);
		}
		headBar.setTopInfo(model.viewDesign.top);
		headBar.setHeadBarOnclick(this);
	}

	private void initAdapter() {
		mAppInfos = new ArrayList<AppInfo>();
		adapter = new AppCenterAdapterTest(this, mAppInfos);
		adapter.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	private void getData() {	
		// An empty result skips the request entirely, leaving the list empty with no loading
		// dialog.
		final String url = getHttpUrl(model.viewData.ds_Main.url);
		if (!TextUtils.isEmpty(url)) {			
			new StringRequestUtil(this, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					// The loading dialog is a static field on StringRequestUtil, so it is
					// dismissed here before the response is parsed.
					if(StringRequestUtil.dialog != null){
							StringRequestUtil.dialog.dismiss();
					}
					InfoValueModel infoValueModel = (InfoValueModel) AnalyseJsonUtil
							.AnalyseJson(url, s, AppCenterActivityTest.this,
									"InfoValueModel");
					// A failed parse or a response without data leaves the list and adapter
					// untouched.
					if (infoValueModel != null && infoValueModel.data != null) {
						setListData(infoValueModel);
						adapter.setData(mAppInfos);	
						adapter.notifyDataSetChanged();
					}
				
				}
			},"正在加载,请稍候...");
		}
	}

	/**
	 * 插入数据
	 */
	private void setListData(InfoValueModel infoValueModel) {
		// For each record, every configured column is turned into a lookup key by
		// StringUtil.getConfigKey, and a field is set only when the record contains that key; its
		// value is stored through toString.
		List<Map<String, Object>> list = infoValueModel.data;
		ConfigModel.ViewDesign.Body.ContentList configContent = model.viewDesign.body.contentList;
		for (Map<String, Object> info : list) {
			AppInfo appInfo = new AppInfo();
			String type = StringUtil.getConfigKey(configContent.icontype);
			if (info.containsKey(type)) {
				appInfo.setIconType(info.get(type).toString());
			}
			type = StringUtil.getConfigKey(configContent.iconurl);
			if (info.containsKey(type)) {
				appInfo.setIconUrl(info.get(type).toString());
			}
			type = StringUtil.getConfigKey(configContent.description);
			if (info.containsKey(type)) {
				appInfo.setAppDescription(info.get(type).toString());
			}
			type = StringUtil.getConfigKey(configContent.title);
			if (info.containsKey(type)) {
				appInfo.setTitle(info.get(type).toString());
			}
			type = StringUtil.getConfigKey(configContent.onClick);
			if (info.containsKey(type)) {
				appInfo.setOnClick(info.get(type).toString());
				// The APK URL is the first element that subTxtArray produces from the onClick
				// value, so both fields come from the same entry.
				appInfo.setApkUrl(StringUtil.subTxtArray(info.get(type)
						.toString())[0]);
			}
			// A record is appended even when none of the keys matched, so three records always add
			// three rows.
			mAppInfos.add(appInfo);
		}

	}

	private void register() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tvBack) {
			finish();
		}

	}

	@Override
	public void onItemClick(View v, int position, AppInfo appInfo) {
		// Only the exact action "addAPP" starts a download; the application id is passed to
		// DownloadService as the tag.
		if (appInfo.getOnClick().equals("addAPP")) {
			download(position, appInfo.getApplicationId(), appInfo);
		}

	}

	private void download(int position, String tag, AppInfo appInfo) {
		DownloadService.intentDownload(this, position, tag, appInfo);
	}

	private boolean isCurrentListViewItemVisible(int position) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		return position >= first && position <= last;
	}

}
