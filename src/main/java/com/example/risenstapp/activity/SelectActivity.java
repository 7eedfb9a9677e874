/*
 * Lets the user pick people or organizations from a server-side address tree and hands the picks
 * back as one "names&&&codes" string. onCreate copies the launch extras. init rebuilds any earlier
 * picks into the static orgMapAct, and getdata then loads the level under addressTop, 150 rows per
 * page. Opening a row stores its children's first page in allData, or in allSearchData while a
 * search is active, keyed by parent uuid. The back button pops these maps in insertion order and,
 * once allData holds a single level, returns the selection through setResult and an ordered
 * "com.jsr" broadcast.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SelectAdapter;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.MenuPopWindwUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯簿
 *
 */
public class SelectActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, MenuPopWindwUtil.ChangeData, AdapterView.OnItemClickListener {

    // 已选的条目
    public static LinkedHashMap<String, OrgAndAct> orgMapAct;
    // 地址簿
    public static String addressBook;
    // 选择方式
    public static String addressSelect;
    /**
     * Uuid of the tree's top node. The first load uses it as currentUUID, and the search button
     * always sends it as parentUuid.
     */
    public static String addressTop;
    public static String addressUnique;
    // 用来区分是哪个输入框
    private String inputTag;
    /**
     * Earlier picks in the form names&&&codes, with the names split by "," or "；" and the codes by
     * "," or "@". init turns them back into orgMapAct entries.
     */
    private String actAndOrgInfo;
    public HeadBar headBar;
    /**
     * Holds the return broadcast. It is also passed to setResult, so the caller gets the same data
     * and inputTag extras.
     */
    private Intent sendIntent;
    private XListView lvContacts;
    private SelectAdapter adapter;
    private EditText searched;
    private ImageView iv_delete;
    /**
     * Popup opened from the ivRight view; init registers this activity as its ChangeData callback.
     */
    private MenuPopWindwUtil menu;
    /**
     * Rows on screen. After a first-page load it is the very list object stored in allData or
     * allSearchData, so later pages added with addAll also grow the stored level.
     */
    private List<OrgAndAct> listData;
    // 点击回退时的数据存储
    private LinkedHashMap<String, List<OrgAndAct>> allSearchData;
    /**
     * Browsing levels keyed by parent uuid in the order they were opened, each holding that
     * level's first-page list. The load started in onCreate stores the top level, so a size of 1
     * means the user is at the top.
     */
    private LinkedHashMap<String, List<OrgAndAct>> allData;
    /**
     * Zero-based page index. The request offset is page * 150, so page 2 asks for rows from offset
     * 300.
     */
    private int currentPage = 0;
    /**
     * Parent uuid of the level being shown, and the key under which its first page is stored.
     */
    private String currentUUID;
    private Button btn_complete;
    private Button btn_search;
    /**
     * A non-empty URL from the caller replaces MyApplication.PHONEBOOK as the request base.
     */
    private String onClickUrl = "";

    /**
     * Each extra is copied only when present. The four static string fields therefore keep the
     * values of an earlier launch in the same process when an extra is missing, while inputTag and
     * actAndOrgInfo stay null and onClickUrl stays empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organ);
        if (getIntent().getStringExtra("addressBook") != null) {
            addressBook = getIntent().getStringExtra("addressBook");
        }
        if (getIntent().getStringExtra("addressSelect") != null) {
            addressSelect = getIntent().getStringExtra("addressSelect");
        }
        if (getIntent().getStringExtra("addressTop") != null) {
            addressTop = getIntent().getStringExtra("addressTop");
        }
        if (getIntent().getStringExtra("addressUnique") != null) {
            addressUnique = getIntent().getStringExtra("addressUnique");
        }
        if (getIntent().getStringExtra("inputTag") != null) {
            inputTag = getIntent().getStringExtra("inputTag");
        }
        if (getIntent().getStringExtra("actAndOrgInfo") != null) {
            actAndOrgInfo = getIntent().getStringExtra("actAndOrgInfo");
        }
        if (getIntent().getStringExtra("onClickUrl") != null) {
            onClickUrl = getIntent().getStringExtra("onClickUrl");
        }
        // init must run first because it creates the maps, list and adapter that the response
        // handler writes to. Starting at page 0 under addressTop makes the first response land in
        // allData, since allSearchData is still empty.
        init();
        currentUUID = addressTop;
        getdata(currentPage);
    }

    /**
     * activity初始化
     */
    private void init() {
        headBar = (HeadBar) findViewById(R.id.HeadBra);
        headBar.setTitle("提交选人");
        headBar.setHeadBarOnclick(this);
        headBar.setBackIsHide(false);
        lvContacts = (XListView) findViewById(R.id.lv_Org);
        lvContacts.setXListViewListener(this);
        lvContacts.setOnItemClickListener(this);
        lvContacts.setPullLoadEnable(true);
        searched = (EditText) findViewById(R.id.searched);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        btn_complete = (Button) findViewById(R.id.btn_selected);
        btn_complete.setOnClickListener(this);
        // The complete button's background turns blue only when CONFIGCODE is 10034.
        if (MyApplication.CONFIGCODE == 10034) {
            btn_complete.setBackgroundColor(getResources()
                    .getColor(R.color.blue));
        }
        btn_search = (Button) findViewById(R.id.btnClear);
        btn_search.setOnClickListener(this);
        listData = new ArrayList<OrgAndAct>();
        // orgMapAct is static, so each creation replaces it with a fresh map. Any later reader
        // sees this map, not the one from an earlier launch.
        orgMapAct = new LinkedHashMap<String, OrgAndAct>();
        allSearchData = new LinkedHashMap<String, List<OrgAndAct>>();
        allData = new LinkedHashMap<String, List<OrgAndAct>>();
        adapter = new SelectAdapter(this, listData);
        lvContacts.setAdapter(adapter);

        // 还原已选数据：1 按人员编码，2 按组织全称，3 按显示文本
        if (addressSelect.equals("1")) {
            // The string must hold a real "&&&" separator. Names and codes are paired by position.
            // If the name half contains ",", both halves are split on ","; otherwise the names are
            // split on "；" and the codes on "@". For example, N1；N2&&&c1@c2 gives two entries
            // keyed c1 and c2, which is the format the complete button writes.
            if (actAndOrgInfo != null && !actAndOrgInfo.equals("")
                    && actAndOrgInfo.contains("&&&") && !actAndOrgInfo.equals("&&&")) {
                String name = actAndOrgInfo.split("&&&")[0];
                String shartName = actAndOrgInfo.split("&&&")[1];
                String[] names;
                String[] shartNames;
                if (name.contains(",")) {
                    names = name.split(",");
                    shartNames = shartName.split(",");
                } else {
                    names = name.split("；");
                    shartNames = shartName.split("@");
                }
                for (int i = 0; i < names.length; i++) {
                    OrgAndAct model = new OrgAndAct();
                    model.setCractCode(shartNames[i]);
                    model.setCractName(names[i]);
                    orgMapAct.put(shartNames[i], model);
                }
            } else if (actAndOrgInfo != null && actAndOrgInfo.equals("")
                    && actAndOrgInfo.contains("$")) {
                String[] shartNames = actAndOrgInfo.split("$");
                for (int i = 0; i < shartNames.length; i++) {
                    OrgAndAct model = new OrgAndAct();
                    model.setCractCode(shartNames[i]);
                    orgMapAct.put(shartNames[i], model);
                }
            }
        } else if (addressSelect.equals("2")) {
            // Same split as mode 1, but each code is an organization uuid. It becomes both the map
            // key and the model's uuid, and the name is stored as the full organization name.
            if (actAndOrgInfo != null && !actAndOrgInfo.equals("")
                    && actAndOrgInfo.contains("&&&") && !actAndOrgInfo.equals("&&&")) {
                String name = actAndOrgInfo.split("&&&")[0];
                String uuid = actAndOrgInfo.split("&&&")[1];
                String[] names;
                String[] uuids;
                if (name.contains(",")) {
                    names = name.split(",");
                    uuids = uuid.split(",");
                } else {
                    names = name.split("；");
                    uuids = uuid.split("@");
                }
                for (int i = 0; i < names.length; i++) {
                    OrgAndAct model = new OrgAndAct();
                    model.setUuid(uuids[i]);
                    model.setCrorgFullName(names[i]);
                    orgMapAct.put(uuids[i], model);
                }
            } else if (actAndOrgInfo != null && actAndOrgInfo.equals("")
                    && actAndOrgInfo.contains("$")) {
                String[] shartNames = actAndOrgInfo.split("$");
                for (int i = 0; i < shartNames.length; i++) {
                    OrgAndAct model = new OrgAndAct();
                    model.setCractCode(shartNames[i]);
                    orgMapAct.put(shartNames[i], model);
                }
            }
        } else if (addressSelect.equals("3")) {
            // Mode 3 also keys by uuid, but stores the name in the model's text field, which the
            // return paths read back.
            if (actAndOrgInfo != null && !actAndOrgInfo.equals("")
                    && actAndOrgInfo.contains("&&&") && !actAndOrgInfo.equals("&&&")) {
                String name = actAndOrgInfo.split("&&&")[0];
                String uuid = actAndOrgInfo.split("&&&")[1];
                String[] names;
                String[] uuids;
                if (name.contains(",")) {
                    names = name.split(",");
                    uuids = uuid.split(",");
                } else {
                    names = name.split("；");
                    uuids = uuid.split("@");
                }
                for (int i = 0; i < names.length; i++) {
                    OrgAndAct model = new OrgAndAct();
                    model.setUuid(uuids[i]);
                    model.text = names[i];
                    orgMapAct.put(uuids[i], model);
                }
            } else if (actAndOrgInfo != null && actAndOrgInfo.equals("")
                    && actAndOrgInfo.contains("$")) {
                String[] shartNames = actAndOrgInfo.split("$");
                for (int i = 0; i < shartNames.length; i++) {
                    OrgAndAct model = new OrgAndAct();
                    model.setCractCode(shartNames[i]);
                    orgMapAct.put(shartNames[i], model);
                }
            }
        }

        // The header's right side, labelled 已选, is shown at start only when something was
        // preselected. ChangeData hides it again once the selection is empty.
        if (orgMapAct.size() > 0) {
            headBar.setRightIsHide(false);
            headBar.setTvRightText("已选");
            headBar.setRightTextColor(getResources().getColor(
                    R.color.txtheadcolor));
        }
        menu = new MenuPopWindwUtil(this);
        // Registers this activity as the popup's ChangeData callback.
        menu.setChangeData(this);
    }

    /**
     * 搜索获取数据
     *
     * @param urlStr
     */
    private void searchGetData(String urlStr) {
        // Parses the response as a JSON array of OrgAndAct. Page 0 replaces the rows and is stored
        // in allSearchData under currentUUID, which the search button leaves at the level being
        // browsed. Later pages are appended to the same list.
        new StringRequestUtil(this, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The shared progress dialog is closed before parsing, so it goes away on both the
                // success path and the error path.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    List<OrgAndAct> pageData = new Gson().fromJson(response,
                            new TypeToken<List<OrgAndAct>>() {
                            }.getType());
                    if (currentPage > 0) {
                        listData.addAll(pageData);
                    } else {
                        listData = pageData;
                    }
                    adapter.setList(listData);
                    if (currentPage == 0) {
                        allSearchData.put(currentUUID, listData);
                    }
                    // A page shorter than 150 rows counts as the last one. With 149 rows
                    // pull-to-load is turned off; with exactly 150 it stays on, so a full final
                    // page leads to one more request before it stops.
                    if (pageData.size() < 150) {
                        lvContacts.setPullLoadEnable(false);
                    } else {
                        lvContacts.setPullLoadEnable(true);
                    }
                } catch (Exception e) {
                    // Any parse failure is treated as a server error object. Its actionErrors
                    // string is shown in a dialog whose OK button also clears the search box. If
                    // the body is not JSON with that key, the JSONException is only printed and no
                    // dialog appears.
                    try {
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                SelectActivity.this).create();
                        alertDialog.setTitle("提示");
                        alertDialog.setMessage(new JSONObject(response)
                                .getString("actionErrors"));
                        alertDialog.setButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        searched.setText("");
                                    }
                                });
                        alertDialog.show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }, "正在加载,请稍候...");
    }

    /**
     * 获取数据
     *
     * @param page
     */
    private void getdata(int page) {
        // Builds the children request for currentUUID on the chosen base URL.
        String urlStr;
        if (!TextUtils.isEmpty(onClickUrl)) {
            urlStr = onClickUrl;
        } else {
            urlStr = MyApplication.PHONEBOOK;
        }
        // For CONFIGCODE 10002, the value of MyApplication.getUuid() is appended straight onto the
        // base before the query.
        if (MyApplication.CONFIGCODE == 10002) {
            urlStr += MyApplication.getUuid();
        }
        // Adds "&" unless the base already ends with "?". A base ending in "?" gets parentUuid
        // right after it; any other base gets "&parentUuid=…".
        urlStr += urlStr.substring(urlStr.length() - 1, urlStr.length()).equals("?")
                ? "" : "&";
        // The offset is page * 150 with a fixed limit of 150, so page 1 asks for rows 150 to 299.
        urlStr += "parentUuid=" + currentUUID + "&page.start=" + page * 150
                + "&page.limit=150";
        new StringRequestUtil(this, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    List<OrgAndAct> pageData = new Gson().fromJson(response,
                            new TypeToken<List<OrgAndAct>>() {
                            }.getType());
                    // A later page is added to the rows shown, and the first page replaces them.
                    if (currentPage > 0) {
                        listData.addAll(pageData);
                    } else {
                        listData = pageData;
                    }
                    adapter.setList(listData);
                    // Only the first page is recorded as a level. While allSearchData is non-empty
                    // the level goes there, so back leaves search levels before it touches
                    // browsing levels.
                    if (currentPage == 0) {
                        if (allSearchData.size() > 0) {
                            allSearchData.put(currentUUID, listData);
                        } else {
                            allData.put(currentUUID, listData);
                        }
                    }
                    if (pageData.size() < 150) {
                        lvContacts.setPullLoadEnable(false);
                    } else {
                        lvContacts.setPullLoadEnable(true);
                    }
                } catch (Exception e) {
                    try {
                        // Shows the same error dialog as searchGetData.
                        AlertDialog alertDialog = new AlertDialog.Builder(SelectActivity.this).create();
                        alertDialog.setTitle("提示");
                        alertDialog.setMessage(new JSONObject(response).getString("actionErrors"));
                        alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                searched.setText("");
                            }
                        });
                        alertDialog.show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }, "正在加载,请稍候...");
    }

    /**
     * Redraws the rows, then shows the header's right side only while orgMapAct holds at least one
     * entry.
     */
    @Override
    public void ChangeData() {
        adapter.notifyDataSetChanged();
        if (orgMapAct.size() > 0) {
            headBar.setRightIsHide(false);
        } else {
            headBar.setRightIsHide(true);
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * currentPage is advanced before the URL is built, so the first pull after a fresh load asks
     * for page 1 at offset 150. While a search is active, the typed text is sent with an empty
     * parentUuid. Otherwise getdata continues the current level.
     */
    @Override
    public void onLoadMore() {
        currentPage++;
        if (allSearchData.size() > 0) {
            String urlStr;
            if (!TextUtils.isEmpty(onClickUrl)) {
                urlStr = onClickUrl;
            } else {
                urlStr = MyApplication.PHONEBOOK;
            }
            if (MyApplication.CONFIGCODE == 10002) {
                urlStr += MyApplication.getUuid();
            }
            urlStr += urlStr.substring(urlStr.length() - 1, urlStr.length()).equals("?")
                    ? "" : "&";
            urlStr += "parentUuid=&text=" + searched.getText().toString()
                    + "&page.start=" + currentPage * 150 + "&page.limit=150";
            searchGetData(urlStr);
        } else {
            getdata(currentPage);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Back checks run in this order. If allData has one level, the selection is returned and
        // the screen closes. Otherwise, several search levels drop the newest and show the
        // previous one. A single search level leaves search and shows the newest browsing level.
        // Failing all these, the newest browsing level is dropped and the previous one is shown.
        if (view.getId() == R.id.tvBack) {// 返回键
            // This check comes before the search checks, so back at the top level closes the
            // screen even while search results are shown.
            if (allData.size() == 1) {
                String name = "";
                String uuid = "";
                // Builds the same names&&&codes string as the complete button. Unlike that button,
                // this path broadcasts even when inputTag is null.
                if (addressSelect.equals("1")) {
                    for (Map.Entry<String, OrgAndAct> entry : orgMapAct
                            .entrySet()) {
                        if (uuid.equals("")) {
                            // Mode 1 joins the cract codes with "@" and the names with "；" in
                            // orgMapAct's insertion order. Two picks give N1；N2&&&c1@c2, the form
                            // init can parse again.
                            uuid += (((uuid + entry.getValue().getCractCode()))
                                    + "");
                        } else {
                            uuid += ("@" + entry.getValue().getCractCode());
                        }
                        if (name.equals("")) {
                            name += (((name + entry.getValue().getCractName())) + "");
                        } else {
                            name += ("；" + entry.getValue().getCractName());
                        }
                    }
                } else if (addressSelect.equals("2")) {
                    // Modes 2 and 3 use the map keys as the codes and differ only in which name
                    // field they read.
                    for (Map.Entry<String, OrgAndAct> entry : orgMapAct
                            .entrySet()) {
                        if (uuid.equals("")) {
                            uuid += (entry.getKey() + "");
                        } else {
                            uuid += ("@" + entry.getKey());
                        }
                        if (name.equals("")) {
                            name += (((name
                                    + entry.getValue().getCrorgFullName())) + "");
                        } else {
                            name += ("；" + entry.getValue()
                                    .getCrorgFullName());
                        }
                    }
                }
                if (addressSelect.equals("3")) {
                    for (Map.Entry<String, OrgAndAct> entry : orgMapAct
                            .entrySet()) {
                        if (uuid.equals("")) {
                            uuid += (entry.getKey() + "");
                        } else {
                            uuid += ("@" + entry.getKey());
                        }
                        if (name.equals("")) {
                            name += (((name + entry.getValue().text)) + "");
                        } else {
                            name += ("；" + entry.getValue().text);
                        }
                    }
                }
                String info = name + "&&&" + uuid;
                sendIntent = new Intent();// 创建Intent对象
                // The broadcast is limited to this app's own package. It carries the action
                // com.jsr, with the pick string and inputTag as extras.
                sendIntent.setAction("com.jsr");
                sendIntent.setPackage(getPackageName());
                sendIntent.putExtra("data", info);
                sendIntent.putExtra("inputTag", inputTag);
                // 发送广播
                sendOrderedBroadcast(sendIntent, null);
                // Result code 666 returns the same extras to a caller that started this screen for
                // a result.
                setResult(666, sendIntent);
                finish();
            } else if (allSearchData.size() > 1) {
                // Walks the keys in insertion order: the second-to-last entry is shown again and
                // the last one is removed. With keys S1, S2 and S3, the rows for S2 are shown and
                // S3 is dropped.
                int count = 0;
                for (String str : allSearchData.keySet()) {
                    count++;
                    if (count == allSearchData.size() - 1) {
                        currentUUID = str;
                        listData = allSearchData.get(str);
                        adapter.setList(listData);
                    }
                    if (count == allSearchData.size()) {
                        currentUUID = str;
                        allSearchData.remove(str);
                    }
                }
            } else if (allSearchData.size() == 1) {
                // Leaving the only search level shows the newest browsing level again.
                // allSearchData is emptied, so later loads go back into allData.
                int count = 0;
                for (String str : allData.keySet()) {
                    count++;
                    if (count == allData.size()) {
                        currentUUID = str;
                        listData = allData.get(str);
                        adapter.setList(listData);
                        allSearchData.clear();
                    }
                }
            } else {
                // Pops one browsing level. With keys top, A and B, the rows for A are shown,
                // currentUUID becomes A and B is removed.
                int count = 0;
                for (String str : allData.keySet()) {
                    count++;
                    if (count == allData.size() - 1) {
                        currentUUID = str;
                        listData = allData.get(str);
                        adapter.setList(listData);
                    }
                    if (count == allData.size()) {
                        allData.remove(str);
                    }
                }
            }
        } else if (view.getId() == R.id.btn_selected) {
            // The complete button builds the pick string in the same three modes as the back path.
            String name = "";
            String uuid = "";
            if (addressSelect.equals("1")) {
                for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
                    if (uuid.equals("")) {
                        uuid += (((uuid + entry.getValue().getCractCode())) + "");
                    } else {
                        uuid += ("@" + entry.getValue().getCractCode());
                    }
                    if (name.equals("")) {
                        name += (((name + entry.getValue().getCractName())) + "");
                    } else {
                        name += ("；" + entry.getValue().getCractName());
                    }
                }
            } else if (addressSelect.equals("2")) {
                for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
                    if (uuid.equals("")) {
                        uuid += (entry.getKey() + "");
                    } else {
                        uuid += ("@" + entry.getKey());
                    }
                    if (name.equals("")) {
                        name += (((name + entry.getValue().getCrorgFullName())) + "");
                    } else {
                        name += ("；" + entry.getValue().getCrorgFullName());
                    }
                }
            } else if (addressSelect.equals("3")) {
                for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
                    if (uuid.equals("")) {
                        uuid += (entry.getKey() + "");
                    } else {
                        uuid += ("@" + entry.getKey());
                    }
                    if (name.equals("")) {
                        name += (((name + entry.getValue().text)) + "");
                    } else {
                        name += ("；" + entry.getValue().text);
                    }
                }
            }
            String info = name + "&&&" + uuid;

            // Without an inputTag, the string goes back only through setResult code 1 under the
            // extra "result". With one, it is broadcast and returned with code 666, as on back.
            if (inputTag == null) {
                Intent intent = new Intent();
                intent.putExtra("result", info);
                setResult(1, intent);
            } else {
                sendIntent = new Intent();// 创建Intent对象
                sendIntent.setAction("com.jsr");
                sendIntent.setPackage(getPackageName());
                sendIntent.putExtra("data", info);
                sendIntent.putExtra("inputTag", inputTag);
                // 发送广播
                sendOrderedBroadcast(sendIntent, null);
                setResult(666, sendIntent);
            }
            finish();
        } else if (view.getId() == R.id.iv_delete) {
            // Clearing the search box leaves search. The newest browsing level is shown again and
            // allSearchData is emptied.
            searched.setText("");
            int count = 0;
            for (String str : allData.keySet()) {
                count++;
                if (count == allData.size()) {
                    currentUUID = str;
                    listData = allData.get(str);
                    adapter.setList(listData);
                    allSearchData.clear();
                }
            }
        } else if (view.getId() == R.id.btnClear) {
            String urlStr;
            if (!TextUtils.isEmpty(onClickUrl)) {
                urlStr = onClickUrl;
            } else {
                urlStr = MyApplication.PHONEBOOK;
            }
            // A blank or whitespace-only query acts like the clear icon. Otherwise the search
            // restarts at page 0 under addressTop and sends the text untrimmed, exactly as typed.
            if (searched.getText().toString().trim().equals("")) {
                int count = 0;
                for (String str : allData.keySet()) {
                    count++;
                    if (count == allData.size()) {
                        currentUUID = str;
                        listData = allData.get(str);
                        adapter.setList(listData);
                        allSearchData.clear();
                    }
                }
            } else {
                currentPage = 0;
                if (MyApplication.CONFIGCODE == 10002) {
                    urlStr += MyApplication.getUuid();
                }
                urlStr += urlStr.substring(urlStr.length() - 1, urlStr.length()).equals("?")
                        ? "" : "&";
                urlStr += "parentUuid=" + addressTop + "&text="
                        + searched.getText().toString() + "&page.start="
                        + currentPage * 150 + "&page.limit=150";
                searchGetData(urlStr);
            }
        } else if (view.getId() == R.id.ivRight) {
            // Passes the live selection map and the adapter to the popup.
            menu.show2(orgMapAct, adapter, view);
        }
    }

    /**
     * Only rows whose img view is visible are opened. A click resets paging and loads the children
     * under the row's uuid. While a search is active, the load goes through searchGetData, so the
     * result joins the search levels. Clicks on other rows do nothing in this method.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        OrgAndAct model = listData.get(position);
        View v = view.findViewById(R.id.img);
        if (v.getVisibility() == View.VISIBLE) {
            currentPage = 0;
            currentUUID = model.getUuid();
            if (allSearchData.size() > 0) {
                String urlStr;
                if (!TextUtils.isEmpty(onClickUrl)) {
                    urlStr = onClickUrl;
                } else {
                    urlStr = MyApplication.PHONEBOOK;
                }
                if (MyApplication.CONFIGCODE == 10002) {
                    urlStr += MyApplication.getUuid();
                }
                urlStr += urlStr.substring(urlStr.length() - 1, urlStr.length()).equals("?")
                        ? "" : "&";
                // While searching, opening a node loads that node's own children.
                urlStr += "parentUuid=" + currentUUID
                        + "&page.start=" + currentPage * 150 + "&page.limit=150";
                searchGetData(urlStr);
            } else {
                getdata(currentPage);
            }
        }
    }
}
