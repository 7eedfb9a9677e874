/*
 * Shows an AMap map with the device's position and a set of activity markers loaded from a
 * configured URL. It adds a search bar that re-queries the markers and a bottom panel with the
 * chosen marker's details, whose image hands navigation to an external map app. onCreate builds
 * the views from the "model" JSON extra and starts location updates. The first good fix centres
 * the map, moves the position marker, copies the coordinates into MyApplication, stops updates and
 * loads the main URL through getData. initOverlay turns each response row into a marker carrying a
 * Bundle of its fields, which the marker click listener copies into the bottom panel and into
 * autoLat/autoLong for navigation.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.AreaSearchView;
import com.example.risenstapp.view.HeadViewBar;
import com.google.gson.Gson;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 *         全文件搜素，以及地址定位
 */

public class LocationAreaActivity extends BaseActivity implements AreaSearchView.startSearch, AreaSearchView.delSearch {

    private MapView mapView;
    /**
     * Set on the first successful location fix so later callbacks do not recentre the map or
     * reload data.
     */
    private boolean flag;
    private double latitude;
    private double longitude;
    private AMap aMap;
    private AMapLocationClient locationClient;
    private String address;
    /**
     * Options and marker for the user's own position; created in setUpMap and positioned only when
     * the first fix arrives.
     */
    private MarkerOptions markerOptions;
    private Marker marker;
    private AreaSearchView areaSearch;
    /**
     * Tracks whether the search bar is shown; flipped on each press of the right header button.
     */
    private boolean isShowSearch;
    private String modelStr;
    private ConfigModel model;
    private HeadViewBar headBar;
    private ActionUtil actionUtil;
    /**
     * Stays null until the right header button has been pressed; then it holds the first element
     * that subTxtArray returns for that button's onClick text.
     */
    private String searchUrl;
    private String itemId;
    private InfoValueModel infoValueModel;
    /**
     * Activity markers added by initOverlay; when it is non-empty a new response clears the whole
     * map before adding more.
     */
    private List<Marker> markers = new ArrayList<>();
    private FrameLayout bottomLayout;
    private TextView areaTitle, areaSponsor, areaReportNum, areakilo;
    private ImageView areaNative;
    /**
     * Navigation target as strings, taken from the selected marker's Bundle or from the last row
     * in detail mode; when either is empty, the image click shows a toast instead of navigating.
     */
    private String autoLat, autoLong;
    /**
     * True when the model id is "GpsDetail"; then the search callbacks are not registered and the
     * last data row fills the bottom panel.
     */
    private boolean isAreaDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_area_layout);
        initView();
        initLocation();

        // The map view gets the saved state, as its other lifecycle calls below also receive
        // theirs; the location listener uses aMap and marker, so it relies on setUpMap having set
        // them before a fix is delivered.
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            if (aMap == null) {
                aMap = mapView.getMap();
                if (aMap != null) {
                    setUpMap();
                }
            }
        }
    }

    private void initLocation() {
        // Updates repeat every 3000 ms per getDefaultOption until the listener stops them after
        // the first good fix.
        locationClient = new AMapLocationClient(this);
        // 设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    private void setUpMap() {
        // Placeholder position marker with no position yet; the location listener sets its
        // position and snippet.
        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).title("地址:").draggable(true);
        marker = aMap.addMarker(markerOptions);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // 对marker标注点点击响应事件
        aMap.setOnMarkerClickListener(onMarkerClickListener);
        // 监听infowindow点击事件
        aMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
    }

    /**
     * Puts the user's position marker back after aMap.clear() in getData, using the latitude,
     * longitude and address kept from the first fix. The locals shadow the fields, so the field
     * marker still refers to the marker created in setUpMap.
     */
    private void showMarker() {
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).title("地址:").draggable(true);
        Marker marker = aMap.addMarker(markerOptions);
        marker.setSnippet(address);
        marker.setPosition(new LatLng(latitude, longitude));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12));
    }

    private void initView() {
        // Both extras are read from the launching intent; the model extra is JSON parsed with Gson
        // only when it is non-empty.
        itemId = getIntent().getStringExtra("onclickItemId");
        modelStr = getIntent().getStringExtra("model");
        if (!TextUtils.isEmpty(modelStr)) {
            model = new Gson().fromJson(modelStr, ConfigModel.class);
        }
        areaSearch = (AreaSearchView) findViewById(R.id.file_search);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        mapView = (MapView) findViewById(R.id.map_view);
        headBar = (HeadViewBar) findViewById(R.id.head_bar);
        // The header is configured only when a model with a viewDesign was supplied.
        if (model == null || model.viewDesign == null) {
        } else {
            headBar.setTopInfo(model.viewDesign.top);
            headBar.setHeadBarOnclick(this);
        }
        // A null model takes the else branch, so search listeners are registered in every case
        // except a "GpsDetail" model.
        if (model != null && model.id.equals("GpsDetail")) {
            isAreaDetail = true;
        } else {
            isAreaDetail = false;
            areaSearch.setStartSearch(this);
            areaSearch.setDelStartSearch(this);
        }

        infoValueModel = new InfoValueModel();
        // The detail panel is inflated once and reused; its image view routes clicks to onClick
        // under the id area_image.
        View view = LayoutInflater.from(LocationAreaActivity.this).inflate(R.layout.area_detail_layout, null);
        areaTitle = (TextView) view.findViewById(R.id.area_title);
        areaSponsor = (TextView) view.findViewById(R.id.area_sponsor);
        areaReportNum = (TextView) view.findViewById(R.id.area_report_num);
        areakilo = (TextView) view.findViewById(R.id.area_kilo);
        areaNative = (ImageView) view.findViewById(R.id.area_image);
        areaNative.setOnClickListener(this);
        bottomLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        actionUtil = ActionUtil.newInstance(this);
        if (v.getId() == R.id.iv_left) {
            // Hands the left button's configured action, caption, menus and template id to
            // ActionUtil.
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        } else if (v.getId() == R.id.iv_right || v.getId() == R.id.tv_right) {
            if (isShowSearch) {
                areaSearch.setVisibility(View.GONE);
            } else {
                areaSearch.setVisibility(View.VISIBLE);
            }
            isShowSearch = !isShowSearch;
            // Example: onClick "f('u')" has no comma, loses its quotes to become "f(u)", and
            // subTxt leaves "u", so searchUrl is "u". With "f('a','b')" the text inside the
            // parentheses is split on commas and searchUrl is "a".
            if (model.viewDesign.top.rightButton.onClick != null && subTxtArray(model.viewDesign.top.rightButton.onClick).length != 0) {
                searchUrl = subTxtArray(model.viewDesign.top.rightButton.onClick)[0];
            }
        } else if (v.getId() == R.id.area_image) {
            if (!TextUtils.isEmpty(autoLat) && !TextUtils.isEmpty(autoLong)) {
                // Builds a navigation URI for the selected point; autoLat and autoLong are the
                // latitude and longitude strings stored with the marker.
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("androidamap://navi?sourceApplication=税源地图&lat=" + autoLat + "&lon=" + autoLong + "&dev=0&style=2"));
                // Limiting the intent to one package means startActivity runs only after that
                // package is confirmed present.
                intent.setPackage("com.autonavi.minimap");
                // The app is counted as installed when the package manager knows the package;
                // if neither map app is found a toast is shown instead.
                if (isInstallByread("com.autonavi.minimap")) {
                    startActivity(intent);
                } else {
                    startBaiduMap();
                }
            } else {
                Toast.makeText(LocationAreaActivity.this, "终点坐标不明确，请确认", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startBaiduMap() {
        //intent: scheme协议 | package | action
        Intent intent = null;

        try {
            // Parses an intent: URI that carries its own scheme and target package; if parsing
            // throws, intent stays null.
            intent = Intent.getIntent("intent://map/navi?location=" + autoLat + "," + autoLong + "&type=TIME&src=thirdapp.navi.hndist.sydt#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (isInstallByread("com.baidu.BaiduMap")) {
            startActivity(intent); //启动调用
        } else {
            Toast.makeText(LocationAreaActivity.this, "没有安装高德/百度地图客户端", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInstallByread(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // flag 0 asks for no extra package details.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void startSearch(String where) {
        // The panel is hidden because the search result replaces the markers it described.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
        }
        // searchUrl is only set after the right button has been pressed; before that it is null
        // and no search is made.
        String requesUrl = searchUrl;
        if (requesUrl == null) {
            return;
        }
        // The typed text replaces the placeholder as is. Example: "q=this.searchValue" with where
        // "tax" becomes "q=tax".
        if (requesUrl.contains("this.searchValue")) {
            requesUrl = requesUrl.replace("this.searchValue", where);
        }
        getData(requesUrl);
    }

    public void getData(String url) {
        // Without a model there is no URL configuration or field mapping, so only a toast is
        // shown; this also covers the null URL passed from the location listener.
        if (model == null) {
            toast("数据加载失败,请稍后再试");
        } else {
            final String requestUrl = getHttpUrl(url);
            new StringRequestUtil(this, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("LocationAreaActivity", "LocationAreaActivity数据返回:" + response);
                    // The loading dialog is a static field on StringRequestUtil and is dismissed
                    // here once a response arrives.
                    if (StringRequestUtil.dialog != null) {
                        StringRequestUtil.dialog.dismiss();
                    }

                    // The first load has no markers, so nothing is cleared. Later loads remove
                    // every overlay, including the position marker, which showMarker then
                    // rebuilds.
                    if (markers.size() > 0 && markers != null && aMap != null) {
                        aMap.clear();
                        markers.clear();
                        showMarker();
                    }
                    // Parses the response into an InfoValueModel; a null result means there is
                    // nothing to show and only a toast is raised.
                    infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(requestUrl, response, LocationAreaActivity.this, "InfoValueModel");
                    if (infoValueModel == null) {
                        toast("暂无此活动");
                    } else {
                        initOverlay();
                    }
                }
            }, "正在加载数据，请稍后");
        }
    }

    private void initOverlay() {
        // Each row is a map whose keys come from the contentList configuration; missing keys leave
        // strings empty, type "1" and coordinates 0.
        if (infoValueModel.data != null && infoValueModel.data.size() != 0) {
            for (int i = 0; i < infoValueModel.data.size(); i++) {
                String title, itemId, type, key, description, reportNum, sponsorMan;
                double x = 0, y = 0;
                title = itemId = sponsorMan = description = reportNum = "";
                type = "1";
                Map<String, Object> data = infoValueModel.data.get(i);
                key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitle));
                if (data.containsKey(key)) {
                    sponsorMan = data.get(key).toString();
                }
                key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.description));
                if (data.containsKey(key)) {
                    description = data.get(key).toString();
                }
                key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.content));
                if (data.containsKey(key)) {
                    reportNum = data.get(key).toString();
                }
                key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
                if (data.containsKey(key)) {
                    title = data.get(key).toString();
                }
                key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.itemId));
                if (data.containsKey(key)) {
                    itemId = data.get(key).toString();
                }
                key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.type));
                if (data.containsKey(key)) {
                    type = data.get(key).toString();
                }

                // subTitleLeft holds the longitude and subTitleRight the latitude; a value that is
                // not numeric makes Double.parseDouble throw NumberFormatException.
                key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleLeft));
                if (data.containsKey(key)) {
                    x = Double.parseDouble(data.get(key).toString());
                }
                key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleRight));
                if (data.containsKey(key)) {
                    y = Double.parseDouble(data.get(key).toString());
                }
                // LatLng takes latitude first. Example: left "113.3" and right "23.1" give
                // LatLng(23.1, 113.3).
                LatLng ll = new LatLng(y, x);
                MarkerOptions markerOptions = new MarkerOptions().draggable(true).position(ll).zIndex(12).title("活动名称：" + title);
                // Type "1" gets the gray icon and the "not started" snippet; any other type gets
                // the red icon and "in progress".
                if (type.equals("1")) {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.gray_map_icon)));
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.red_map_icon)));
                }
                Marker mk = (Marker) aMap.addMarker(markerOptions);
                if (type.equals("1")) {
                    mk.setSnippet("活动状态：未开始");
                } else {
                    mk.setSnippet("活动状态：进行中");
                }

                //将活动数据存入marker
                Bundle b = new Bundle();
                // Values go in as strings, so 113.3 is stored as "113.3". The click listener reads
                // them back to fill the panel and set the navigation target.
                b.putString("autoLong", x + "");
                b.putString("autoLat", y + "");
                b.putString("itemId", itemId);
                b.putString("title", title);
                b.putString("sponsorMan", sponsorMan);
                b.putString("reportNum", reportNum);
                b.putString("description", description);
                b.putString("type", type);
                mk.setObject(b);
                markers.add(mk);
                // In detail mode only the last row fills the panel and sets autoLat/autoLong,
                // after earlier rows have hidden it. In list mode every row hides the panel, so it
                // ends hidden until a marker is clicked.
                if (isAreaDetail && (i == infoValueModel.data.size() - 1) && mk != null) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(title)) {
                        areaTitle.setText(title);
                    } else {
                        areaTitle.setText("");
                    }
                    if (!TextUtils.isEmpty(sponsorMan)) {
                        areaSponsor.setText(sponsorMan);
                    } else {
                        areaSponsor.setText("");
                    }
                    if (!TextUtils.isEmpty(reportNum)) {
                        areaReportNum.setText(reportNum);
                    } else {
                        areaReportNum.setText("");
                    }
                    if (!TextUtils.isEmpty(description)) {
                        areakilo.setText(description);
                    } else {
                        areakilo.setText("");
                    }
                    autoLat = y + "";
                    autoLong = x + "";
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 数组头尾截取
     *
     * @param txt
     * @return
     */
    public String[] subTxtArray(String txt) {
        String[] ss = null;
        // String.valueOf turns null into "null", so null, "" and the literal "null" all show the
        // toast and return a one-element array holding "".
        if (String.valueOf(txt).equals("") | String.valueOf(txt).equals("null")) {
            Toast.makeText(LocationAreaActivity.this, "数据传输错误!", Toast.LENGTH_SHORT).show();
            ss = "".split("],");
        } else if (txt.indexOf(",") != -1) {
            // With a comma, quotes are removed and the text between the first "(" and the last ")"
            // is split on commas.
            txt = txt.replaceAll("'", "");
            txt = txt.substring(txt.indexOf("(") + 1, txt.lastIndexOf(")"));
            ss = txt.split(",");
        } else {
            txt = txt.replaceAll("'", "");
            // Without a comma, the single remaining argument is split on "],", which yields one
            // element when that sequence is absent.
            ss = subTxt(txt).split("],");
        }
        return ss;
    }

    /**
     * 首尾截取
     *
     * @param txt
     * @return
     */
    public String subTxt(String txt) {
        // Empty input is returned unchanged after the toast. Otherwise, a missing "(" makes the
        // cut start at index 0, and a missing ")" makes substring throw
        // StringIndexOutOfBoundsException.
        if (txt.equals("")) {
            Toast.makeText(LocationAreaActivity.this, "数据传输错误!", Toast.LENGTH_SHORT).show();
        } else {
            txt = txt.substring(txt.indexOf("(") + 1, txt.lastIndexOf(")"));
        }
        return txt;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Stops updates and drops the client.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient = null;
        }
    }

    /**
     * 同步地图生命周期
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * 保存地图状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Map state goes into the same bundle that onCreate later passes to mapView.onCreate.
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * 同步地图生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度
        mOption.setGpsFirst(false);// 设置是否gps优先
        mOption.setHttpTimeOut(30000);// 设置网络请求超时时间
        // Interval in milliseconds between fixes; it only matters until the listener stops updates
        // after the first good fix.
        mOption.setInterval(3000);// 设置定位间隔
        mOption.setNeedAddress(true);// 设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);// 设置是否单次定位
        mOption.setOnceLocationLatest(false);// 设置是否等待wifi刷新
        // setLocationProtocol is called on the class itself, so its setting is not stored in
        // mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 设置网络请求的协议
        mOption.setSensorEnable(false);// 设置是否使用传感器
        mOption.setWifiScan(true); // 设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); // 设置是否使用缓存定位
        return mOption;
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        String conetnt = "";

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                if (location.getErrorCode() == 0) {
                    // Only the first fix with error code 0 is used; failed fixes show a toast each
                    // time and leave flag unset, so the next good fix is still used.
                    if (!flag) {
                        flag = true;
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        address = location.getAddress();
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12));
                        marker.setSnippet(address);
                        marker.setPosition(new LatLng(latitude, longitude));
                        MyApplication.LONGITUDE = longitude + "";
                        MyApplication.LATITUDE = latitude + "";
                        //调接口
                        getData(model != null ? model.viewData.ds_Main.url : null);
                        if (locationClient != null) {
                            locationClient.stopLocation();
                        }
                    }
                } else {
                    Toast.makeText(LocationAreaActivity.this, location.getErrorInfo() + location.getLocationDetail(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @SuppressLint("NewApi")
    AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The position marker carries no Bundle, so clicking it hides the panel and clears the
            // navigation target.
            Bundle b = (Bundle) marker.getObject();
            if (b != null) {
                if (bottomLayout.getVisibility() == View.GONE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                String title = b.getString("title");
                String sponsorMan = b.getString("sponsorMan");
                String reportNum = b.getString("reportNum");
                String description = b.getString("description");
                if (!TextUtils.isEmpty(title)) {
                    areaTitle.setText(title);
                } else {
                    areaTitle.setText("");
                }
                if (!TextUtils.isEmpty(sponsorMan)) {
                    areaSponsor.setText(sponsorMan);
                } else {
                    areaSponsor.setText("");
                }
                if (!TextUtils.isEmpty(reportNum)) {
                    areaReportNum.setText(reportNum);
                } else {
                    areaReportNum.setText("");
                }
                if (!TextUtils.isEmpty(description)) {
                    areakilo.setText(description);
                } else {
                    areakilo.setText("");
                }
                // Missing coordinates default to empty strings, which makes a later image click
                // show the "unclear destination" toast.
                autoLat = b.getString("autoLat", "");
                autoLong = b.getString("autoLong", "");
            } else {
                bottomLayout.setVisibility(View.GONE);
                autoLat = "";
                autoLong = "";
            }

            // Each click toggles the info window, so a second click on the same marker hides it.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
            // Returning false leaves the click unconsumed by this listener.
            return false;
        }
    };
    //监听InfoWindow被点击
    AMap.OnInfoWindowClickListener onInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // A click on the info window only closes it.
            marker.hideInfoWindow();
        }
    };

    @Override
    public void delSearch() {
        // Clearing the search reloads the unfiltered data from the model's main URL; without a
        // model nothing happens.
        if (model != null) {
            String requesUrl = model.viewData.ds_Main.url;
            getData(requesUrl);
        }
    }
}
