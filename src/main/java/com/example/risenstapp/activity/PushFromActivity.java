/*
 * Shows the detail view of a form opened from a push message. The form layout arrives as JSON in
 * the "model" extra and is parsed into a ConfigModel, and the record data is fetched from the
 * "dataUrl" extra. In the response handler, each component's bracketed "ds." references are
 * replaced in place with values from the first record, and any "toolsBar" entries are appended to
 * the footer. The filled model is then handed to the custom list view, and an optional workflow
 * chart list is shown. A "com.closethis" broadcast finishes the screen, and picked or captured
 * images are passed to the list view through PhotoPath.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FlowChartAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.MyScrollView;
import com.google.gson.Gson;
import com.lorvinia.util.CrameUtils;

import java.util.List;
import java.util.Map;

/**
 * 用于展示表单详细内容(手机)
 */
public class PushFromActivity extends BaseActivity {

    HeadBar headBar;
    /**
     * Static, so the value outlives this activity and is shared with other screens. It is only
     * overwritten when the starting intent carries "orgUuid", so otherwise the previous value
     * stays.
     */
    public static String orgUuid = "";
    ConfigModel model;
    ActionUtil actionUtil;
    CustomXmlListView xmlListView;
    MyScrollView myScrollView;
    ListView listView;
    WindowsManagerUtil windowsManagerUtil;
    CrameUtils crameUtils;
    PhotoPath photopath;
    /**
     * Callback that onActivityResult uses to pass a picked image path, or a camera-capture signal,
     * to whoever is assigned to photopath.
     */
    public interface PhotoPath {
        void getImagepath(String imagepath);

        void getPhotopath();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from);
        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil = ActionUtil.newInstance(this);
        xmlListView = (CustomXmlListView) findViewById(R.id.xmlListView);
        myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
        // Both the form list and the flow-chart list get the full window width and match the
        // parent's height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(windowsManagerUtil.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
        xmlListView.setLayoutParams(layoutParams);
        headBar = (HeadBar) findViewById(R.id.headBar);
        listView = (ListView) findViewById(R.id.listview);
        listView.setLayoutParams(layoutParams);
        String param = getIntent().getStringExtra("model");
        if (getIntent().hasExtra("orgUuid")){
            orgUuid = getIntent().getStringExtra("orgUuid");
        }
        model = new Gson().fromJson(param, ConfigModel.class);
        if (model != null) {
            setHeadBarConfig(model);
        }
        getFromData();

        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.closethis");
        registerReceiver(receiveBroadCast, filter);
        crameUtils = new CrameUtils();
        // The form list view itself receives the image results, so this assignment must happen
        // before any picker or camera result comes back.
        photopath = xmlListView;
    }

    /**
     * Validates the intent, then requests the record data; all binding happens asynchronously in
     * onResponse, after the loading dialog is shown.
     */
    private void getFromData() {
        if (model == null) {
            toast("数据加载失败,请稍候再试!");
            return;
        }
        if (!getIntent().hasExtra("dataUrl")) {
            toast("推送消息的接口Url拼接错误");
            return;
        }
        url = getIntent().getStringExtra("dataUrl");
        url = getHttpUrl(url);
        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is held in a static field of StringRequestUtil, so it is
                // closed here before parsing.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    Log.d("response",response);
                    InfoValueModel infoValueModel = (InfoValueModel) analyseJsonUtil.AnalyseJson(url,response, PushFromActivity.this, "InfoValueModel");
                    if (infoValueModel == null & infoValueModel.data == null & infoValueModel.records == null) {
                        toast("数据读取错误");
                    } else {
                        // Only the first row of data is used; records is the fallback when data is
                        // absent.
                        Map<String, Object> map = null;
                        if (infoValueModel.data != null) {
                            map = infoValueModel.data.get(0);
                        } else if (infoValueModel.records != null) {
                            map = infoValueModel.records;
                        }
                        for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
                            ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components.get(i);
                            String key = "";
                            // Works out the record key from a reference in components.value. For
                            // "[ds.title]" the text runs from after the first "." to just before
                            // the last character, giving "title". For "[ds.a]&&&[ds.b]" endindex
                            // is 6, so the text from 4 to 6 is "a]", which becomes "a" after the
                            // brackets are removed.
                            int endindex = String.valueOf(components.value).indexOf("&&&");
                            if (endindex != -1) {
                                key = components.value.substring(components.value.indexOf(".") + 1, endindex);
                                key = key.replace("[","").replace("]","");
                            } else if (((String.valueOf(components.value)).equals("")) | String.valueOf(components.value).equals("null")) {
                                key = "";
                            } else {
                                key = components.value.substring(components.value.indexOf(".") + 1, components.value.length() - 1);
                                key = key.replace("[","").replace("]","");
                            }
                            if (map.containsKey(key)) {
                                if (endindex != -1) {
                                    // The part after "&&&" is a second reference: "[ds.b]" becomes
                                    // "b". Both values are joined as "A&&&B", but only when both
                                    // keys exist in the record.
                                    String ikey = components.value.substring(endindex + 3, components.value.length());
                                    ikey = ikey.replace("[","").replace("]","").replace("ds.","");
                                    if (map.containsKey(ikey)) {
                                        components.value = map.get(key) + "&&&" + map.get(ikey);
                                    }
                                } else {
                                    // A missing or null record value is shown as an empty string
                                    // rather than the text "null".
                                    components.value = String.valueOf(map.get(key)).equals("null") ? "" : String.valueOf(map.get(key));
                                }
                            }

                            // The same "[ds.x]" to "x" reduction is applied to parameter, items,
                            // isShow and isSign. A null field becomes the text "null" and only
                            // matches a record key of that name.
                            String key1 = String.valueOf(components.parameter).replace("ds.","");
                            key1 = key1.replace("[","").replace("]","");
                            if (map.containsKey(key1)) {
                                components.parameter = String.valueOf(map.get(key1));
                            }

                            //"items": "[ds.egiceface]", // lable标签 内容
                            String items = String.valueOf(components.items).replace("ds.","");
                            items = items.replace("[","").replace("]","");
                            if (map.containsKey(items)) {
                                components.items = String.valueOf(map.get(items));
                            }

                            //"isShow": "[ds.display]", // 逻辑表达式
                            String isShow = String.valueOf(components.isShow).replace("ds.","");
                            isShow = isShow.replace("[","").replace("]","");
                            if (map.containsKey(isShow)) {
                                // Lower-cased so that "True" or "TRUE" from the server becomes
                                // "true".
                                components.isShow = String.valueOf(map.get(isShow)).toLowerCase();
                            }
                            //"isSign": "[ds.NeedSign]", //底部是否需要签名
                            String footIsShow = String.valueOf(components.isSign).replace("ds.","");
                            footIsShow = footIsShow.replace("[","").replace("]","");
                            if (map.containsKey(footIsShow)) {
                                String isshow =  map.get(footIsShow).toString();
                                // When the record says signing is not needed, the footer tool bar
                                // is dropped, which also skips the toolsBar merge below.
                                if (isshow.toLowerCase().equals("false")){
                                    model.viewDesign.bottom.toolsBar = null;
                                }
                            }
                        }
                        //处理底部信息
                        if (map.containsKey("toolsBar") && model.viewDesign.bottom.toolsBar != null) {
                            List<Map<String, String>> listBar = (List<Map<String, String>>) map.get("toolsBar");
                            for (int i=0;i<listBar.size();i++){
                                // ToolsBar is a non-static inner class, so a chain of outer
                                // instances has to be created just to build one.
                                ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar = new ConfigModel().new ViewDesign().new Bottom().new ToolsBar();
                                Map<String,String> mapBar = listBar.get(i);
                                toolsBar.caption = mapBar.get("caption");
                                toolsBar.iconType = mapBar.get("iconType");
                                toolsBar.iconUrl = mapBar.get("iconUrl");
                                toolsBar.onClick = mapBar.get("onClick");
                                toolsBar.requireField = mapBar.get("requireField");
                                model.viewDesign.bottom.toolsBar.add(toolsBar);
                            }
                        }
                        // Runs only after every component has been rewritten, so the adapter sees
                        // the bound values.
                        xmlListView.setAdapter(model);
                        flowChart(infoValueModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("数据转换错误");
                }
            }
        }, "正在加载,请稍候...");
    }

    /**
     * Picks the same first-row map as the response handler and shows the chart list only when it
     * has a "workflowchart" key.
     */
    private void flowChart(InfoValueModel infoValueModel) {
        Map<String, Object> map = null;
        if (infoValueModel.data != null) {
            map = infoValueModel.data.get(0);
        } else if (infoValueModel.records != null) {
            map = infoValueModel.records;
        }
        if(!map.containsKey("workflowchart")){
            listView.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.VISIBLE);
            FlowChartAdapter flowChartAdapter = new FlowChartAdapter(this);
            flowChartAdapter.setInfoValueModel(infoValueModel);
            listView.setAdapter(flowChartAdapter);
            /**
             * 判断流程图是否在第二屏显示
             */
            if (myScrollView.currentPage > 0) {
                myScrollView.prePage();
            }
        }
    }

    private void setHeadBarConfig(ConfigModel model) {
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.closethis")) {
                PushFromActivity.this.finish();
            }
        }
    }

    ReceiveBroadCast receiveBroadCast;
    private String url;

    @Override
    protected void onDestroy() {
        // Clears selections kept in static maps on SelectMuchActivity so they don't carry into the
        // next form.
        if (SelectMuchActivity.orgMapAct != null) {
            SelectMuchActivity.orgMapAct.clear();
        }
        if (SelectMuchActivity.allmaps != null) {
            SelectMuchActivity.allmaps.clear();
        }
        unregisterReceiver(receiveBroadCast);
        // The list view's upload receiver is unregistered here as well, so this activity is
        // responsible for its lifetime.
        unregisterReceiver(xmlListView.uploadFileBroadCast);
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 666 moves the scroll view back one page, whatever the result
        // code.
        if(requestCode == 666){
            myScrollView.prePage();
        }
        /**
         * 选择本地相册（跳转）
         */
        if (requestCode == 4 && resultCode == -1 && data != null) {
            Uri originalUri = data.getData();
            String imagepath = crameUtils.getPath(this, originalUri);
            photopath.getImagepath(imagepath);
        } else if (requestCode == 2 && resultCode == -1) {
            // For a camera result no path is sent; the receiver is only told that a photo was
            // taken.
            photopath.getPhotopath();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A new ActionUtil is created on every click rather than reusing the one built in
        // onCreate.
        actionUtil = ActionUtil.newInstance(this);
        if (v.getId() == R.id.tvBack) {
            // Back opens HomePageActivity instead of finishing, so this screen stays on the back
            // stack.
            startActivity(new Intent(this, HomePageActivity.class));
        } else if (v.getId() == R.id.ivRight) {
            // The right header button runs the action configured in the model's top bar, along
            // with its menus and template id.
            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        }
    }
}
