package com.example.risenstapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.ListViewItem2Adapter;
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

/**
 * 图片列表页(LT_STR_002)：每行一张图片(contentList.iconurl)和标题、副标题，点击执行contentList.onClick
 */
public class FromPicListActivity extends BaseActivity implements XListView.IXListViewListener,
		FileSearchView.startSearch {

	private HeadBar headBar;
	private ConfigModel model;
	private XListView xListView;
	private TextView tvTs;
	private ListViewItem2Adapter adapter;
	private ActionUtil actionUtil;
	private FromListData fromListData;
	private int pagestart = 1;
	private String urlString = "";
	private String searchWhere = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fromlist);
		model = new Gson().fromJson(getIntent().getStringExtra("model"), ConfigModel.class);
		actionUtil = new ActionUtil(this);
		adapter = new ListViewItem2Adapter(this, model.viewDesign.body.contentList, actionUtil);

		headBar = (HeadBar) findViewById(R.id.headBar);
		headBar.setVisibility(View.VISIBLE);
		headBar.setTopInfo(model.viewDesign.top);
		headBar.setHeadBarOnclick(this);
		tvTs = (TextView) findViewById(R.id.tvTs);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(adapter);
		if (model.viewDesign.body.search != null) {
			FileSearchView fileSearch = (FileSearchView) findViewById(R.id.fileSearch);
			fileSearch.setVisibility(View.VISIBLE);
			fileSearch.setSearch(model.viewDesign.body.search);
			fileSearch.setStartSearch(this);
		}
		getFromListData(model.viewData.ds_Main.url);
	}

	/**
	 * 按page=分页读取列表，第1页替换数据，之后的页追加
	 */
	private void getFromListData(String url) {
		if (!(url.contains("http:") || url.contains("https:"))) {
			toast("url格式错误");
			return;
		}
		urlString = getHttpUrl(pageUrl(url, pagestart));
		new StringRequestUtil(this, urlString, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				FromListData data = response.contains("{\"IsSuccess\":false}") ? null
						: (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, response.replace("{}", "\"\""),
								FromPicListActivity.this, "FromListData");
				if (StringRequestUtil.dialog != null) {
					StringRequestUtil.dialog.dismiss();
				}
				if (data == null) {
					toast("数据读取错误");
					return;
				}
				if (pagestart == 1 || fromListData == null || fromListData.data == null) {
					fromListData = data;
				} else if (data.data != null) {
					fromListData.data.addAll(data.data);
				}
				boolean empty = fromListData.data == null || fromListData.data.size() == 0;
				if (empty && !TextUtils.isEmpty(fromListData.tips)) {
					tvTs.setText(fromListData.tips);
				}
				tvTs.setVisibility(empty ? View.VISIBLE : View.GONE);
				xListView.setVisibility(empty ? View.GONE : View.VISIBLE);
				// 不足20条说明是最后一页
				xListView.setPullLoadEnable(data.data != null && data.data.size() >= 20);
				adapter.setData(fromListData.data);
			}
		}, "正在读取,请稍候...");
	}

	private void searchUrlLink() {
		String url = model.viewData.ds_Main.url;
		if (model.viewDesign.body.search != null && !TextUtils.isEmpty(model.viewDesign.body.search.url)) {
			url = model.viewDesign.body.search.url.replace("this.searchWhere", searchWhere).replace("this.searchType", "");
		}
		getFromListData(url);
	}

	@Override
	public void onRefresh() {
		pagestart = 1;
		searchUrlLink();
		xListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		pagestart++;
		searchUrlLink();
		xListView.stopLoadMore();
	}

	@Override
	public void startSearch(String where) {
		try {
			searchWhere = URLEncoder.encode(where, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			searchWhere = where;
		}
		pagestart = 1;
		searchUrlLink();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tvBack) {
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,
					model.viewDesign.menus, "", model.viewTemplate.id);
		} else if (v.getId() == R.id.ivRight) {
			String onClick = model.viewDesign.top.rightButton.onClick;
			if (String.valueOf(onClick).contains("openRSView")) {
				actionUtil.getConfigInfo(onClick, model.viewDesign.top.rightButton.caption);
			} else {
				actionUtil.setOnclick(onClick, model.viewDesign.top.rightButton.caption,
						model.viewDesign.menus, "", model.viewTemplate.id);
			}
		}
	}
}
