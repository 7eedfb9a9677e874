/*
 * Runs a paged file search whose request URL comes from a ConfigModel passed as JSON in the
 * "model" intent extra. FileSearchView callbacks set the search type and the encoded search
 * condition. searchUrlLink fills both into the URL template, and getData fetches one page and
 * merges it into fromListData for FromListDataAdapter. Page 1 replaces the data and later pages
 * append to it, so pagestart must be reset to 1 before any new query.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FromListDataAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;

public class SearchFileActivity extends BaseActivity implements FileSearchView.changeViewHeight, FileSearchView.changeSearchType, FileSearchView.startSearch, XListView.IXListViewListener {
    Timer timer;
    WindowsManagerUtil wmUtil;
    private String urlString = "";

    // 搜索控制
    SearchView mSearchView;

    Intent intent;

    TextView tv;

    FileSearchView fileSearch;
    XListView xListView;
    FromListData fromListData;
    ConfigModel model;
    FromListDataAdapter adapter;
    ActionUtil actionUtil;

    HeadBar headBar;

    // onClick
    String onClick;

    Long time;

    String oldText;
    /**
     * Next page to request, starting at 1. onLoadMore increments it, and each new search or
     * refresh sets it back to 1.
     */
    int pagestart;// 页数

    String searchType;// 查询类型
    String searchUrl;// 默认的搜索路径
    /**
     * URL-encoded condition from the last startSearch, reused by refresh and load-more.
     */
    String searchWhere;// 查询条件传递

    public SearchFileActivity() {
        oldText = "";
        pagestart = 1;
        searchType = "";
        searchUrl = "";
        searchWhere = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchfile);
        String str = getIntent().getStringExtra("model");
        model = new Gson().fromJson(str, ConfigModel.class);
        // Kept as the fallback template for when the search block has no url.
        searchUrl = model.viewData.ds_Main.url;
        actionUtil = new ActionUtil(this);
        adapter = new FromListDataAdapter(this, model, actionUtil);

        timer = new Timer();
        wmUtil = new WindowsManagerUtil(this);
        intent = getIntent();
        onClick = intent.getStringExtra("onClick");

        initView();
    }

    /**
     * 初始化信息窗口
     */
    private void initView() {
        // HEAD
        headBar = (HeadBar) findViewById(R.id.headBar);// 标题变量
        headBar.setHeadBarOnclick(this);// 添加事件监听
        headBar.setBackIsHide(false);// 后退按钮
        headBar.setTitle("文件查询");// 设置标题名称
        // 信息列表
        xListView = findViewById(R.id.xList);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);

        fileSearch = (FileSearchView) findViewById(R.id.fileSearch);
        fileSearch.setChangeSearchType(this);
        fileSearch.setChangeViewHeight(this);
        fileSearch.setStartSearch(this);

        // The search view is made visible only when the config has a search block.
        if (model.viewDesign.body.search != null) {
            fileSearch.setSearch(model.viewDesign.body.search);
            fileSearch.setVisibility(View.VISIBLE);
        }
    }

    private void getData(String url) {
        // Appends the page number and a trailing "&" before getHttpUrl. The resulting urlString is
        // also passed to the JSON analyser.
        urlString = getHttpUrl(url + "&page=" + pagestart + "&");

        new StringRequestUtil(SearchFileActivity.this, urlString, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Timestamp", response);

                /**
                 * 解析数据
                 */

                if (response.contains("{\"IsSuccess\":false}")) {
                    // A failure marker in the body empties the adapter but leaves fromListData
                    // unchanged, so the load-more check below still sees the previous result.
                    adapter.setData(null);
                } else {
                    FromListData cft = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, response, SearchFileActivity.this, "FromListData");
                    // A null analysis result returns before the dialog dismissal and the list
                    // refresh below.
                    if (cft == null) {
                        return;
                    }
                    // Example: page 1 with 20 rows replaces the data, and page 2 with 5 rows
                    // appends to make 25. Since 25 is not under 20, loading stays enabled.
                    if (pagestart == 1) {
                        fromListData = cft;
                    } else {
                        if (cft.data != null) {
                            fromListData.data.addAll(cft.data);
                        }

                    }
                    adapter.setData(fromListData);
                }
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }

                adapter.notifyDataSetChanged();

                // Load-more is off when nothing has been loaded or when fewer than 20 rows are
                // held in total.
                if (fromListData == null) {
                    xListView.setPullLoadEnable(false);
                } else if (fromListData.data == null) {
                    xListView.setPullLoadEnable(false);
                } else if (fromListData.data.size() < 20) {
                    xListView.setPullLoadEnable(false);
                } else {
                    xListView.setPullLoadEnable(true);
                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            default:

                break;
        }
    }

    /**
     * Both reload paths reuse searchWhere and the current searchType. stopRefresh and stopLoadMore
     * run right after the request is sent, not when the response arrives.
     */
    @Override
    public void onRefresh() {
        pagestart = 1;
        searchUrlLink(searchWhere);
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so that getData asks for the next page and appends it.
        pagestart++;
        searchUrlLink(searchWhere);
        xListView.stopLoadMore();
    }

    /**
     * The type is always stored. With isAction false it only takes effect on the next search.
     */
    @Override
    public void changeSearchType(String type, boolean isAction) {
        searchType = type;
        if (isAction) {
            pagestart = 1;
            searchUrlLink(searchWhere);
        }
    }

    /**
     * Switches the search view between 80dp and 40dp tall, with a 5dp margin on each side in both
     * cases.
     */
    @Override
    public void changeViewHeight(boolean isChange) {
        if (isChange) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wmUtil.dip2px(80));
            lp.leftMargin = wmUtil.dip2px(5);
            lp.rightMargin = wmUtil.dip2px(5);
            lp.topMargin = wmUtil.dip2px(5);
            lp.bottomMargin = wmUtil.dip2px(5);
            fileSearch.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wmUtil.dip2px(40));
            lp.leftMargin = wmUtil.dip2px(5);
            lp.rightMargin = wmUtil.dip2px(5);
            lp.topMargin = wmUtil.dip2px(5);
            lp.bottomMargin = wmUtil.dip2px(5);
            fileSearch.setLayoutParams(lp);
        }
    }

    @Override
    public void startSearch(String where) {
        // The condition is UTF-8 URL-encoded once and stored in encoded form. If encoding throws,
        // the raw text is used.
        try {
            where = URLEncoder.encode(where, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        searchWhere = where;
        pagestart = 1;
        searchUrlLink(where);
    }

    private void searchUrlLink(String where) {
        // Uses the search block's url and falls back to the main data url when it is missing or
        // empty. String.valueOf maps null to "null", so a null url meets the same check.
        String url = model.viewDesign.body.search == null ? null : model.viewDesign.body.search.url;
        if (String.valueOf(url).equals("") | String.valueOf(url).equals("null")) {
            url = searchUrl;
        }
        // Replaces the literal placeholders this.searchWhere and this.searchType. A template
        // without them is sent unchanged.
        url = url.replace("this.searchWhere", where);
        url = url.replace("this.searchType", searchType);// 搜索类型某个字段
        getData(url);
    }

}
