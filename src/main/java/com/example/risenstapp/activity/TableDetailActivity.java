/*
 * Shows the records of a ConfigModel in a GridView with an optional search bar. getData resolves
 * the configured url and rejects it unless it contains http: or https:. It then requests the data
 * and rebuilds the GvAdapter from each non-empty reply. The search bar is wired only when
 * viewDesign.body.search is present, and it reloads through getData with a filtered or unfiltered
 * url. The back button closes the screen.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.GvAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * GridView表格详细信息活动类
 */
public class TableDetailActivity extends BaseActivity implements View.OnClickListener{
	private GridView gv_zxsp;
	private ConfigModel model;
	private ActionUtil actionUtil;
	private HeadBar headBar;
	private RelativeLayout search_layout;
	private EditText edit_search;
	private ImageView iv_delete;
	private Button btnClear;
	private TextView tvTs;
	/**
	 * Resolved url of the latest request. The reply callback parses against this field, so it
	 * always refers to the most recent getData call.
	 */
	private String urlString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridview_detail);
		String param = getIntent().getStringExtra("model");
		model=new Gson().fromJson(param, ConfigModel.class);
		actionUtil = new ActionUtil(TableDetailActivity.this);
		init();
		getData(model.viewData.ds_Main.url);
	}

	private void init() {
		tvTs = (TextView)findViewById(R.id.tvTs);

		search_layout=(RelativeLayout)findViewById(R.id.Layout_search);
		// The search views are looked up and wired only when search is configured; otherwise they
		// are never used.
		if (model.viewDesign.body.search != null) {
			search_layout.setVisibility(View.VISIBLE);
			iv_delete = (ImageView) findViewById(R.id.iv_delete);
			btnClear = (Button) findViewById(R.id.btnClear);
			edit_search = (EditText) findViewById(R.id.searched);

			btnClear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The text is trimmed, and an empty query does nothing rather than reloading.
					String content_search = "" + edit_search.getText().toString().trim();

					if (!content_search.equals("")) {
						try {
							// The query is URL-encoded and then substituted for the literal text
							// this.searchWhere in the configured url, e.g. "a b" becomes "a+b".
							content_search = URLEncoder.encode(content_search,
									"UTF-8");
							String url = model.viewData.ds_Main.url
									.replace("this.searchWhere", content_search);
							getData(url);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Toast.makeText(TableDetailActivity.this, "url格式错误",Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Clearing the box reloads the unfiltered configured url.
					edit_search.setText("");
					getData(model.viewData.ds_Main.url);
				}
			});
		}
		headBar=(HeadBar)findViewById(R.id.headBar);
		headBar.setVisibility(View.VISIBLE);
		headBar.setHeadBarOnclick(this);
		headBar.setTitle(model.viewDesign.top.title);
		if(model.viewDesign.top.leftButton==null){
			headBar.setBackIsHide(true);
		}
		else{
			headBar.setLeftText(model.viewDesign.top.leftButton.caption);
			headBar.setBackIsHide(false);
		}
		if(model.viewDesign.top.rightButton==null){
			headBar.setRightIsHide(true);
		}
		else{
			headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
			headBar.setRightIsHide(false);
		}
		headBar.setTopInfo(model.viewDesign.top);
		gv_zxsp=(GridView)findViewById(R.id.gv_items);
	}

	private void getData(final String url) {
		urlString = getHttpUrl(url);
		// The check only requires http: or https: somewhere in the string, not as a prefix. A
		// failing url shows a toast and sends no request.
		if(!urlString.contains("http:")&&!urlString.contains("https:")){
			Toast.makeText(this,"url格式错误",Toast.LENGTH_SHORT).show();
		}
		else{
			new StringRequestUtil(TableDetailActivity.this, urlString,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							if(s.contains("{\"IsSuccess\":false}")){
								toast("数据读取错误");
								if (StringRequestUtil.dialog != null) {
									StringRequestUtil.dialog.dismiss();
								}
							}
							else {
								// Empty JSON objects are turned into empty strings before parsing,
								// as in the list screen.
								s = s.replace("{}", "\"\"");
								InfoValueModel data = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(urlString, s, TableDetailActivity.this, "InfoValueModel");
								if (data == null || data.data.size() == 0) {
									tvTs.setVisibility(View.VISIBLE);
									gv_zxsp.setVisibility(View.GONE);
								} else {
									tvTs.setVisibility(View.GONE);
									gv_zxsp.setVisibility(View.VISIBLE);
									// A new adapter is built on every successful load, with the
									// body's contentList and the screen title passed through.
									gv_zxsp.setAdapter(new GvAdapter(TableDetailActivity.this,actionUtil,data.data,model.viewDesign.body.contentList,model.viewDesign.top.title));
								}
								// The shared static loading dialog is dismissed after both the
								// empty and the filled outcomes.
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
		// Any other id, including the right button, is handled only by the base class.
		if(v.getId()==R.id.tvBack){
			finish();
		}
	}
}
