/*
 * Shows a Baidu map of the device's position and puts one marker on it for each record fetched
 * from the configured data source. Tapping a marker opens a footer of action buttons for that
 * marker. init parses the "model" intent extra into a ConfigModel, sets up the header and a
 * LocationClient that reports about once a second, and then calls getData. Each fix from
 * MyLocationListenner moves the my-location layer, but only the first fix recentres the map. When
 * the response parses, initOverlay turns each data row into a marker whose extra Bundle carries
 * what the shared click listener reads later. The lifecycle callbacks forward to the MapView, and
 * onDestroy also stops location updates.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

public class GPSSignInActivity extends BaseActivity {
	
	MapView mv;// 地图视图
	BaiduMap bm;//地图控制器
	HeadBar headbar;//标题栏
	Button bt_signIn;
	RelativeLayout rlFootView;
	LinearLayout llMenus;
	/**
	 * Cleared by the first location fix, so the map is recentred once; later fixes only move the
	 * location layer.
	 */
	boolean isFirstLoc = true;// 首次定位
	//构建Marker图标 
	BitmapDescriptor bd = BitmapDescriptorFactory .fromResource(R.mipmap.icon_gcoding);
	LocationClient lc;// 位置客户端
	/**
	 * Registered with lc in init; it receives every fix while lc runs.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	InfoWindow mInfoWindow;
	TextView tvTitle;
	WindowsManagerUtil windowsManagerUtil;
	/**
	 * Replaced by the parsed server response; initOverlay reads its data rows.
	 */
	InfoValueModel infoValueModel;
	/**
	 * Parsed view configuration. It supplies the header, the data URL, the row keys initOverlay
	 * maps to marker fields, and the header button actions.
	 */
	ConfigModel model;
	ActionUtil actionUtil;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_sign_in);
		init();
		
	}
	private void init() {
		headbar=(HeadBar) findViewById(R.id.gps_headBar);
		bt_signIn=(Button) findViewById(R.id.bt_signIn);
		rlFootView=(RelativeLayout) findViewById(R.id.rlFootView);
		tvTitle=(TextView) findViewById(R.id.tvPTitle);
		llMenus=(LinearLayout) findViewById(R.id.llMenus);
		mv = (MapView) findViewById(R.id.bmapView);
		String param=getIntent().getStringExtra("model");
		// If the "model" extra is missing or not valid JSON this yields null; the header is then
		// left unset and getData reports the failure.
		try {
			model=new Gson().fromJson(param, ConfigModel.class);
		} catch (JsonSyntaxException e) {
			model=null;
		}
		Log.e("model",String.valueOf(param));
		actionUtil=new ActionUtil(this);
		infoValueModel=new InfoValueModel();
		windowsManagerUtil=new WindowsManagerUtil(this);
		if(model!=null)
			setHeadBarConfig(model);
		bm = mv.getMap();
		// The map starts at zoom 20, and the first fix animates it to zoom 18 around the user.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20.0f);
		bm.setMapStatus(msu);
		// 开启定位图层
		bm.setMyLocationEnabled(true);
		// 定位初始化
		lc = new LocationClient(getApplicationContext());
		lc.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Fixes are requested in bd09ll, so their latitude and longitude go straight into the
		// map's LatLng values.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms makes fixes repeat about every second, and each one goes to
		// onReceiveLocation.
		option.setScanSpan(1000);
		lc.setLocOption(option);
		lc.start();
		// The data request starts after location is started, and the two run independently, so
		// markers may appear before or after the first fix.
		getData();
	}
	private void getData() {
		if(model==null){
			toast("数据加载失败,请稍候再试!");
		}else{
			String url=getHttpUrl(model.viewData.ds_Main.url);
			new StringRequestUtil(this, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.e("response", response);
							// AnalyseJson is given the type name "InfoValueModel" and its result
							// is cast to that type. A null result leaves the map without markers.
							infoValueModel = (InfoValueModel) analyseJsonUtil
									.AnalyseJson(url, response, GPSSignInActivity.this, "InfoValueModel");
							if (infoValueModel != null) {
								initOverlay();
							}
						}
					});
		}
	}
	/**
	 * 地图定位监听，用于获取当前定位。
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) { // map view 销毁后不在处理新接收的位置
			if (location == null || mv == null)
				return;
			// 获取定位类型、定位误差、经纬度、卫星数等信息方法请参考类 BDLocation内方法
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			bm.setMyLocationData(locData);
			// Only the first fix recentres the map, so the user can pan away without being pulled
			// back every second.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				bm.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
			
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 
	 * 显示坐标信息
	 */
	private void initOverlay() {
		// With no rows the method returns early, and no marker click listener is registered.
		if(infoValueModel.data==null||infoValueModel.data.size()==0)
			return;
		// For each row, the config's template strings are turned into row keys by
		// StringUtil.getConfigKey. A missing key keeps the default: an empty title or id, or a 0.0
		// coordinate.
		for (int i=0;i<infoValueModel.data.size();i++) {
			double x = 0.00;
			double y = 0.00;
			String title="";
			String itemId="";
			Map<String, Object> data=infoValueModel.data.get(i);
			String key=String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
			if(data.containsKey(key))
				title=data.get(key).toString();
			key=String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.itemId));
			if(data.containsKey(key))
				itemId=data.get(key).toString();
			key=String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleLeft));
			if(data.containsKey(key))
				x=Double.parseDouble(data.get(key).toString());
			key=String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleRight));
			if(data.containsKey(key))
				y=Double.parseDouble(data.get(key).toString());
			// subTitleLeft supplies x (longitude) and subTitleRight supplies y (latitude), and
			// LatLng takes latitude first; for example x=116.4 and y=39.9 give LatLng(39.9,
			// 116.4).
			LatLng ll= new LatLng(y, x);
			// items starts as the configured template. If the row has a field with that name, the
			// row's value replaces it; otherwise the template text itself becomes the button list.
			String items=StringUtil.getString(model.viewDesign.body.contentList.items);
			if(data.containsKey(items))
				items=StringUtil.getString(data.get(items));
			// 构建MarkerOption，用于在地图上添加Marker 
			  MarkerOptions option = new MarkerOptions() 
			    .position(ll)
			    .icon(bd)
			    .zIndex(9)
			    .draggable(true);  
			    // 在地图上添加Marker，并显示
			    Marker mk=(Marker) bm.addOverlay(option);
			    mk.setTitle(title);
			    // One listener serves all markers, so each marker carries its own title, id and
			    // action string in its extra Bundle.
			    Bundle b=new Bundle();
			    b.putString("itemId", itemId);
			    b.putString("items",items);
			    b.putString("title",title);
			    mk.setExtraInfo(b);
		}
		// Set once after the loop; this listener reads the tapped marker's Bundle to fill the
		// footer.
		bm.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				rlFootView.setVisibility(View.VISIBLE);
				final Bundle bl=marker.getExtraInfo();
				tvTitle.setText(bl.getString("title"));
				// The items format is "label@@@action" entries separated by "&&&"; for example
				// "Open@@@openRSView...&&&Call@@@tel:[this.itemId]" gives two buttons. An entry
				// without an action after "@@@" is skipped.
				String[] items=bl.getString("items").split("&&&");
				llMenus.removeAllViews();
				for (int j = 0; j < items.length; j++) {
					String[] parts=items[j].split("@@@");
					if(parts.length<2)
						continue;
					Button b=new Button(GPSSignInActivity.this);
					// Each button's width is the window width divided by the number of entries,
					// skipped entries included; for example, 1080 px and 3 entries give 360 px
					// each.
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(windowsManagerUtil.getWindowsWidth()/items.length, LinearLayout.LayoutParams.MATCH_PARENT);
					b.setText(parts[0]);
					b.setTextSize(18);
					b.setLayoutParams(lp);
					b.setBackgroundResource(R.drawable.shap_txt);
					// Copied into a final local so the click listener below keeps this entry's
					// action.
					final String action=parts[1];
					b.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// openRSView actions load another view's config for the item id. Any
							// other action has the placeholder filled in first, so
							// "sms:[this.itemId]" with id 7 becomes "sms:7".
							if (action.contains("openRSView"))// 打开一个视图
								actionUtil.getConfigInfo(action, bl.getString("itemId"));
							else{
								String str=action.replace("[this.itemId]", bl.getString("itemId"));// 模板提供数据
								actionUtil.setOnclick(str, "",null, "","");
							}
						}
					});
					// Buttons are appended to llMenus, which is cleared at the start of each
					// marker tap, so only the tapped marker's buttons are shown.
					llMenus.addView(b);
				}
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
		
		  
	}
	/**
	 * 设置标题栏配置信息及点击监听
	 * 
	 * @param model
	 */
	private void setHeadBarConfig(ConfigModel model) {
		// Passing this activity as the header's click target routes back and right-button taps to
		// onClick below.
		headbar.setTopInfo(model.viewDesign.top);
		headbar.setHeadBarOnclick(this);
	}

	/**
	 * Location updates are stopped before the layer and map are torn down. mv is then set to null,
	 * so any fix that still arrives returns early in the listener.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		lc.stop();
		// 关闭定位图层
		bm.setMyLocationEnabled(false);
		mv.onDestroy();
		mv = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		mv.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {

		mv.onPause();
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A fresh ActionUtil is built for every header tap.
		actionUtil = ActionUtil.newInstance(this);
		// The back and right buttons each run their configured onClick with the view's menus and
		// template id, so model must be set by this point.
		if (v.getId() == R.id.tvBack) {
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,
					model.viewDesign.menus, "",model.viewTemplate.id);

		} else if (v.getId() == R.id.ivRight) {
			actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,model.viewDesign.top.rightButton.caption,
					model.viewDesign.menus,"",model.viewTemplate.id);
		}
	}
}
