/*
 * Lets the user pick a nearby place and send it back. onCreate parses a ConfigModel from the
 * "model" JSON extra, builds the views and header, then starts an AMap location client. The first
 * successful fix runs a POI search within 1000 m of the device and stops location updates. Each
 * search result replaces the list adapter, and tapping a row records the chosen index. The search
 * field reruns the search by keyword within the city, or nearby when empty. A right button whose
 * action contains "selectSuccessBack" broadcasts the chosen place and closes the screen.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SelectLocationAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class SelectLocationActivity extends BaseActivity
        implements AMapLocationListener, AdapterView.OnItemClickListener, FileSearchView.startSearch {
    private HeadBar headBar;
    private FileSearchView fileSearch;
    private XListView xListView;
    private ConfigModel model;
    private TextView tvTs;
    private LinearLayout llContent;
    private PoiSearch poiSearch;
    /**
     * Null until the first POI result arrives, and replaced by a new adapter on every later
     * result.
     */
    private SelectLocationAdapter mSelectLocationAdapter;
    private AMapLocationClient mlocationClient;
    /**
     * Holds the last fix whose error code was 0; startSearch does nothing while this is null.
     */
    private AMapLocation mAmapLocation;
    private AMapLocationClientOption mLocationOption = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectlocation);
        String modelJson = getIntent().getStringExtra("model");
        // initView and setHeadBarConfig dereference model.viewDesign with no null checks, so the
        // extra must hold ConfigModel JSON.
        model = new Gson().fromJson(modelJson, ConfigModel.class);
        initView();
        setHeadBarConfig();
        // initPoiSearch must run before initLocation, because onLocationChanged uses poiSearch as
        // soon as a fix arrives.
        initPoiSearch();
        initLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 is success. On failure the client is not stopped, so a later fix at the
            // 2000 ms interval can still trigger the search.
            if (amapLocation.getErrorCode() == 0) {
                Log.e("TAG", "=====定位成功:" + amapLocation.getCity());
                mAmapLocation = amapLocation;
                // An empty keyword with the city code plus a circular bound of 1000 m around the
                // fix gives a plain nearby search.
                poiSearch.setQuery(new PoiSearch.Query("", "", mAmapLocation.getCityCode()));
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mAmapLocation.getLatitude(), mAmapLocation.getLongitude()), 1000));
                poiSearch.searchPOIAsyn();
                // Stopping after the first good fix keeps later fixes from rerunning the search
                // and replacing the list the user is choosing from.
                mlocationClient.stopLocation();
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }

    private void initLocation() {
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

    }


    private void initPoiSearch() {

        // Placeholder query; every search sets the real query before calling searchPOIAsyn.
        PoiSearch.Query query = new PoiSearch.Query("", "", "");
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // A null result leaves the current list untouched; the result code is not checked.
                if (poiResult == null) {
                    return;
                }
                mSelectLocationAdapter = new SelectLocationAdapter(SelectLocationActivity.this, poiResult.getPois());
                xListView.setAdapter(mSelectLocationAdapter);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        fileSearch = (FileSearchView) findViewById(R.id.fileSearch);
        xListView = (XListView) findViewById(R.id.xListView);

        tvTs = (TextView) findViewById(R.id.tvTs);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        //设置点击监听
        xListView.setOnItemClickListener(this);
        // Pauses image loading while the list is scrolled or flung.
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        //是否需要加载更多
        xListView.setPullLoadEnable(false);
        // The search box and the list appear only when the config has a search or contentList
        // section.
        if (model.viewDesign.body.search != null) {
            fileSearch.setVisibility(View.VISIBLE);
            //设置缺省提示内容
            fileSearch.setTvSearchTitleTxt("搜索地点");
            fileSearch.setSearch(model.viewDesign.body.search);
            fileSearch.setStartSearch(this);
        }
        if (model.viewDesign.body.contentList != null) {
            xListView.setVisibility(View.VISIBLE);
        }
    }

    private void setHeadBarConfig() {
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A fresh ActionUtil is created for every click and stored in the field inherited from
        // BaseActivity.
        actionUtil = ActionUtil.newInstance(this);

        if (v.getId() == R.id.tvBack) {
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        } else if (v.getId() == R.id.ivRight) {

            // Only this marker in the button's action takes the return path; any other action goes
            // to ActionUtil.
            if (model.viewDesign.top.rightButton.onClick.contains("selectSuccessBack")) {
                Intent sendIntent = new Intent();
                sendIntent.setAction("com.jsr");
                sendIntent.setPackage(getPackageName());
                // The chosen row of the current adapter is sent; mSelectLocationAdapter is only
                // set once a POI search has returned, so nothing is sent before a result list has
                // been shown.
                if (mSelectLocationAdapter == null) {
                    return;
                }
                PoiItem poiItem = (PoiItem) mSelectLocationAdapter.getItem(mSelectLocationAdapter.getChosenIndex());
                StringBuilder builder = new StringBuilder();
                // Snippet and title are joined with no separator, then longitude and latitude
                // follow, each after "@@@". For example, snippet "X Road", title "Park", 116.4 and
                // 39.9 give "X RoadPark@@@116.4@@@39.9".
                String selectLocation = builder.append(poiItem.getSnippet()).append(poiItem.getTitle()).append("@@@").append(poiItem.getLatLonPoint().getLongitude()).append("@@@").append(poiItem.getLatLonPoint().getLatitude()).toString();
                sendIntent.putExtra("selectLocation", selectLocation);
                // Echoes the caller's "onclickItemId" extra, so the receiver knows which input the
                // place belongs to.
                sendIntent.putExtra("inputTag", getIntent().getStringExtra("onclickItemId"));
                // setPackage limits delivery of this broadcast to receivers in this app.
                sendBroadcast(sendIntent);
                finish();
            } else {
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come only from an adapter, so the adapter exists here. The stored position is what
        // the right button later reads through getChosenIndex.
        mSelectLocationAdapter.setChosenIndex(position);
    }

    @Override
    public void startSearch(String where) {
        // Typing before the first fix has no city code to search in, so the request is dropped.
        if (mAmapLocation == null) {
            return;
        }
        if (!TextUtils.isEmpty(where)) {
            // A typed keyword searches by city code only. The bound set by an earlier nearby
            // search is cleared here. Nothing is searched until mAmapLocation holds a fix, as it
            // is only assigned in onLocationChanged.
            poiSearch.setQuery(new PoiSearch.Query(where, "", mAmapLocation.getCityCode()));
            poiSearch.setBound(null);
            poiSearch.searchPOIAsyn();
        } else {
            // Empty text restores the same 1000 m nearby search that the first fix ran.
            poiSearch.setQuery(new PoiSearch.Query("", "", mAmapLocation.getCityCode()));
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mAmapLocation.getLatitude(), mAmapLocation.getLongitude()), 1000));
            poiSearch.searchPOIAsyn();
        }
    }

}
