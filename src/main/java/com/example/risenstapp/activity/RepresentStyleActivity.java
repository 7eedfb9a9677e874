package com.example.risenstapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.RepresentStyleAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RepresentStyleActivity extends BaseActivity implements XListView.IXListViewListener,
		FileSearchView.startSearch {

	private HeadBar headBar;
	private ConfigModel model;
	private XListView xListView;

	private RepresentStyleAdapter adapter;
	private ActionUtil actionUtil;
	private FromListData fromListData;
	private int pagestart = 1;
	private String urlString = "";
	private TextView tvTs;
	private FileSearchView fileSearch;
	private String searchWhere = "";
	private String searchType = "";
	private String searchUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fromlist);

		initData();
		initView();
		setHeadBarConfig();
		if (model.viewDesign.body.search != null) {
			initSearch();
		}
		getFromListData(model.viewData.ds_Main.url);
	}

	private void initData() {
		String strModel = getIntent().getStringExtra("model");
		model = new Gson().fromJson(strModel, ConfigModel.class);
		searchUrl = model.viewData.ds_Main.url;
		actionUtil = new ActionUtil(this);
		adapter = new RepresentStyleAdapter(this, model, actionUtil);
	}

	private void initView() {
		headBar = (HeadBar) findViewById(R.id.headBar);
		xListView = (XListView) findViewById(R.id.xListView);
		tvTs = (TextView) findViewById(R.id.tvTs);

		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(adapter);
	}

	private void setHeadBarConfig() {
		headBar.setVisibility(View.VISIBLE);
		headBar.setTopInfo(model.viewDesign.top);
		headBar.setHeadBarOnclick(this);
	}

	private void initSearch() {
		fileSearch = (FileSearchView) findViewById(R.id.fileSearch);
		fileSearch.setVisibility(View.VISIBLE);
		fileSearch.setTvSearchTitleTxt("关键字搜索");
		fileSearch.setSearch(model.viewDesign.body.search);
		fileSearch.setStartSearch(this);
	}

	private void getFromListData(String url) {
		if (url.contains("http:") || url.contains("https:")) {

			String sv = "";
			// Takes the last character, so an empty url throws here; the scheme check above does
			// not rule that out.
			String subStr = url.substring(url.length() - 1, url.length());
			if (subStr.equals("&")) {
				sv = "";
			} else {
				sv = "&";
			}
			// Ensures the url ends with "&" so a later "page=" value is always terminated, e.g.
			// "a?x=1" becomes "a?x=1&".
			url += sv;

			// An existing "page=N&" segment is rewritten to the current page, e.g. "page=1&"
			// becomes "page=3&" when pagestart is 3.
			if (url.indexOf("page=") != -1) {
				String s = url.substring(url.indexOf("page="), url.length());
				// Relies on the "&" appended above; without it indexOf returns -1 and substring
				// throws.
				String ss = s.substring(0, s.indexOf("&"));
				url = url.replace(ss, "page=" + pagestart);
			} else {
				// sv is empty whenever the url already ended in "&", so at most one extra "&" is
				// added before "page=".
				url += sv + "page=" + pagestart + "&";
			}

			String requestUrl = getHttpUrl(url);
			// Stored in a field, so a response that arrives late is parsed against the url of the
			// most recent request.
			urlString = requestUrl;
			new StringRequestUtil(this, requestUrl, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (response.contains("{\"IsSuccess\":false}")) {
						toast("数据读取错误");
					} else {
						FromListData mFromListData = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, response,
								RepresentStyleActivity.this, "FromListData");

						if (mFromListData == null) {
							toast("数据读取错误");
						} else {
							// Page 1 replaces the list and later pages append to it, so pagestart
							// has to be set before the request goes out.
							if (pagestart == 1) {
								fromListData = mFromListData;
							} else {
								if (mFromListData.data != null) {
									fromListData.data.addAll(mFromListData.data);
								}
							}
							if (StringRequestUtil.dialog != null) {
								StringRequestUtil.dialog.dismiss();
							}

							if (fromListData != null && fromListData.data != null && fromListData.data.size() != 0) {
								tvTs.setVisibility(View.GONE);
								xListView.setVisibility(View.VISIBLE);
								// Fewer than 20 rows on the last page is taken to mean there are
								// no more pages, and load-more is switched off.
								if (mFromListData.data == null || mFromListData.data.size() < 20) {
									xListView.setPullLoadEnable(false);
								} else {
									xListView.setPullLoadEnable(true);
								}
							} else {
								// On this path fromListData can be null when the very first page
								// fails to parse but another page does, and then it throws.
								if (!TextUtils.isEmpty(fromListData.tips)) {
									tvTs.setText(String.valueOf(fromListData.tips));
								}
								tvTs.setVisibility(View.VISIBLE);
								xListView.setVisibility(View.GONE);
								xListView.setPullLoadEnable(false);
							}

							adapter.setData(fromListData.data);
						}
					}
				}
			}, "正在读取,请稍候...");
		} else {
			showToast("url格式错误");
		}
	}

	private void searchUrlLink(String searchWhere) {
		String url;
		// A url configured in the search settings wins over searchUrl (the data url); the
		// placeholders are then replaced literally.
		if (!TextUtils.isEmpty(model.viewDesign.body.search.url)) {
			url = model.viewDesign.body.search.url;
		} else {
			url = searchUrl;
		}
		url = url.replace("this.searchWhere", searchWhere);
		url = url.replace("this.searchType", searchType);
		getFromListData(url);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Only resets the page counter and stops the spinner; no request is sent, so the list
		// stays as it is until the next load.
		pagestart = 1;
		xListView.stopRefresh();
	}

	/**
	 * 更多
	 */
	@Override
	public void onLoadMore() {
		// Loading more reuses the last search text, so paging continues the current search when
		// one was run, and the main list otherwise.
		pagestart++;
		if (model.viewDesign.body.search == null || TextUtils.isEmpty(searchWhere)) {
			getFromListData(model.viewData.ds_Main.url);
		} else {
			searchUrlLink(searchWhere);
		}
		xListView.stopLoadMore();
	}

	/**
	 * 开始搜索
	 */
	@Override
	public void startSearch(String searchWhere) {
		try {
			// Encoded before it is saved, so the paging in onLoadMore reuses the encoded form; if
			// encoding fails, the raw text is used.
			searchWhere = URLEncoder.encode(searchWhere, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.searchWhere = searchWhere;
		pagestart = 1;
		// url 拼接链接
		searchUrlLink(searchWhere);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Replaces the instance made in initData on every click.
		actionUtil = ActionUtil.newInstance(this);
		switch (v.getId()) {
		case R.id.tvBack:
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,
					model.viewDesign.menus, "", model.viewTemplate.id);
			break;
		}
	}

}
