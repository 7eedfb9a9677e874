/*
 * Shows a configurable personal-center page. On every resume it asks GetConfigInfo for the
 * configuration tied to vdId, and configInfo receives the JSON, parses it into a ConfigModel and
 * sets the activity's head bar. When the main data source has no URL, component values that name
 * config keys are filled from the user info in BaseActivity. Otherwise the URL is resolved and
 * fetched, and fields of the returned row are written into each component. The list adapter is
 * then set and the optional user header is filled. Both paths change the model in place before
 * handing it to CustomXmlListView.
 */
package com.example.risenstapp.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CircleImageView;
import com.example.risenstapp.view.CustomXmlListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

/**
 * Implements GetConfigInfo.ConfigInfo so that the GetConfigInfo created in onResume can deliver
 * the configuration JSON to configInfo.
 */
public class MyCenterFragment extends Fragment implements GetConfigInfo.ConfigInfo{

    /**
     * Kept after inflation so the response callback in httpUrl can look up the header views later.
     */
    View view;
    CustomXmlListView xmlListView;
    /**
     * Selects which configuration is loaded. It is set by the constructor or restored from the
     * arguments in onCreate, and newInstance compares it against the cached instance.
     */
    String vdId;
    private LayoutInflater inflater;

    /**
     * The vdId is kept in the arguments too, so the system can recreate this fragment from saved
     * state through the empty constructor.
     */
    public MyCenterFragment(String vdId) {
        this.vdId = vdId;
        Bundle arguments = new Bundle();
        arguments.putString("vdId", vdId);
        setArguments(arguments);
    }

    /** Used by the system when it recreates the fragment: the vdId comes back from the arguments. */
    public MyCenterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments having been set, as the one-argument constructor does. They
        // survive recreation, so the field is refilled even when the empty constructor was used.
        vdId = getArguments().getString("vdId");
    }

    /**
     * Cached by newInstance; a later call with another vdId makes a new instance.
     */
    private static MyCenterFragment fragment;
    /**
     * Holds the resolved URL of the latest httpUrl call so the response callback can pass it to
     * AnalyseJsonUtil.
     */
    private String urlString="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater=inflater;
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.layout_mycenter, container, false);
        xmlListView=(CustomXmlListView)view.findViewById(R.id.xmlListView);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new GetConfigInfo is made on each resume, so the configuration is fetched and the list
        // rebuilt every time the page returns to the foreground.
        GetConfigInfo getConfigInfoTool=new GetConfigInfo(this, getActivity());
        getConfigInfoTool.getConfigInfoData(vdId);
    }

    /**
     * 单例
     * */
    public static MyCenterFragment newInstance(String vdId) {
        // The cached instance is reused only for the same vdId. For example, calling with "a"
        // twice returns one object, and a later call with "b" replaces the cache. vdId must be
        // non-null because equals is called on it.
        if (fragment == null || !vdId.equals(fragment.vdId)){
            fragment = new MyCenterFragment(vdId);
        }
        return fragment;
    }

    /**
     * 配置信息回调方法
     */
    @Override
    public void configInfo(String json) {
        // The user may have left the page while the configuration was loading.
        if (!isAdded()) {
            return;
        }

        ConfigModel flcModel=new Gson().fromJson(json, ConfigModel.class);
        // The head bar is set before branching, so both the local and the remote path show it.
        HomePageActivity.setHeadbar(flcModel, getActivity());
        // An empty main URL means the components already hold everything needed, so no request is
        // made.
        if(flcModel.viewData.ds_Main.url.equals("")){
            noHttpUrl(flcModel);
        }else{
            httpUrl(flcModel);
        }
    }

    /**
     * 没有视图接口
     */
    private void noHttpUrl(ConfigModel model){
        for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
            ConfigModel.ViewDesign.Body.FormView.Components components=model.viewDesign.body.formView.components.get(i);
            // Skips values that are blank once "&nbsp;" and whitespace are removed; others are
            // treated as config keys such as "app.employeeid".
            if(!components.value.equals("")&&!components.value.trim().replaceAll("&nbsp;","").equals("")){
                //key例如:app.employeeid
                String key= StringUtil.getConfigKey(components.value);
                // Requires the host activity to be a BaseActivity. The component's config key is
                // replaced by the matching user value.
                components.value=((BaseActivity)getActivity()).getUserInfo(key);
            }
        }
        // The adapter is set only after every component has been substituted, so the list renders
        // the final values.
        xmlListView.setAdapter(model);
    }

    /**
     * 有视图接口
     */
    private void httpUrl(final ConfigModel model){

        String url=model.viewData.ds_Main.url;
        // getHttpUrl turns the configured URL into the one actually requested. The result is
        // stored in urlString for the callback.
        url=((BaseActivity)getActivity()).getHttpUrl(url);
        urlString=url;
        // The last argument is the loading text. The dialog it shows is closed through the static
        // StringRequestUtil.dialog in onResponse.
        new StringRequestUtil(getActivity(), url, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                // The dialog is dismissed before the isAdded check, so it also closes when the
                // page was left during loading.
                if(StringRequestUtil.dialog!=null){
                    StringRequestUtil.dialog.dismiss();
                }
                // The user may have left the page while the data was loading.
                if (!isAdded()) {
                    return;
                }
                try {
                    Log.d("response",data);
                    InfoValueModel infoValueModel=(InfoValueModel) AnalyseJsonUtil.AnalyseJson(urlString,data,getActivity(),"InfoValueModel");

                    // If neither data nor records came back, only an error toast is shown and the
                    // list is left unchanged.
                    if(infoValueModel==null||(infoValueModel.data==null&&infoValueModel.records==null)){
                        ((BaseActivity)getActivity()).toast("数据读取错误");
                    }else{
                        //key例如:ds[0].contractno
                        Map<String,Object> map=null;
                        // The first row of data is preferred. The records map is used only when
                        // data is null or empty.
                        if(infoValueModel.data!=null&&infoValueModel.data.size()>0){
                            map=infoValueModel.data.get(0);
                        }else if(infoValueModel.records!=null){
                            map=infoValueModel.records;
                        }
                        for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
                            ConfigModel.ViewDesign.Body.FormView.Components components=model.viewDesign.body.formView.components.get(i);
                            //ds[0].contractcode&&&app.employeeid
                            String value= StringUtil.getString(components.value);
                            String key;
                            String ikey;
                            // Splits "key&&&secondKey" values. For example, with
                            // "[ds.name]&&&[ds.id]" the key is the text between the first '.' and
                            // "&&&", with brackets removed, giving "name". Without "&&&", the text
                            // after the first '.' loses its final character before brackets are
                            // stripped, so "[ds.name]" also gives "name". Empty or "null" values
                            // give an empty key.
                            int index=value.indexOf("&&&");
                            if(index!=-1){
                                //contractcode
                                key=value.substring(value.indexOf(".")+1,index).replace("[","").replace("]","");
                            }else{
                                //contractcode
                                key=(value.equals("")|value.equals("null"))?"":value.substring(value.indexOf(".")+1,value.length()-1).replace("[","").replace("]","");

                            }
                            if(map.containsKey(key)){

                                if(index!=-1){

                                    // The second key is the text after "&&&" with brackets and
                                    // "ds." removed; for example, "[ds.id]" gives "id". The value
                                    // becomes "v1&&&v2" only when both keys exist in the map.
                                    ikey=value.substring(index+3,value.length()).replace("[","").replace("]","").replace("ds.","");
                                    if(map.containsKey(ikey)){
                                        components.value=map.get(key)+"&&&"+map.get(ikey);
                                    }
                                }else{
                                    // String.valueOf turns a null map value into "null", which is
                                    // shown as an empty string instead.
                                    components.value=String.valueOf(map.get(key)).equals("null")?"":String.valueOf(map.get(key));
                                }
                            }

                            //app.employeeid
                            if(value.contains("app.")){
                                //key例如:app.employeeid
                                key=StringUtil.getConfigKey(value);
                                // Values naming an "app." key are overwritten with user info even
                                // if the map already supplied a value.
                                components.value=((BaseActivity)getActivity()).getUserInfo(key);
                            }
                            //ds[0].contractcode
                            key=String.valueOf(components.parameter).replace("ds.","").replace("[","").replace("]","");
                            if(map.containsKey(key)){
                                components.parameter=String.valueOf(map.get(key));
                            }
                            key=String.valueOf(components.items).replace("ds.","").replace("[","").replace("]","");
                            if(map.containsKey(key)){
                                components.items=String.valueOf(map.get(key));
                            }

                            key=String.valueOf(components.iconType).replace("ds.","").replace("[","").replace("]","");
                            if(map.containsKey(key)){
                                components.iconType=String.valueOf(map.get(key));
                            }
                            key=String.valueOf(components.iconUrl).replace("ds.","").replace("[","").replace("]","");
                            if(map.containsKey(key)){
                                components.iconUrl=String.valueOf(map.get(key));
                            }
                            key=String.valueOf(components.isShow).replace("ds.","").replace("[","").replace("]","");
                            if(map.containsKey(key)){
                                // Lower-cased so that, for example, "True" from the server becomes
                                // "true" for the list.
                                components.isShow=String.valueOf(map.get(key)).toLowerCase();
                            }
                            // Cleared on every pass, so the bottom toolbar is never shown when
                            // data comes from a URL.
                            model.viewDesign.bottom.toolsBar=null;
                        }
                        xmlListView.setAdapter(model);

                        final RelativeLayout layout_top=(RelativeLayout) view.findViewById(R.id.layout_top);

                        // The configuration decides whether the header is shown, while its
                        // contents are read from the response's UserInfo2.
                        if(model.viewDesign.body.UserInfo2!=null){
                            final CircleImageView circleImageView=(CircleImageView) view.findViewById(R.id.circleImageView1);
                            TextView tv_name=(TextView)view.findViewById(R.id.tv_name);
                            TextView tv_idCard=(TextView)view.findViewById(R.id.tv_idCard);

                            layout_top.setVisibility(View.VISIBLE);
                            // A background image takes precedence over a background color. If
                            // neither is given, the layout keeps its default background.
                            if(infoValueModel.UserInfo2.backgroundImg!=null && !infoValueModel.UserInfo2.backgroundImg.equals("")){
                                initBackground(infoValueModel.UserInfo2.backgroundImg,layout_top);
                            }else if(infoValueModel.UserInfo2.background!=null&& !infoValueModel.UserInfo2.background.equals("")){
                                // Color.parseColor throws on a malformed color string. That
                                // exception reaches the outer catch and shows the conversion-error
                                // toast.
                                layout_top.setBackgroundColor(Color.parseColor(infoValueModel.UserInfo2.background));
                            }
                            if(infoValueModel.UserInfo2.usericon!=null&&!infoValueModel.UserInfo2.usericon.equals("")){
                                String url=infoValueModel.UserInfo2.usericon;
                                ImageLoader.getInstance().displayImage(url,circleImageView,MyApplication.options);
                                circleImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The configured click action is used unless it is empty
                                        // or still contains a "ds." placeholder. In that case the
                                        // action sent by the server is used.
                                        if(model.viewDesign.body.UserInfo2.usericonOnclick!=null&&!model.viewDesign.body.UserInfo2.usericonOnclick.equals("")&&!model.viewDesign.body.UserInfo2.usericonOnclick.contains("ds.")){
                                            ((BaseActivity)getActivity()).actionUtil.getConfigInfo(model.viewDesign.body.UserInfo2.usericonOnclick,"");
                                        }else{
                                            ((BaseActivity)getActivity()).actionUtil.getConfigInfo(infoValueModel.UserInfo2.usericonOnclick,"");
                                        }
                                    }
                                });
                            }
                            // A missing user name shows the login/register prompt and hides the ID
                            // card line.
                            if(infoValueModel.UserInfo2.userName!=null&&!infoValueModel.UserInfo2.userName.equals("")){
                                tv_name.setText(infoValueModel.UserInfo2.userName);
                                if(infoValueModel.UserInfo2.userIDCard!=null&&!infoValueModel.UserInfo2.userIDCard.equals("")){
                                    tv_idCard.setVisibility(View.VISIBLE);
                                    tv_idCard.setText(infoValueModel.UserInfo2.userIDCard);
                                }
                            }else{
                                tv_name.setText("登录/注册");
                                tv_idCard.setVisibility(View.GONE);
                            }
                            if(infoValueModel.UserInfo2.userNameSize!=null&&!infoValueModel.UserInfo2.userNameSize.equals("")){
                                // A size that is not a number throws NumberFormatException, which
                                // is handled by the outer catch like any other binding error.
                                tv_name.setTextSize(Float.parseFloat(infoValueModel.UserInfo2.userNameSize));
                            }
                            if(infoValueModel.UserInfo2.userNameColor!=null&&!infoValueModel.UserInfo2.userNameColor.equals("")){
                                tv_name.setTextColor(Color.parseColor(infoValueModel.UserInfo2.userNameColor));
                            }
                            if(infoValueModel.UserInfo2.userIDCardSize!=null&&!infoValueModel.UserInfo2.userIDCardSize.equals("")){
                                tv_idCard.setTextSize(Float.parseFloat(infoValueModel.UserInfo2.userIDCardSize));
                            }
                            if(infoValueModel.UserInfo2.userIDCardColor!=null&&!infoValueModel.UserInfo2.userIDCardColor.equals("")){
                                tv_idCard.setTextColor(Color.parseColor(infoValueModel.UserInfo2.userIDCardColor));
                            }

                        }else{
                            //没有配置头部信息UserInfo的视图，就隐藏此布局
                            layout_top.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    // Any exception during parsing or binding ends the update and shows a
                    // conversion-error toast. Views changed before the failure keep their new
                    // state.
                    e.printStackTrace();
                    ((BaseActivity)getActivity()).toast("数据转换错误");
                }
            }
        }, "正在加载,请稍候...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is ignored here so onDestroy still completes.
            getActivity().unregisterReceiver(xmlListView.receiveBroadCast);

        }catch(IllegalArgumentException e){
            // 广播接收器未注册
        }
    }


    /**
     * 下载背景图
     * @param imageUrl
     * @param backgroundView
     */
    private void initBackground(String imageUrl, final View backgroundView) {
        // loadImage downloads the image without a target view. Only the completion callback acts;
        // a cancel or failure leaves the current background in place.
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The downloaded bitmap replaces any background color or drawable previously set
                // on the header layout.
                backgroundView.setBackground(new BitmapDrawable(bitmap));

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

        });
    }

}
