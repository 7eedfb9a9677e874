/*
 * Shows a pull-to-refresh, paged list of star-rating entries whose layout and data address come
 * from a ConfigModel passed as JSON in the "model" extra. onCreate parses the model before
 * initView, because the adapter is built with it, and then initData fills the header bar and
 * requests the first page. getFromListData loads one page through StringRequestUtil, replaces the
 * list on page 1 or appends to it on later pages, and switches between the list and the empty
 * hint. onRefresh and onLoadMore set pagestart and then call getFromListData again.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.StarRatingDetailsAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class StarRatingDetailsActivity extends BaseActivity implements XListView.IXListViewListener {
	private HeadBar headBar;
	private FileSearchView fileSearch;
	private XListView xListView;
	private ConfigModel model;
	private FromListData fromListData;
	private StarRatingDetailsAdapter adapter;
	/**
	 * One-based page counter: 1 means the next response replaces all data, and any higher value
	 * means it is appended.
	 */
	private int pagestart = 1;
	private String urlString;
	private TextView tvTs;
	private LinearLayout llContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_starratingdetails);
		String config=getIntent().getStringExtra("model");
		model=new Gson().fromJson(config, ConfigModel.class);
		initView();
		initData();
	}

	private void initData() {
		setHeadBarConfig();
		getFromListData(model.viewData.ds_Main.url);
	}

	private void setHeadBarConfig() {
		headBar.setTopInfo(model.viewDesign.top);
		headBar.setHeadBarOnclick(this);
	}


	/**
	 * 初始化控件
	 */
	private void initView() {
		headBar = (HeadBar) findViewById(R.id.headBar);
		fileSearch = (FileSearchView) findViewById(R.id.fileSearch);
		xListView = (XListView) findViewById(R.id.xListView);
		tvTs=(TextView)findViewById(R.id.tvTs);
		llContent=(LinearLayout)findViewById(R.id.llContent);
		adapter = new StarRatingDetailsAdapter(_this, model,actionUtil);
		
		xListView.setXListViewListener(this);
		xListView.setAdapter(adapter);
		// Pauses ImageLoader while the list is scrolled or flung, so row images load only once it
		// settles.
		xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A fresh ActionUtil is created on each click; the back button hands it the configured
		// onClick action, caption, menus and template id.
		actionUtil=ActionUtil.newInstance(this);
		// 对headbar控件的事件监听返回
		if (v.getId() == R.id.tvBack) {
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "",model.viewTemplate.id);
		}
	}

	/**
	 * 读取数据
	 * 
	 * @param jiekouurl
	 *            数据地址
	 */
	private void getFromListData(final String jiekouurl) {
		// Only an address that contains "http:" or "https:" is requested; any other shows a
		// format-error toast and nothing loads.
		if(!jiekouurl.contains("http:")&&!jiekouurl.contains("https:")){
			Toast.makeText(_this, "url格式错误", Toast.LENGTH_SHORT).show();
		}else {
			// The page number goes into the url ("page=N&"), so loading more asks for the next page.
			urlString = getHttpUrl(pageUrl(jiekouurl, pagestart));
			
			new StringRequestUtil(_this, urlString, new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					Log.e("TAG", "星级排行:" + response);
					// A body containing {"success":false} counts as a failed read, as does a null
					// result from AnalyseJsonUtil.
					if(response.contains("{\"success\":false}")){
						_this.toast("数据读取错误");
					}else {
						FromListData data = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, response, _this, "FromListData");
						
						if(data==null){
							_this.toast("数据读取错误");
						}else {
							if (pagestart == 1) {
								fromListData = data;
							} else {
								if(data.data!=null){
									fromListData.data.addAll(data.data);
								}
							}
							// The loading dialog is held statically by StringRequestUtil and is
							// closed here only when a response parses.
							if (StringRequestUtil.dialog != null) {
								StringRequestUtil.dialog.dismiss();
							}
							adapter.setData(fromListData);
							
							// 当获取到的数据列表为空时，提示信息
							if (fromListData == null || fromListData.data == null || fromListData.data.size() == 0) {
								// 关闭加载
								tvTs.setVisibility(View.VISIBLE);
								xListView.setVisibility(View.GONE);
								xListView.setPullLoadEnable(false);
							} else {
								tvTs.setVisibility(View.GONE);
								xListView.setVisibility(View.VISIBLE);
								// Load-more stays on only when this page returned a full 20 items.
								// For example, 20 rows enable it, while 12 rows or none disable
								// it, because a shorter page is taken as the last.
								if (data.data == null || data.data.size() < 20) {
									xListView.setPullLoadEnable(false);
								} else {
									xListView.setPullLoadEnable(true);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
					
				}
			}, "正在读取,请稍候...");
		
		}
	}

	@Override
	public void onRefresh() {
		pagestart = 1;
		getFromListData(model.viewData.ds_Main.url);
		xListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// The counter is raised before the request so the next page is asked for and appended.
		pagestart++;
		getFromListData(model.viewData.ds_Main.url);
		xListView.stopLoadMore();
	}
	
}
