/*
 * Builds a form screen from a ConfigModel JSON passed in the "model" extra and can also show a map
 * with a single location fix. getFromData fills the form in one of two ways. If ds_Main.url is
 * empty, it copies values from intent extras. Otherwise it fetches a response, replaces "ds.[key]"
 * placeholders in each component with values from the response map, rebuilds the bottom tools bar
 * and shows an optional workflow chart. Static fields let the static Handler and the static
 * DownLoadReceiveBroadCast reach the progress views. onCreate, onActivityResult and the refresh
 * broadcast can each trigger getFromData again.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FlowChartAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.DownLoadFile;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.MapContainer;
import com.example.risenstapp.view.MyScrollView;
import com.google.gson.Gson;
import com.lorvinia.util.CrameUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FromActivity extends BaseActivity {
    /**
     * Only overwritten when the intent has an "orgUuid" extra, so without it the value left by an
     * earlier instance stays.
     */
    public static String orgUuid = "";
    /**
     * Unlike orgUuid, this is reset to "" on each onCreate when the extra is absent.
     */
    public static String inputSelectPeopleID = "";
    CustomXmlListView xmlListView;
    /**
     * onCreate links it to scrollView only when both statics are already non-null.
     */
    public static MapContainer mapContainer;
    public static ScrollView scrollView;
    MyScrollView myScrollView;
    HeadBarOnClick headBarOnClick;
    /**
     * Static so the static handler can hide it; it points at the view of the most recently created
     * instance.
     */
    public static LinearLayout llPro;
    /**
     * Static so DownLoadReceiveBroadCast, a static nested class, can read the window width when it
     * scales the progress bar.
     */
    static WindowsManagerUtil windowsManagerUtil;
    private static TextView tvProgress;
    public static DownLoadFile downLoadFile;
    /**
     * Any message hides llPro, whatever its what value, so only its arrival matters; hideProgress
     * posts here from a Timer thread so the view change runs on the handler's thread.
     */
    static Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            llPro.setVisibility(View.GONE);
        }
    };
    /**
     * Runs one task 2000 ms later on the Timer's own thread, then cancels the Timer so that thread
     * ends after the single run.
     */
    private static void hideProgress() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                timer.cancel();
            }
        }, 2 * 1000);
    }
    HeadBar headBar;
    ListView listView;  //流程扭转视图
    CrameUtils crameUtils;
    PhotoPath photopath;
    ReceiveBroadCast receiveBroadCast;
    /**
     * Shares its name with the inner class ReceiveBroadCast but holds a DownLoadReceiveBroadCast.
     */
    public static DownLoadReceiveBroadCast ReceiveBroadCast;
    public static TextureMapView mapView;
    public static ImageView imageIcon;
    public static TextView addressTv;
    private MyLocationStyle myLocationStyle ;
    private AMapLocationClient locationClient;
    //声明locationListener
    AMapLocationListener locationListener=new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation!=null){
                if (aMapLocation.getErrorCode()==0){
                    latitude = aMapLocation.getLatitude();//获取纬度
                    longitude = aMapLocation.getLongitude();//获取经度
                    String address=aMapLocation.getAddress();
                    if (addressTv!=null)
                        addressTv.setText(address);
                    if (!flag&&aMap!=null){
                        flag=true;
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude),16));
                        marker.setSnippet(address);
                        marker.setPosition(new LatLng(latitude,longitude));
                        //只用一次定位，定位到当前为止。
                        locationClient.stopLocation();
                    }
                }else { //显示错误码
                    Toast.makeText(FromActivity.this,aMapLocation.getErrorCode()+"",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    ActionUtil actionUtil;
    /**
     * Starts false and is set true by the first usable fix; it keeps the camera and marker from
     * being moved again.
     */
    private boolean flag;//定位过一次即停止定位
    private AMap aMap;
    private Marker marker;
    private MarkerOptions markerOptions;
    private String onclickItemId;
    /**
     * Both stay 0 until the first fix, so tapping imageIcon before then centres the map on 0,0.
     */
    double latitude;
    double longitude;
    /**
     * model is changed in place by placeholder substitution; modelTemp comes from the same JSON
     * and keeps the original tools bar that the rebuild copies from.
     */
    ConfigModel model ,modelTemp;
    private String url;
    /**
     * Views are looked up before getFromData because that method sets the adapter on xmlListView.
     * The model is parsed here for the head bar and parsed again inside getFromData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from);
        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil=ActionUtil.newInstance(this);
        xmlListView= (CustomXmlListView) findViewById(R.id.xmlListView);
        myScrollView= (MyScrollView) findViewById(R.id.myScrollView);
        llPro = (LinearLayout) findViewById(R.id.llPro);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        // Width is the full window width; the same params object is given to both xmlListView and
        // listView.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(windowsManagerUtil.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
        xmlListView.setLayoutParams(layoutParams);
        headBar= (HeadBar) findViewById(R.id.headBar);
        listView = (ListView)findViewById(R.id.listview);
        listView.setLayoutParams(layoutParams);
        if (getIntent().hasExtra("orgUuid"))//获取组织机构
            orgUuid=getIntent().getStringExtra("orgUuid");
        if (getIntent().hasExtra("inputSelectPeopleID")){
            inputSelectPeopleID=getIntent().getStringExtra("inputSelectPeopleID");
        }else{
            inputSelectPeopleID="";
        }
        if (getIntent().hasExtra("onclickItemId"))
            onclickItemId=getIntent().getStringExtra("onclickItemId");
        else
            onclickItemId="";
        String param  = getIntent().getStringExtra("model");
        model=new Gson().fromJson(param,ConfigModel.class);
        setHeadBarConfig(model);
        //获取传来fromModel
        getFromData();
        //广播，用于关闭界面
        receiveBroadCast=new ReceiveBroadCast();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.closethis");
        registerAppReceiver(receiveBroadCast,filter);
        IntentFilter filter1=new IntentFilter();
        filter1.addAction("refresh");
        registerAppReceiver(receiveBroadCast,filter1);
        crameUtils=new CrameUtils();
        // xmlListView acts as both PhotoPath and HeadBarOnClick, so photo results and the
        // right-button "actionServer" click are handed to it.
        this.photopath=xmlListView;
        this.headBarOnClick=xmlListView;
        if (mapContainer != null && scrollView != null) {
            mapContainer.setScrollView(scrollView);
        }
        // The map is set up only if the static mapView is already non-null here. setUpMap must run
        // before initLocation, because the listener moves the marker that setUpMap creates.
        if (mapView!=null){
            //初始化
            mapView.onCreate(savedInstanceState);
            //初始化AMap对象
            if (aMap == null) {
                aMap = mapView.getMap();
                if (aMap!=null){
                    setUpMap();
                    //启动定位程序。
                    initLocation();
                }
            }
        }
    }
    /**
     * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so it only gets
     * broadcasts sent from this app; older versions use the plain call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }
    /**
     * Reparses both models from the intent each time, so substitutions from an earlier call are
     * discarded before new data is applied. Runs from onCreate, on resultCode 250 and on the
     * "refresh" broadcast.
     */
    private void getFromData(){
        String param  = getIntent().getStringExtra("model");
        model=new Gson().fromJson(param,ConfigModel.class);
        modelTemp =new Gson().fromJson(param,ConfigModel.class);
        if (model==null)
            toast("数据加载失败,请稍候再试!");
        else if (model.viewData.ds_Main.url.equals("")){//执行传过来的数据 FromModel
            //xml模板参数赋值
            for (int i =0 ;i<model.viewDesign.body.formView.components.size();i++){
                // This branch has no URL and takes defaults from intent extras. "ds.[name]"
                // becomes key "name" (text after the first '.', brackets removed), and
                // "ds.[a]&&&ds.[b]" becomes key "a".
                ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components.get(i);
                if (!components.value.equals("")){//有默认值
                    String key;
                    int index = components.value.indexOf("&&&");
                    if (index!=-1)
                         key = components.value.substring(components.value.indexOf(".") + 1, index).replace("[", "").replace("]", "");
                    else
                         key = components.value.substring(components.value.indexOf(".") + 1, components.value.length()).replace("[", "").replace("]", "");
                    // A component is changed only when the intent has that extra; otherwise its
                    // template text stays.
                    if (getIntent().hasExtra(key)){
                        if (index!=-1){//需要同时获取两种不同的数据，
                            String getKey=components.value.substring(index+1,components.value.length()).replace("[", "").replace("]", "").replace("ds.","");
                            String getValue = getIntent().getStringExtra(key);
                            // In the "&&&" case only the extra for the first key is stored,
                            // replacing the whole combined value.
                            model.viewDesign.body.formView.components.get(i).value= getValue;
                        }else {
                            model.viewDesign.body.formView.components.get(i).value= getIntent().getStringExtra(key);
                        }
                    }
                }
            }
            //xml模板参数赋值
            xmlListView.setAdapter(model);
        }else {
            //有url路径获取传过来的数据
            url=model.viewData.ds_Main.url;
            url=getHttpUrl(url);
            // The request shows the loading text passed as its last argument; the response
            // callback dismisses the shared static dialog first.
            new StringRequestUtil(this,url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (StringRequestUtil.dialog!=null)
                        StringRequestUtil.dialog.dismiss();
                    try {
                        Log.d("FromActivity", response);
                        //初始化数据集合
                        InfoValueModel infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url,response,FromActivity.this,"InfoValueModel");
                        if (null!=infoValueModel){
                            // True only when both data and records are null; then a toast is shown
                            // and nothing is rendered.
                            boolean b=infoValueModel.data==null&infoValueModel.records==null;
                            if (b)
                                toast("数据读取错误");
                            else {
                                // The first element of data wins; records is used only when data
                                // is null. The same choice is repeated in flowChart.
                                Map<String, Object> map =null ;
                                if (infoValueModel.data!=null)
                                    map= infoValueModel.data.get(0);
                                else if (infoValueModel.records!=null)
                                    map= infoValueModel.records;
                                for (int i =0 ;i<model.viewDesign.body.formView.components.size();i++){
                                    ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components.get(i);
                                    String otherKey;
                                    if (components.value != null){
                                        String key;
                                        // Here the key drops the last character. "ds.[title]"
                                        // gives substring "[title", which becomes "title". An
                                        // empty or "null" value gives key "", which a response map
                                        // would only match with an empty-string entry.
                                        int index = components.value.indexOf("&&&");
                                        if (index!=-1)
                                            key = components.value.substring(components.value.indexOf(".") + 1, index).replace("[", "").replace("]", "");
                                        else
                                            key = String.valueOf(components.value).equals("") | String.valueOf(components.value).equals("null")?
                                                    "" : components.value.substring(components.value.indexOf(".") + 1, components.value.length() - 1).replace("[", "").replace("]", "");
                                        // A single key is copied with a null map value turned into
                                        // "". For "ds.[a]&&&ds.[b]", getKey starts after the three
                                        // "&" and becomes "b". The value becomes "valA&&&valB"
                                        // only when both keys exist; otherwise it is left as is.
                                        if (map.containsKey(key)){
                                            if (index!=-1){//需要同时获取两种不同的数据，
                                                String getKey=components.value.substring(index+3,components.value.length()).replace("[", "").replace("]", "").replace("ds.","");
                                                if (map.containsKey(getKey)){
                                                    String getValue = String.valueOf(map.get(key))+"&&&"+String.valueOf(map.get(getKey));
                                                    components.value = getValue;
                                                }
                                            }else
                                                components.value=String.valueOf(map.get(key)).equals("null")? "":String.valueOf(map.get(key));
                                        }
                                    }
                                    // The label title uses the same placeholder rule as the value,
                                    // and null map values become "".
                                    if (components.lableTitle != null){
                                        if (components.lableTitle.equals(""))
                                            otherKey = "";
                                        else
                                            otherKey = components.lableTitle.substring(components.lableTitle.indexOf(".") + 1, components.lableTitle.length()-1).replace("[", "").replace("]", "");
                                        if (map.containsKey(otherKey))
                                            components.lableTitle=String.valueOf(map.get(otherKey)).equals("null")? "":String.valueOf(map.get(otherKey));
                                    }
                                    // Unlike the value and title, a null map value is stored here
                                    // as the text "null".
                                    if (components.pictureURL != null){
                                        otherKey = components.pictureURL.equals("") ? "" : components.pictureURL.substring(components.pictureURL.indexOf(".") + 1, components.pictureURL.length()-1).replace("[", "").replace("]", "");
                                        if (map.containsKey(otherKey))
                                            components.pictureURL=String.valueOf(map.get(otherKey));
                                    }
                                    // A "ds." placeholder is looked up by its own key; any other
                                    // non-null action is replaced by the map's "defaultAction"
                                    // entry when that exists.
                                    if (components.defaultAction != null){
                                        if (components.defaultAction.contains("ds.")){
                                            otherKey = components.defaultAction.substring(components.defaultAction.indexOf(".") + 1, components.defaultAction.length()-1).replace("[", "").replace("]", "");
                                            if (map.containsKey(otherKey))
                                                components.defaultAction=String.valueOf(map.get(otherKey));
                                        }else {
                                            if (map.containsKey("defaultAction"))
                                                components.defaultAction=String.valueOf(map.get("defaultAction"));
                                        }
                                    }
                                    // String.valueOf turns a null parameter into the lookup key
                                    // "null"; items, isShow and isSign follow the same rule.
                                    otherKey = String.valueOf(components.parameter).replace("ds.","").replace("[","").replace("]","");
                                    if (map.containsKey(otherKey))
                                        components.parameter = String.valueOf(map.get(otherKey));
                                    otherKey = String.valueOf(components.items).replace("ds.","").replace("[","").replace("]","");
                                    if (map.containsKey(otherKey))
                                        components.items = String.valueOf(map.get(otherKey));
                                    if (!TextUtils.isEmpty(components.onClick)){
                                        // Only the "[ds." prefix and "]" are stripped here, so
                                        // "[ds.click]" becomes "click".
                                        otherKey = String.valueOf(components.onClick).replace("[ds.", "").replace("]", "");
                                        if (map.containsKey(otherKey))
                                            components.onClick = String.valueOf(map.get(otherKey));
                                    }
                                    // Lowercased so "True" and "TRUE" both become "true".
                                    otherKey=String.valueOf(components.isShow).replace("ds.","").replace("[","").replace("]","");
                                    if (map.containsKey(otherKey))
                                        components.isShow=String.valueOf(map.get(otherKey)).toLowerCase();
                                    otherKey = String.valueOf(components.isSign).replace("ds.", "").replace("[", "").replace("]", "");
                                    // A mapped "false" (any case) removes the bottom tools bar.
                                    // With toolsBar null, the later tools bar rebuild is skipped.
                                    if (map.containsKey(otherKey)){
                                        String flag = map.get(otherKey).toString();
                                        if (flag.toLowerCase().equals("false"))
                                            model.viewDesign.bottom.toolsBar=null;
                                    }
                                    if (components.iconUrl!=null){
                                        otherKey = String.valueOf(components.iconUrl).replace("ds.", "").replace("[", "").replace("]", "");
                                        if (map.containsKey(otherKey))
                                            components.iconUrl = String.valueOf(map.get(otherKey));
                                    }
                                }
                                // The carousel icon and title use the same placeholder rule as the
                                // label title, and null map values become "".
                                if (model.viewDesign.body.CarouselList!=null){
                                    String otherKey;
                                    ConfigModel.ViewDesign.Body.CarouselList carouselList = model.viewDesign.body.CarouselList;
                                    if (model.viewDesign.body.CarouselList.iconUrl==null ||model.viewDesign.body.CarouselList.iconUrl.equals(""))
                                        otherKey = "";
                                    else
                                        otherKey = carouselList.iconUrl.substring(carouselList.iconUrl.indexOf(".") + 1, carouselList.iconUrl.length()-1).replace("[", "").replace("]", "");
                                    if (map.containsKey(otherKey))
                                        carouselList.iconUrl=String.valueOf(map.get(otherKey)).equals("null")? "":String.valueOf(map.get(otherKey));
                                    if (model.viewDesign.body.CarouselList.title==null ||model.viewDesign.body.CarouselList.title.equals(""))
                                        otherKey = "";
                                    else
                                        otherKey = carouselList.title.substring(carouselList.title.indexOf(".") + 1, carouselList.title.length()-1).replace("[", "").replace("]", "");
                                    if (map.containsKey(otherKey))
                                        carouselList.title=String.valueOf(map.get(otherKey)).equals("null")? "":String.valueOf(map.get(otherKey));
                                }
                                // Rebuilds the bar as fresh copies of modelTemp's template buttons
                                // followed by the buttons from the response's "toolsBar" list.
                                // Copying keeps later edits to model from reaching modelTemp.
                                // Response buttons get no backgroundColor.
                                if (map.containsKey("toolsBar") && model.viewDesign.bottom.toolsBar != null){
                                    model.viewDesign.bottom.toolsBar.clear();
                                    List<ConfigModel.ViewDesign.Bottom.ToolsBar> modelToolsBar = modelTemp.viewDesign.bottom.toolsBar;
                                    for (ConfigModel.ViewDesign.Bottom.ToolsBar toolsBarItem:modelToolsBar){
                                        // ToolsBar is an inner class of inner classes, so each
                                        // enclosing instance is created in turn to build one.
                                        ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar = new ConfigModel().new ViewDesign().new Bottom().new ToolsBar();
                                        toolsBar.caption = toolsBarItem.caption;
                                        toolsBar.iconType = toolsBarItem.iconType;
                                        toolsBar.iconUrl = toolsBarItem.iconUrl;
                                        toolsBar.onClick = toolsBarItem.onClick;
                                        toolsBar.requireField = toolsBarItem.requireField;
                                        toolsBar.backgroundColor = toolsBarItem.backgroundColor;
                                        model.viewDesign.bottom.toolsBar.add(toolsBar);
                                    }
                                    // A "toolsBar" value that is not a list of maps throws here,
                                    // and the catch below turns that into the conversion-error
                                    // toast.
                                    List<Map<String ,String>> listBar = (List<Map<String,String>> )map.get("toolsBar");
                                    for (int j=0;j<listBar.size();j++){
                                        Map<String ,String> mapBar = listBar.get(j);
                                        ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar = new ConfigModel().new ViewDesign().new Bottom().new ToolsBar();
                                        toolsBar.caption = mapBar.get("caption");
                                        toolsBar.iconType = mapBar.get("iconType");
                                        toolsBar.iconUrl = mapBar.get("iconUrl");
                                        toolsBar.onClick = mapBar.get("onClick");
                                        toolsBar.requireField = mapBar.get("requireField");
                                        model.viewDesign.bottom.toolsBar.add(toolsBar);
                                    }
                                }


                                // The adapter is set only after every substitution, so the list
                                // shows the filled model.
                                xmlListView.setAdapter(model);

                                flowChart(infoValueModel);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        toast("数据转换错误");
                    }
                }
            },"正在加载,请稍候...");
        }
    }
    /**
     * Shows the workflow list only when the chosen map has a "workflowchart" key. The adapter gets
     * the whole InfoValueModel, and a scroll view past page 0 is moved back one page.
     */
    private void flowChart(InfoValueModel infoValueModel){
        Map<String, Object> map =null ;
        if (infoValueModel.data!=null)
            map= infoValueModel.data.get(0);
        else if (infoValueModel.records!=null)
            map= infoValueModel.records;
        if (!map.containsKey("workflowchart"))
            listView.setVisibility(View.GONE);
        else{
            listView.setVisibility(View.VISIBLE);
            FlowChartAdapter flowChartAdapter = new FlowChartAdapter(FromActivity.this);
            flowChartAdapter.setInfoValueModel(infoValueModel);
            listView.setAdapter(flowChartAdapter);
            if (myScrollView.currentPage>0)
                myScrollView.prePage();
        }
    }
    /**
     * Head bar clicks are sent to this activity's onClick, which reads the same model's top
     * buttons.
     */
    private void setHeadBarConfig(ConfigModel model){
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);  //导航点击事件
    }
    /**
     * Moves the paged scroll view back one page every time the activity restarts, before the
     * superclass runs.
     */
    @Override
    protected void onRestart() {
        myScrollView.prePage();
        super.onRestart();
    }
    /**
     * Clears the static selection maps held by SelectMuchActivity. The four unregister calls share
     * one try, so an IllegalArgumentException from one ends the block for the rest. The static
     * speech dialog is then nulled so the next instance does not reuse it.
     */
    @Override
    protected void onDestroy() {
        if (SelectMuchActivity.orgMapAct!=null)
            SelectMuchActivity.orgMapAct.clear();
        if (SelectMuchActivity.allmaps!=null){
            SelectMuchActivity.allmaps.clear();
        }
        try {
            unregisterReceiver(xmlListView.uploadFileBroadCast);
            unregisterReceiver(xmlListView.receiveBroadCast);
            unregisterReceiver(xmlListView.pdfReceiveBroadCast);
            unregisterReceiver(receiveBroadCast);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        if (CustomXmlListView.mIatDialog!=null){
            CustomXmlListView.mIatDialog.cancel();
            CustomXmlListView.mIatDialog.destroy();
            CustomXmlListView.mIatDialog=null;
        }
        //地图销毁
        if (mapView!=null)
            mapView.onDestroy();
        // Stopped and destroyed here in case no fix arrived and the listener never stopped it.
        if (locationClient!=null){
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient=null;
        }
        super.onDestroy();
    }

    /**
     * These checks are independent. Request 666 pages back, and resultCode 250 reloads the form
     * for any request. Request 4 with RESULT_OK (-1) and data turns the picked gallery Uri into a
     * path for xmlListView. Request 2 with RESULT_OK reports a camera photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super .onActivityResult(requestCode, resultCode, data);
        if(requestCode == 666){
            myScrollView.prePage();
        }
        if (resultCode==250){
            //更新表单数据
            getFromData();
        }
        if (requestCode==4&&resultCode==-1&&data!=null){//选择相册
            Uri originalUri = data.getData();
            String Url= crameUtils.getPath(this,originalUri);
            photopath.getImagepath(Url);
        }
        else if (requestCode==2&&resultCode==-1){//拍照
            photopath.getPhotopath();
        }
    }
    /**
     * For the right button, an action containing "openRSView" loads config for onclickItemId, one
     * containing "actionServer" goes to xmlListView, and any other is run through ActionUtil. A
     * new ActionUtil is made on every click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        actionUtil=ActionUtil.newInstance(this);
        if(v.getId()==R.id.tvBack){
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,model.viewDesign.top.leftButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
        }
        if (v.getId()==R.id.ivRight){
            if(model.viewDesign.top.rightButton.onClick.contains("openRSView")){
                actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick,onclickItemId);
            }else if(model.viewDesign.top.rightButton.onClick.contains("actionServer")){
                  headBarOnClick.setOnClick(model.viewDesign.top.rightButton);
            }else{
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,model.viewDesign.top.rightButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
            }
        }
    }
   /************************************定位相关**********************************************************/
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // The interval asks for updates every 3000 ms, but the listener stops the client after the
        // first usable fix. setLocationProtocol is a static call, so it sets the protocol for the
        // class rather than only this option object.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //可选，设置是否gps优先
        mOption.setGpsFirst(false);
        //可选，设置网络请求超时时间
        mOption.setHttpTimeOut(30000);
        //可选，设置定位间隔
        mOption.setInterval(3000);
        //可选，设置是否返回逆地理地址信息
        mOption.setNeedAddress(true);
        //可选，设置是否单次定位
        mOption.setOnceLocation(false);
        //可选，设置是否等待wifi刷新
        mOption.setOnceLocationLatest(false);
        //设置定位请求协议为http
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //可选，设置是否使用传感器
        mOption.setSensorEnable(false);
        //可选，设置是否开启wifi扫描
        mOption.setWifiScan(true);
        //可选，设置是否使用缓存定位
        mOption.setLocationCacheEnable(true);
        return mOption;
    }
    /**
     * Must run after setUpMap, because the listener moves the marker created there.
     */
    private void initLocation() {
        //初始化client
        locationClient=new AMapLocationClient(this);
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        //开启定位
        locationClient.startLocation();
    }
    /**
     * The marker uses hue 210 and can be dragged. It stays at its default position until the first
     * fix moves it. If imageIcon exists, tapping it recentres the map on the stored latitude and
     * longitude at zoom 16.
     */
    private void setUpMap() {
        //向地图中添加marker，也就是显示地址的那个气泡
        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(210.0F)).title("地址:").draggable(true);
        marker = aMap.addMarker(markerOptions);
        /**
         * 设置地图默认的样式
         */
        aMap.getUiSettings().setZoomControlsEnabled(false);  //设置地图默认的缩放按钮是否显示,false：不显示，true:显示
        //设置地图一些监听事件
        aMap.setOnMarkerClickListener(onMarkerClickListener);  //对marker标注点点击响应事件
        aMap.setOnInfoWindowClickListener(onInfoWindowClickListener); //监听点击infowindow窗口事件回调
        if(imageIcon!=null)
            //点击图标，地图控制移动到当前的经纬度
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude),16));
                }
            });
    }
    /**
     * 对marker标注点点击响应事件
     */
    AMap.OnMarkerClickListener onMarkerClickListener=new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Toggles the info window on each tap. Returning false leaves the event unconsumed by
            // this listener.
            if (marker.isInfoWindowShown()){
                marker.hideInfoWindow();
            }else
                marker.showInfoWindow();
            return false;
        }
    };
    /**
     * 监听点击infowindow窗口事件回调
     */
    AMap.OnInfoWindowClickListener onInfoWindowClickListener=new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Tapping the info window closes it.
            marker.hideInfoWindow();
        }
    };
    /**
     * 调用地图的生命周期管理接口
     */
    @Override
    protected void onPause() {
        // pause, resume and save-state are forwarded to mapView only when the static mapView
        // exists, matching the onCreate and onDestroy calls.
        super.onPause();
        if (mapView!=null)
            mapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView!=null)
            mapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView!=null)
            mapView.onResume();
    }
    /**
     * "com.closethis" finishes this activity and "refresh" reloads the form data; other actions
     * are ignored.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action.equals("com.closethis")){
                FromActivity.this.finish();
            }else if (action.equals("refresh")){
                getFromData();
            }
        }
    }
    //拍摄或者选择完照片后，执行一系列的操作
    public interface PhotoPath{
        /**
         * getImagepath receives a gallery file path from onActivityResult; getPhotopath takes no
         * argument and is called after the camera returns.
         */
        void getImagepath(String path);
        void getPhotopath();
    }
    //头部title点击监听
    public interface HeadBarOnClick{
        /**
         * Called only for a right button whose onClick contains "actionServer".
         */
        void setOnClick(ConfigModel.ViewDesign.Top.RightButton rightButton);
    }
    /**
     * Static so it can exist apart from an activity instance; it reaches the progress bar, window
     * width and downloader through the activity's static fields.
     */
    public static class DownLoadReceiveBroadCast extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action.equals("com.download")){
                // "data" is read as a completed fraction and defaults to 0 when missing.
                double message=intent.getDoubleExtra("data",0);
                Log.d("donwload",message+"%"+intent.getStringExtra("fileUrl"));
                // The bar width is that fraction of the window width, cut to an int, e.g. 0.25 ×
                // 1080 = 270 px.
                int widght= (int) (message*windowsManagerUtil.getWindowsWidth());
                tvProgress.setLayoutParams(new LinearLayout.LayoutParams(widght, LinearLayout.LayoutParams.MATCH_PARENT));
                // At 1 or more, the receiver is unregistered, the bar is hidden after 2 seconds
                // and the downloaded file is opened.
                if (message>=1){
                    context.unregisterReceiver(this);
                    hideProgress();
                    downLoadFile.openDonwload(intent.getStringExtra("fileUrl"));
                }
            }
        }
    }
}
