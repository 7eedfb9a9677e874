/*
 * Shows a list of records from a configured data source and lets the user either open a record or
 * pick several and send them back. The configuration arrives as JSON in the "model" extra. Rows
 * come back asynchronously through dataInfo and are kept in flcModel, which the item-click handler
 * reads to build each row's action. urlMap acts as a stack of loaded data URLs: changeData pushes
 * and loads a new one, and the back button pops it and reloads the previous one until the stack is
 * empty.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.PhoneBookListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.GetDataInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class PhoneBookListActivity extends BaseActivity implements GetDataInfo.DataInfo, ActionUtil.ChangeActivityData {

    HeadBar headBar;
    XListView xListView;
    PhoneBookListAdapter adapter;
    ConfigModel model;
    InfoValueModel flcModel;
    ActionUtil actionUtil;
    Button btnAction;
    /**
     * Data URLs are keyed by position 0..n-1, so size()-1 is the most recently loaded one.
     */
    Map<Integer, String> urlMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phonebooklist);

        urlMap = new HashMap<>();
        actionUtil = new ActionUtil(this);
        // Without the configuration the screen stays empty and initView is never reached.
        if (!getIntent().hasExtra("model")) {
            toast("数据传递出错了！");
            return;
        }

        model = new Gson().fromJson(getIntent().getStringExtra("model"), ConfigModel.class);
        adapter = new PhoneBookListAdapter(model, this);
        initView();
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
        xListView = (XListView) findViewById(R.id.xListView);
        //不支持加载更多
        xListView.setPullLoadEnable(false);
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the last dataInfo call; a click before the first response finds
                // flcModel null.
                Map<String, Object> map = flcModel.data.get(position);

                // itemType is a config key resolved against the row. If the row lacks that field,
                // the key text itself is compared below.
                String itemType = StringUtil.getConfigKey(StringUtil.getString(model.viewDesign.body.contentList.itemType));
                if (map.containsKey(itemType)) {
                    itemType = StringUtil.getString(map.get(itemType));
                }
                // Type 10000 rows use onClick. If onClick contains "[", it is treated as a
                // reference to a row field holding the actual action text.
                if (itemType.equals("10000")) {
                    String strOnclick = model.viewDesign.body.contentList.onClick;//"onClick": "'openRSView',ds.[orID]",ds.[orCode]",
                    String itemId = model.viewDesign.body.contentList.itemId;
                    itemId = StringUtil.getConfigKey(itemId);
                    itemId = StringUtil.getString(map.get(itemId));
                    if (strOnclick.contains("[")) {
                        strOnclick = StringUtil.getConfigKey(strOnclick);
                        if (map.containsKey(strOnclick)) {
                            strOnclick = StringUtil.getString(map.get(strOnclick));
                        }
                    }
                    // Both "ds.uuid" and "this.itemId" in the action text stand for the row's id.
                    strOnclick = strOnclick.replace("ds.uuid", itemId);
                    strOnclick = strOnclick.replace("this.itemId", itemId);
                    if (strOnclick.contains("openRSView")) {
                        actionUtil.getConfigInfo(strOnclick, itemId);
                    } else {
                        // Registers this activity as the ChangeActivityData receiver before a
                        // non-view action, so a data-source change can come back through
                        // changeData.
                        actionUtil.setChangeActivityData(PhoneBookListActivity.this);
                        actionUtil.setOnclick(strOnclick, itemId, null,"","");
                    }
                } else if (itemType.equals("10001")) {
                    // 此类型不响应点击
                } else if (itemType.equals("U")) {
                    // Type U rows use the secondary click action and subItemId. Each piece of
                    // onViceClick that names a row field is replaced by that field's value.
                    String oView = model.viewDesign.body.contentList.onViceClick;
                    String iId = model.viewDesign.body.contentList.subItemId;
                    iId = StringUtil.getConfigKey(iId);
                    if (map.containsKey(iId)) {
                        iId = StringUtil.getString(map.get(iId));
                    }
                    String[] arrayList = StringUtil.subTxtArray(oView);
                    for (String s : arrayList) {
                        String key = StringUtil.getConfigKey(s);
                        if (map.containsKey(key)) {
                            oView = oView.replace(s, StringUtil.getString(map.get(key)));
                        }
                    }
                    // For this type only view-opening actions are accepted; anything else shows a
                    // configuration error toast.
                    if (oView.contains("openRSView")) {
                        actionUtil.getConfigInfo(oView, iId);
                    } else {
                        toast("点击事件配置错误");
                    }
                } else {
                    // Any other type behaves like 10000, except that onClick is never read from a
                    // row field.
                    String strOnclick = model.viewDesign.body.contentList.onClick;//"onClick": "'openRSView',ds.[orID]",ds.[orCode]",
                    String itemId = model.viewDesign.body.contentList.itemId;
                    itemId = StringUtil.getConfigKey(itemId);
                    itemId = StringUtil.getString(map.get(itemId));
                    strOnclick = strOnclick.replace("ds.uuid", itemId);
                    strOnclick = strOnclick.replace("this.itemId", itemId);
                    if (strOnclick.contains("openRSView")) {
                        actionUtil.getConfigInfo(strOnclick, itemId);
                    } else {
                        actionUtil.setChangeActivityData(PhoneBookListActivity.this);
                        actionUtil.setOnclick(strOnclick, itemId, null,"","");
                    }
                }
            }
        });
        btnAction = (Button) findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this);
        // The main URL becomes the bottom entry of the stack, under key 0.
        urlMap.put(urlMap.size(), model.viewData.ds_Main.url);
        new GetDataInfo(this, this).getDataInfo(model.viewData.ds_Main.url);
    }

    /**
     * true shows the action button; false removes it from the layout.
     */
    public void goneBtn(boolean b) {
        if (b) {
            btnAction.setVisibility(View.VISIBLE);
        } else {
            btnAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.tvBack) {
            // Pops the current URL. An empty stack means the first page was showing, so the left
            // button's configured action runs; otherwise the previous URL is fetched again. For
            // example, {0: main, 1: sub} becomes {0: main} and main is reloaded.
            urlMap.remove(urlMap.size() - 1);
            if (urlMap.size() == 0) {
                actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, "返回", null, "","");
            } else {
                new GetDataInfo(this, this).getDataInfo(urlMap.get(urlMap.size() - 1));
            }
        } else if (vId == R.id.ivRight) {
            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, "返回", model.viewDesign.menus, "","");
        } else if (vId == R.id.btnAction) {
            // Selected entries map item ids to display values.
            Map<String, String> map = adapter.getSelectedMap();
            String itemId = "";
            String configKey = "";
            if (map.size() == 0) {
                toast("请选择" + model.viewDesign.top.title);
                return;
            } else {

                // Keys and values are joined with ";" in the same iteration, so the n-th id
                // matches the n-th value.
                for ( String key : map.keySet()) {
                    itemId += (itemId.equals("") ? key : ";" + key);
                    configKey += ((configKey.equals("") ? map.get(key) : ";" + map.get(key)));
                }
                // The broadcast payload is values（count）&&&ids, where count is the number of
                // comma-separated segments of the joined values; for values "A,B" and "C", the
                // joined text "A,B;C" gives 2.
                String s = configKey +  "（" + configKey.split(",").length + "）" + "&&&" + itemId;
                Intent intent2 = new Intent();
                intent2.setAction("com.jsr");
                intent2.putExtra("inputSelectedType", s);
                // inputTag carries the onclickItemId extra this screen was started with.
                intent2.putExtra("inputTag", getIntent().getStringExtra("onclickItemId"));
                sendBroadcast(intent2);
                finish();
            }
        }
    }

    @Override
    public void dataInfo(InfoValueModel flcModel) {
        adapter.setList(flcModel.data);
        this.flcModel = flcModel;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void changeData(String strDataUrl) {
        // The action text must split into at least two parts; the second is the new data URL,
        // which is pushed onto the stack and loaded.
        String[] array = actionUtil.subTxtArray(strDataUrl);
        if (array.length < 2) {
            toast("数据配置错误!");
            return;
        } else {
            urlMap.put(urlMap.size(), array[1]);
            new GetDataInfo(this, this).getDataInfo(array[1]);
        }
    }
}
