/*
 * Builds a header and a grid in code, then fills the grid from the data source named in the
 * "model" intent extra, which is re-parsed on every resume. The fetched text is rejected if it
 * contains a failure object. Otherwise empty objects are turned into empty strings and the text is
 * parsed into IndexDataModel, which feeds a new IndexGridAdapter. The column count starts at four
 * and can be overridden from the config or from the first item. Tapping an item runs its action,
 * and the header buttons run the configured top-bar actions.
 */
package com.example.risenstapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.IndexGridAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.MyGridView;
import com.google.gson.Gson;

/**
 * GridView类型界面
 */
public class GridViewActivity extends BaseActivity implements View.OnClickListener {

	private MyGridView myGridView = null;
	private HeadBar headBar = null;
	/**
	 * Stays "" when the extra is absent. Gson returns null for empty input, so model stays null
	 * and nothing loads.
	 */
	private String param = "";// 配置信息
	private ConfigModel model = null;// 配置信息对象
	/**
	 * The same list backs the adapter and the item click handler, so a position maps to the item
	 * shown.
	 */
	private IndexDataModel data;
	private IndexGridAdapter indexGridAdapter = null;
	private ActionUtil actionUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#ffffff"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dip2px(this, 50));
		headBar = new HeadBar(this);
		headBar.setLayoutParams(params);
		headBar.setHeadBarOnclick(this);// 添加按钮点击监听事件
		myGridView = new MyGridView(this);
		myGridView.setNumColumns(4);
		layout.addView(headBar);
		layout.addView(myGridView);
		setContentView(layout);
		actionUtil = new ActionUtil(this);
		// The extra is read once here, but onResume parses it again, so the grid reloads every
		// time the activity returns to the foreground.
		if(getIntent()!=null&&getIntent().hasExtra("model")){
			param = getIntent().getStringExtra("model");// 获取配置信息参数
		}
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IndexDataModel.Data dataTemp=data.data.get(position);
				// openRSView actions load another view's config, with the item title as the second
				// argument; all other actions go to setOnclick.
				if (dataTemp.action.contains("openRSView"))// 打开一个视图
					actionUtil.getConfigInfo(dataTemp.action, dataTemp.title);
				else
					actionUtil.setOnclick(dataTemp.action, dataTemp.title,null, "","");

			}
		});
	}
	/**
	 * 解析配置信息并加载列表数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (param != null) {
			model = new Gson().fromJson(param, ConfigModel.class);
			if (model != null) {
				headBar.setTopInfo(model.viewDesign.top);// 设置标题栏配置信息
				getFromListData(model.viewData.ds_Main.url);// 获取列表数据
			}
		}
	}
	/**
	 * 获取列表数据
	 */
	private void getFromListData(final String url) {
		// An empty URL shows an error and sends no request.
		if (url.equals("")) {
			toast("数据读取错误");
		} else {
			new StringRequestUtil(this, getHttpUrl(url),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// This is a substring test, so any response that contains this exact
							// object anywhere counts as a failure.
							if(response.contains("{\"IsSuccess\":false}")){
								toast("数据读取错误");
							}else{
								// Empty objects become empty strings before parsing; for example
								// {"numColumn":{}} becomes {"numColumn":""}.
								String s = response.replace("{}", "\"\"");
								data = (IndexDataModel) analyseJsonUtil
										.AnalyseJson(url, s, GridViewActivity.this,"IndexDataModel");
								if (model.viewDesign.body.appButtonList != null
										&& model.viewDesign.body.appButtonList.numColumn != null) {
									String numColumn = StringUtil
											.getConfigKey(model.viewDesign.body.appButtonList.numColumn);
									// If getConfigKey returns numColumn unchanged, the value is
									// used as a literal column count; otherwise the count comes
									// from the first data item's numColumn field.
									if (numColumn
											.equals(model.viewDesign.body.appButtonList.numColumn))
										myGridView.setNumColumns(Integer
												.parseInt(numColumn));
									else if (data != null && data.data.size() != 0)
										myGridView.setNumColumns(Integer
												.parseInt(data.data.get(0).numColumn));
								}
								// With no items the previous adapter, if any, is left in place.
								if (data != null && data.data.size() != 0) {
									// The adapter is rebuilt over each newly parsed list so the
									// grid shows the same data that clicks index.
									indexGridAdapter = new IndexGridAdapter(
											GridViewActivity.this, data.data,
											myGridView);
									myGridView.setAdapter(indexGridAdapter);
								}
								// Dismisses the shared loading dialog that opens with the "正在读取"
								// message.
								if (StringRequestUtil.dialog != null) {
									StringRequestUtil.dialog.dismiss();
								}
							}
						}
					}, "正在读取,请稍候...");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A fresh ActionUtil is built per tap. Both branches read model, which is only set once
		// onResume has parsed the config.
		actionUtil = new ActionUtil(this);
		if (v.getId() == R.id.tvBack) {
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,
					model.viewDesign.menus, "",model.viewTemplate.id);

		} else if (v.getId() == R.id.ivRight) {
			actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,model.viewDesign.top.rightButton.caption,
					model.viewDesign.menus,"",model.viewTemplate.id);
		}
	}
}
