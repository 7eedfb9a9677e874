/*
 * Shows one social-feed style post, driven by a JSON screen config passed in the intent. init,
 * called from onCreate, parses the config and builds the header view. onResume then calls getData
 * every time the screen comes back, so returning from the picture viewer fetches the post again.
 * The response fills the avatar, name, source, time, text and image grid of a single header view,
 * and its data rows fill the list below. The header is built once and reused, so every response
 * writes into the same views.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TCApplication;
import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.ImageViewAdapter;
import com.example.risenstapp.adapter.ListFormAdapter2;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CircleImageView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.MyGridView;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WeChatDetailActivity extends BaseActivity implements View.OnClickListener{
	private HeadBar headBar;
	
	private View viewHead;
    private LinearLayout layout_top;
	private CircleImageView circleImageView1;
	private TextView tv_name,tv_time,tv_from,tv_content;
	private MyGridView myGridView1;
	
	private XListView xListView1;
	
	private String ONCLICK = "";
	private String model = "";
	private ConfigModel configModel = null;
	private String url = "";
	/**
	 * Image URLs of the latest response; the grid's click listener reads this field when a cell is
	 * tapped, so it always gets the current array.
	 */
	private String[] images = null;
	private ListFormAdapter2 listFormAdapter2 = null;
	private ImageViewAdapter imageViewAdapter = null;
	private String onclickItemId;
	private GetConfigInfo getConfigInfo;
	private ActionUtil actionUtil;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);
		init();
	}
	
	private void init() {
		xListView1 = (XListView) findViewById(R.id.xListView1);
		headBar = (HeadBar) findViewById(R.id.headBar);
		viewHead = LayoutInflater.from(this).inflate(R.layout.wechat_item2, null);
		layout_top = (LinearLayout) viewHead.findViewById(R.id.layout_top);
		circleImageView1 = (CircleImageView) viewHead.findViewById(R.id.circle);
		tv_name = (TextView) viewHead.findViewById(R.id.tv_name);
		tv_time = (TextView) viewHead.findViewById(R.id.tv_time);
		tv_from = (TextView) viewHead.findViewById(R.id.tv_from);
		tv_content = (TextView) viewHead.findViewById(R.id.tv_content);
		myGridView1 = (MyGridView) viewHead.findViewById(R.id.myGridView1);
		
		actionUtil = new ActionUtil(this);
		if(getIntent().hasExtra("model")){
			model = getIntent().getStringExtra("model");
			configModel = new Gson().fromJson(model, ConfigModel.class);
			// An empty data URL is kept as it is; only a non-empty one is passed through
			// getHttpUrl.
			url = configModel.viewData.ds_Main.url;
			if(!url.equals("")){
				url = getHttpUrl(url);
			}
		}
		if(getIntent().hasExtra("onclickItemId")){
			onclickItemId = getIntent().getStringExtra("onclickItemId");
		}
		headBar.setVisibility(View.VISIBLE);
		// configModel is set only when the intent carries "model", and the lines below use it
		// directly, so that extra must be present.
		headBar.setTopInfo(configModel.viewDesign.top);
		headBar.setHeadBarOnclick(this);
        HomePageActivity.setHeadbar(configModel, this);
        // Both pull gestures are off, so new data arrives only through onResume.
        xListView1.setPullLoadEnable(false);
        xListView1.setPullRefreshEnable(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        getData(url);
	}
	
	private void getData(String url) {
		new StringRequestUtil(this, url,
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				// The loading dialog lives in a static field on StringRequestUtil; it is shown
				// with the loading text passed as the last argument and closed here once data
				// arrives.
				if(StringRequestUtil.dialog!=null){
					StringRequestUtil.dialog.dismiss();
				}
				Log.d("WechatDetailActivity", "数据请求返回:" + response);				
				layout_top.setVisibility(View.VISIBLE);

				InfoValueModel modelData = (InfoValueModel) analyseJsonUtil.AnalyseJson(WeChatDetailActivity.this.url, response, WeChatDetailActivity.this, "InfoValueModel");
				// On a parse failure the header is already visible but nothing is filled in or
				// replaced.
				if(modelData == null){
					return;
				}
				// This lookup repeats for each field below. If getConfigKey returns the configured
				// string unchanged, that string is shown as literal text. Otherwise the derived
				// key is looked up in records, and the key itself is shown when records lack it.
				String key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.iconHead);
				String value = key;
				if(!value.equals(configModel.viewDesign.body.weChatCircles.iconHead) && modelData.records.containsKey(key)){
					value = (String) modelData.records.get(key);	
				}
				// An empty value skips the update, so the view keeps whatever the previous
				// response put there.
				if(!value.equals("")){
					ImageLoader.getInstance().displayImage(value, circleImageView1,TCApplication.options);
				}
				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.nameTxt);
				value = key;
				if(!value.equals(configModel.viewDesign.body.weChatCircles.nameTxt) && modelData.records.containsKey(key)){
					value = (String) modelData.records.get(key);	
				}
				if(!value.equals("")){
					tv_name.setText(value);
				}
				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.from);
				value = key;
				if(!value.equals(configModel.viewDesign.body.weChatCircles.from) && modelData.records.containsKey(key)){
					value = (String) modelData.records.get(key);	
				}
				if(!value.equals("")){
					tv_from.setText(value);
				}else{
					tv_from.setVisibility(View.GONE);
				}
				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.publicTime);
				value = key;
				if(!value.equals(configModel.viewDesign.body.weChatCircles.publicTime) && modelData.records.containsKey(key)){
					value = (String) modelData.records.get(key);	
				}
				if(!value.equals("")){
					tv_time.setText(value);
				}
				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.contentTxt);
				value = key;
				if(!value.equals(configModel.viewDesign.body.weChatCircles.contentTxt) && modelData.records.containsKey(key)){
					value = (String) modelData.records.get(key);	
				}
				if(!value.equals("")){
					tv_content.setText(value);
				}
				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.contentIcon);
				value = key;
				if(!value.equals(configModel.viewDesign.body.weChatCircles.contentIcon) && modelData.records.containsKey(key)){
					value = (String) modelData.records.get(key);	
				}
				if(!value.equals("")){
					images = null;
					if(value != null && !value.equals("")){
						// Column rule: "a;b" splits to 2 images in 2 columns, 4 images form a 2x2
						// grid, and 5 or more use 3 columns. "a;" splits to a single element,
						// because split drops trailing empty strings, which gives 1 column.
						if(value.contains(";")){
							images = value.split(";");
							if(images.length < 4){
								myGridView1.setNumColumns(images.length);
							}else if(images.length == 4){
								myGridView1.setNumColumns(2);
							}else if(images.length > 4){
								myGridView1.setNumColumns(3);
							}
						}else {
							images = new String[]{value};
							myGridView1.setNumColumns(1);
						}
					}
					imageViewAdapter = new ImageViewAdapter(WeChatDetailActivity.this, images);
					myGridView1.setAdapter(imageViewAdapter);
					myGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(WeChatDetailActivity.this, ScanPicActivity.class);
							intent.putExtra("images", images);
							// The tapped position tells the viewer which image to open first.
							intent.putExtra("page", position);
							startActivity(intent);
						}
						
					});
				}

				// getData runs on every resume, so without this check the same header would be
				// added again each time.
				if(xListView1.getHeaderViewsCount() == 0){
					xListView1.addHeaderView(viewHead);
				}
						
				// A new adapter replaces the list contents on every response.
				listFormAdapter2 = new ListFormAdapter2(WeChatDetailActivity.this, configModel, modelData.data);
				xListView1.setAdapter(listFormAdapter2);
			}
		}, "正在加载,请稍候...");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		actionUtil = new ActionUtil(this);
		// The right button passes onclickItemId, which stays null if the intent had no such extra.
		// Any exception in either branch, such as a missing button in the config, is caught and
		// the click does nothing.
		if(R.id.ivRight == v.getId()){
            try {
				actionUtil.getConfigInfo(configModel.viewDesign.top.rightButton.onClick, onclickItemId);
            } catch (Exception ex) {
            }
		} else if(R.id.tvBack == v.getId()){
    		try {
    			actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick);
			} catch (Exception ex) {
			}
		}
	}   
}
