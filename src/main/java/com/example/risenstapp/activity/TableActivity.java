/*
 * Shows a list of table rows for a ConfigModel passed as JSON in the "model" intent extra. The
 * rows are loaded once from viewData.ds_Main.url into a TableListAdapter. A network reply either
 * fills the adapter or swaps the list for the tvTs placeholder, and the StringRequestUtil loading
 * dialog is dismissed on every reply path. Pull-to-load stays disabled and the refresh callbacks
 * do nothing, so the list never pages. The header and search buttons dispatch their configured
 * actions through ActionUtil.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.TableListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 表格数据活动类
 * */
public class TableActivity extends BaseActivity implements XListView.IXListViewListener{

	private ConfigModel model;
	private XListView xListView;
	private HeadBar headBar;
	private TextView tvTs;
	private int pagestart=1,pageend=20;
	private ActionUtil actionUtil;
	private TableListAdapter adapter;
	/**
	 * Item id from the launching intent, passed to the adapter and to the right button's action.
	 */
	private String onclickItemId;
	private FromListData fromListData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxsp);
		String param = getIntent().getStringExtra("model");
		onclickItemId = getIntent().getStringExtra("onclickItemId");
		model=new Gson().fromJson(param, ConfigModel.class);
		actionUtil=ActionUtil.newInstance(this);

		// Built before initView because initView attaches it to the list.
		adapter=new TableListAdapter(this, model,actionUtil,onclickItemId);
		initView();
		setData();
		
	}

	private void initView() {
		xListView=(XListView)findViewById(R.id.lv_zxsp);
		tvTs=(TextView) findViewById(R.id.tvTs);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(adapter);

		// Image loading is paused both while the list is dragged and while it is flung, which
		// keeps scrolling smooth.
		xListView.setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		headBar = (HeadBar) findViewById(R.id.headBar);
		headBar.setVisibility(View.VISIBLE);
		headBar.setHeadBarOnclick(this);
		headBar.setTitle(model.viewDesign.top.title);
		// A missing left or right button hides that side of the header instead of showing an empty
		// control.
		if (model.viewDesign.top.leftButton == null) {
			headBar.setBackIsHide(true);
		} else {
			headBar.setLeftText(model.viewDesign.top.leftButton.caption);
			headBar.setBackIsHide(false);
		}
		if (model.viewDesign.top.rightButton == null) {
			headBar.setRightIsHide(true);
		} else {
			headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
			headBar.setRightIsHide(false);
		}
		headBar.setTopInfo(model.viewDesign.top);
	}


	private void setData() {
		headBar.setTopInfo(model.viewDesign.top);
		headBar.setHeadBarOnclick(this);

		getFromListData(model.viewData.ds_Main.url);

	}

	/**
	 * The configured url goes through getHttpUrl before the request. The string passed last is the
	 * loading dialog's message.
	 */
	private void getFromListData(final String url) {
		new StringRequestUtil(this, getHttpUrl(url),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// A body containing {"IsSuccess":false} counts as a server failure, and
						// the loading dialog is dismissed on this path too.
						if(s.contains("{\"IsSuccess\":false}")){
							toast("数据读取错误");
							if(StringRequestUtil.dialog!=null){
								StringRequestUtil.dialog.dismiss();
							}
						}
						else{
							// Empty JSON objects become empty strings before parsing, e.g.
							// {"title":{}} becomes {"title":""}.
							s = s.replace("{}", "\"\"");
							InfoValueModel data=(InfoValueModel)AnalyseJsonUtil.AnalyseJson(url, s,TableActivity.this,"InfoValueModel");
							// An unparseable reply and an empty data list are treated the same
							// way: the placeholder is shown and the list is hidden.
							if(data==null||data.data.size()==0){
								tvTs.setVisibility(View.VISIBLE);
								xListView.setVisibility(View.GONE);
								xListView.setPullLoadEnable(false);
							}
							else{
								adapter.setData(data.data);
								adapter.notifyDataSetChanged();
							}
							// The dialog is a static field shared by all requests, so it is
							// null-checked before it is dismissed.
							if(StringRequestUtil.dialog!=null){
								StringRequestUtil.dialog.dismiss();
							}
						}
					}
				},"正在读取,请稍候...");
	}

	@Override
	public void onClick(View v) {
		actionUtil=ActionUtil.newInstance(this);
		if(v.getId()==R.id.tvBack){
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,model.viewDesign.top.leftButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
		}
		else if(v.getId()==R.id.ivRight){
			String onClick = model.viewDesign.top.rightButton.onClick;
			// An action that splits into more than one token goes to setOnclick; a single-token
			// action opens a view through getConfigInfo with this screen's item id.
			if (actionUtil.subTxtArray(onClick).length > 1) {
				actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,
						model.viewDesign.top.rightButton.caption, model.viewDesign.menus,"",model.viewTemplate.id);
			} else {
				actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, onclickItemId);
			}
		}else if(v.getId()==R.id.fileSearch){
			// The search button's action receives the template id rather than the item id.
			actionUtil.getConfigInfo(model.viewDesign.body.search.onClick, model.viewTemplate.id);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
}
