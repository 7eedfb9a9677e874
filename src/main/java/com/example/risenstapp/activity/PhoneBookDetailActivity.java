/*
 * Shows a detail form for one record. It parses the screen configuration passed in the intent and
 * requests the record from the configured data source URL, with the clicked item's id substituted.
 * It then copies the record's fields into that configuration and hands it to the custom list view.
 * The response handler drives the flow: it picks one record map, fills the name label, builds the
 * bottom tab buttons, resolves each form component's placeholders against that map, and merges any
 * tool-bar entries the record supplies. The configuration object is changed in place, so the order
 * of these steps decides what the list view finally renders.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class PhoneBookDetailActivity extends BaseActivity implements View.OnClickListener {

    WindowsManagerUtil util;
    ActionUtil actionUtil;
    /**
     * Parsed screen configuration. The response handler overwrites its component fields and tool
     * bar with record values, and the same object is then given to the list view as its data.
     */
    ConfigModel bean;
    CustomXmlListView cxlv;
    TextView tvUserName;
    /**
     * 传入默认id
     */
    String itemId = "";
    HeadBar headBar;
    LinearLayout llTabLayout;
    /**
     * Kept as a field so the response listener can hand the same URL to the JSON analyser.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_phone_book_detail);

        //接收json字符串
        String model = getIntent().getStringExtra("model");
        // Everything below dereferences bean.viewDesign.top and body without checks, so the
        // "model" extra must hold a configuration with those sections.
        bean = new Gson().fromJson(model, ConfigModel.class);
        if (getIntent().hasExtra("onclickItemId")) {
            // Without this extra itemId stays empty, and the "ds.uuid" placeholder in the data URL
            // is replaced with an empty string.
            itemId = getIntent().getStringExtra("onclickItemId");
        }
        util = new WindowsManagerUtil(PhoneBookDetailActivity.this);
        //获取action类
        actionUtil = new ActionUtil(this);
        //获取控件
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        cxlv = (CustomXmlListView) findViewById(R.id.customXList);
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle(bean.viewDesign.top.title);
        headBar.setTopInfo(bean.viewDesign.top);
        headBar.setHeadBarOnclick(this);
        llTabLayout = (LinearLayout) findViewById(R.id.llTabLayout);
        // Called last so that every view the response handler fills has already been looked up.
        getFromData();

    }

    /**
     * Builds one clickable tab per configured tab entry. The record map is captured so each click
     * can fill the tab's onClick placeholders from the record's values.
     */
    private void tabLayout(final Map<String, Object> map) {
        //tab底部菜单按钮
        if (bean.viewDesign.body.tabLayout == null) {
            // With no tab configuration, the whole tab bar is hidden.
            llTabLayout.setVisibility(View.GONE);
        } else {
            for (final ConfigModel.ViewDesign.Body.TabLayout tabLayout : bean.viewDesign.body.tabLayout) {
                View vTabLayoutItem = LayoutInflater.from(PhoneBookDetailActivity.this).inflate(R.layout.view_tab_item, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, ViewGroup.LayoutParams.MATCH_PARENT);
                // Tabs share the window width evenly, replacing the placeholder width of 10; for
                // example, a 1080-pixel window with three tabs gives each tab 360 pixels.
                layoutParams.width = util.getWindowsWidth() / bean.viewDesign.body.tabLayout.size();
                TextView tvTitle = (TextView) vTabLayoutItem.findViewById(R.id.tvTitle);
                tvTitle.setText(tabLayout.title);
                vTabLayoutItem.setLayoutParams(layoutParams);
                llTabLayout.addView(vTabLayoutItem);
                vTabLayoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each piece of the onClick text in the form name=[field] is resolved.
                        // Pieces without "=" get an empty pair, so strTemp[1] exists and the
                        // lookup below finds nothing.
                        String[] strOnclickArrary = StringUtil.subTxtArray(tabLayout.onClick);
                        for (String s : strOnclickArrary) {
                            String[] strTemp;
                            boolean isContains = s.contains("=");
                            if (isContains) {
                                strTemp = s.split("=");
                            } else {
                                strTemp = new String[]{"", ""};
                            }
                            String configKey = StringUtil.getConfigKey(strTemp[1]);
                            // The replacement happens only when the piece had "=" and the field on
                            // its right is present in the record.
                            isContains &= map.containsKey(configKey);
                            if (isContains) {
                                String config = StringUtil.getString(map.get(StringUtil.getConfigKey(s)));
                                // The result is written back into the tab's configuration, so a
                                // later click starts from the already substituted text.
                                tabLayout.onClick = tabLayout.onClick.replace("[" + s.split("=")[1] + "]", config);
                            }
                        }
                        // Actions that open another configured view go through getConfigInfo; any
                        // other action is dispatched by setOnclick with the current item id.
                        if (tabLayout.onClick.contains("openRSView")) {
                            actionUtil.getConfigInfo(tabLayout.onClick, itemId);
                        } else {
                            actionUtil.setOnclick(tabLayout.onClick, itemId, null,"","");

                        }
                    }
                });
            }
            llTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取网络数据源
     */
    private void getFromData() {
        //1.拼接请求URL
        url = bean.viewData.ds_Main.url;
        // The literal text "ds.uuid" in the configured URL stands for the record id passed by the
        // caller.
        url = url.replace("ds.uuid", this.itemId);
        url = getHttpUrl(url);

        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is a static field of StringRequestUtil, so it is closed here
                // before the response is parsed.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    Log.d("response", response);
                    // Parsed into InfoValueModel; a null result skips the rest and leaves the list
                    // view without an adapter.
                    Object object = AnalyseJsonUtil.AnalyseJson(url, response, PhoneBookDetailActivity.this, "InfoValueModel");
                    if (object != null) {
                        InfoValueModel valueModel = (InfoValueModel) object;
                        // With neither a data list nor a records map there is nothing to show.
                        if (valueModel.data == null & valueModel.records == null) {
                            return;
                        }
                        Map<String, Object> map = null;
                        // The first row of data takes priority over records. An empty data list
                        // makes get(0) throw, which the catch below absorbs.
                        if (valueModel.data != null) {
                            map = valueModel.data.get(0);
                        } else if (valueModel.records != null) {
                            map = valueModel.records;

                        }
                        String name = bean.viewDesign.body.formView.name;
                        name = StringUtil.getConfigKey(name);
                        // The formView name is a config reference; the label is set only when the
                        // record has the referenced field.
                        if (map.containsKey(name)) {
                            name = StringUtil.getString(map.get(name));
                            tvUserName.setText(name);
                        }
                        // Tabs are built before the component loop, so their click handlers see
                        // the same record map.
                        tabLayout(map);
                        for (int i = 0; i < bean.viewDesign.body.formView.components.size(); i++) {
                            ConfigModel.ViewDesign.Body.FormView.Components component = bean.viewDesign.body.formView.components.get(i);
                            if (component.value != null) {
                                // A value containing "&&&" references two fields, whose record
                                // values are later joined with "&&&".
                                int index = component.value.indexOf("&&&");
                                String key = "";
                                if (index != -1) {
                                    // The first key is the text between the first "." and "&&&"
                                    // with brackets removed; for "ds.[a]&&&ds.[b]" that is "a".
                                    key = component.value.substring(component.value.indexOf(".") + 1, index).replace("[", "").replace("]", "");
                                } else if (String.valueOf(component.value).equals("") | String.valueOf(component.value).equals("null")) {
                                    key = "";
                                } else {
                                    // For a single reference the key is the text after the first
                                    // "." with its last character dropped and brackets removed, so
                                    // "ds.[phone]" yields "phone".
                                    key = component.value.substring(component.value.indexOf(".") + 1, component.value.length() - 1).replace("[", "").replace("]", "");
                                }

                                if (map.containsKey(key)) {
                                    if (index != -1) {
                                        // The second key is everything after "&&&" with brackets
                                        // and "ds." removed, so "ds.[b]" yields "b". The value
                                        // becomes both record values joined, but only if both
                                        // fields exist.
                                        String ikey = component.value.substring(component.value.indexOf("&&&") + 3, component.value.length()).replace("[", "").replace("]", "").replace("ds.", "");
                                        if (map.containsKey(ikey)) {
                                            component.value = map.get(key) + "&&&" + map.get(ikey);
                                        }
                                    } else {
                                        // A missing or null record value becomes an empty string
                                        // rather than the text "null".
                                        component.value = String.valueOf(map.get(key)).equals("null") ? "" : String.valueOf(map.get(key));
                                    }

                                }
                            }
                            if (component.pictureURL != null) {
                                // Picture URLs use the same ds.[field] form as single values and
                                // are replaced only when that field exists in the record.
                                String key = component.pictureURL.equals("") ? "" : component.pictureURL.substring(component.pictureURL.indexOf(".") + 1, component.pictureURL.length() - 1).replace("[", "").replace("]", "");
                                if (map.containsKey(key)) {
                                    component.pictureURL = String.valueOf(map.get(key));
                                }
                            }
                            if(component.defaultAction!=null){
                                // A defaultAction containing "ds." is a field reference.
                                // Otherwise, a record-wide "defaultAction" field, if present,
                                // overrides the configured one.
                                if(component.defaultAction.contains("ds.")){
                                    String key = component.defaultAction.substring(component.defaultAction.indexOf(".") + 1, component.defaultAction.length() - 1).replace("[", "").replace("]", "");
                                    if (map.containsKey(key)) {
                                        component.defaultAction = String.valueOf(map.get(key));
                                    }
                                }else{
                                    if(map.containsKey("defaultAction")){
                                        component.defaultAction=String.valueOf(map.get("defaultAction"));
                                    }
                                }
                            }
                            // For parameter, items, isShow and isSign, the whole setting with
                            // "ds." and brackets removed is the field name. String.valueOf turns a
                            // null setting into the text "null".
                            String key = String.valueOf(component.parameter).replace("ds.", "").replace("[", "").replace("]", "");
                            if (map.containsKey(key)) {
                                component.parameter = String.valueOf(map.get(key));
                            }

                            key = String.valueOf(component.items).replace("ds.", "").replace("[", "").replace("]", "");
                            if (map.containsKey(key)) {
                                component.items = String.valueOf(map.get(key));
                            }
                            key = String.valueOf(component.isShow).replace("ds.", "").replace("[", "").replace("]", "");
                            if (map.containsKey(key)) {
                                // isShow is stored lowercased, so a record value "True" becomes
                                // "true".
                                component.isShow = String.valueOf(map.get(key)).toLowerCase();
                            }
                            key = String.valueOf(component.isSign).replace("ds.", "").replace("[", "").replace("]", "");
                            if (map.containsKey(key)) {
                                String h = map.get(key).toString();
                                // A record sign flag of "false", in any case, removes the bottom
                                // tool bar. Because this runs before the merge below, that merge
                                // is skipped too.
                                if (h.toLowerCase().equals("false") && bean.viewDesign.bottom != null) {
                                    bean.viewDesign.bottom.toolsBar = null;
                                }
                            }
                        }

                        //批量操作
                        if (map.containsKey("toolsBar") && bean.viewDesign.bottom != null && bean.viewDesign.bottom.toolsBar != null) {
                            // The record's "toolsBar" entry must be a list of string maps; any
                            // other shape throws, and the catch below handles it.
                            List<Map<String, String>> listBar = (List<Map<String, String>>) map.get("toolsBar");
                            for (int j = 0; j < listBar.size(); j++) {
                                // Inner classes need their enclosing instances, hence the chain of
                                // new calls. Each record entry is appended after the configured
                                // tool-bar items.
                                ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar = new ConfigModel().new ViewDesign().new Bottom().new ToolsBar();
                                Map<String, String> mapBar = listBar.get(j);
                                toolsBar.caption = mapBar.get("caption");
                                toolsBar.iconType = mapBar.get("iconType");
                                toolsBar.iconUrl = mapBar.get("iconUrl");
                                toolsBar.onClick = mapBar.get("onClick");
                                toolsBar.requireField = mapBar.get("requireField");
                                bean.viewDesign.bottom.toolsBar.add(toolsBar);
                            }
                        }

                        // Set only after all substitutions, so the list view renders the resolved
                        // configuration.
                        cxlv.setAdapter(bean);
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure is only logged; the dialog is already closed and
                    // the screen keeps its unfilled views.
                    e.printStackTrace();
                }
            }
        }, "正在加载,请稍候...");
    }

    @Override
    public void onClick(View v) {
        // Only the head bar's back view is handled here, and it closes the screen.
        if (v.getId() == R.id.tvBack) {
            finish();
        }
    }

}
