/*
 * Shows a configurable tab screen. The ConfigModel passed as the "model" intent extra drives the
 * head bar, a strip of tab items, an optional search bar and an optional paged list. Selecting a
 * tab looks up the first part of its onClick action as a view configuration, taken from
 * MyApplication's cache or fetched from INDEXCONFIG and then cached, and puts a fragment into
 * rlFragmentContent chosen by that configuration's template id. The list pages through ds_Main.url
 * with a page= parameter counted in pagestart and appends later pages to fromListData. Searches
 * are not run here: the search URL is filled in and handed, with the current tab id, to a
 * statically registered RefreshData listener.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.TabInforListAdapter;
import com.example.risenstapp.fragment.StarRatingListFragment;
import com.example.risenstapp.fragment.TabFragment;
import com.example.risenstapp.fragment.TabIMFragment;
import com.example.risenstapp.fragment.TabInforListFragment;
import com.example.risenstapp.fragment.TabInforStarsListFragment;
import com.example.risenstapp.fragment.TabListFragment;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 描述：选项卡切换Activity
 */
public class TabInformationActivity extends BaseActivity implements GetConfigInfo.ConfigInfo, XListView.IXListViewListener, FileSearchView.changeViewHeight, FileSearchView.changeSearchType, FileSearchView.startSearch {

    /**
     * Gives the window width used to size tab items and converts dp to px for the search bar
     * layout.
     */
    private WindowsManagerUtil windowsManagerUtil;

    private LinearLayout llHeadMenus, llContent;
    private HeadBar headBar;
    private TextView selectTvTitle, tvTs;
    private View vBottomFgx;

    /**
     * Id of the tab currently selected; updated on every tab click and sent with each search URL
     * so the listener knows which tab to refresh.
     */
    private String tabLayoutId;

    /**
     * model is this screen's configuration, from the intent or from configInfo; flcModel is the
     * configuration last resolved for a tab, and its viewTemplate.id picks the fragment class.
     */
    private ConfigModel model, flcModel;

    //表格容器
    private XListView xListView;
    private TabInforListAdapter adapter;

    /**
     * One-based page number written into the list URL; onRefresh resets it to 1 and onLoadMore
     * increments it before requesting.
     */
    private int pagestart = 1;

    /**
     * 数据列表对象
     */
    private FromListData fromListData;

    /**
     * Bound only by initSearch, so changeViewHeight relies on the config having a search section.
     */
    private FileSearchView fileSearch;
    //搜索对象
    private String urlString = "", searchType = "", searchUrl = "", searchWhere = "";

    //刷新执行接口
    private static RefreshData refreshData;

    /**
     * Implementations receive the URL built by searchUrlLink and the selected tab id. The holder
     * is static, so the last registered listener serves every instance of this activity.
     */
    public interface RefreshData {
        /**
         * 刷新列表
         * @param url
         * @param tabLayoutId
         */
        void refreshData(String url, String tabLayoutId);
    }

    /**
     * 注册
     */
    public static void setRefreshDataListener(RefreshData refreshData_) {
        // Passing null unregisters; searchUrlLink then builds the URL but delivers it nowhere.
        refreshData = refreshData_;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_information_activity);

        // init must run first, because initData and the methods it calls use headBar, llHeadMenus,
        // llContent and windowsManagerUtil.
        init();
        initData();
    }

    /**
     * 初始化View
     */
    private void init() {
        llHeadMenus = (LinearLayout) findViewById(R.id.llHeadMenus);
        headBar = (HeadBar) findViewById(R.id.headBar);
        llContent = (LinearLayout) findViewById(R.id.ll_content);

        windowsManagerUtil = new WindowsManagerUtil(this);
    }

    private void initData() {
        String modelJson = getIntent().getStringExtra("model");
        model = new Gson().fromJson(modelJson, ConfigModel.class);
        setHeadBarConfig();
        // Sections are optional: tabs, search and list are each set up only when their part of the
        // body config exists, in this order.
        if (model.viewDesign.body.formView != null && model.viewDesign.body.formView.tabLayout != null) {
            addHeadMenus();
        }

        if (model.viewDesign.body.search != null) {
            //搜索布局
            initSearch();
        }

        if (model.viewDesign.body.contentList != null) {
            //表格
            initXListView();
        }
    }

    /**
     * 设置HeadBar顶部按钮
     */
    private void setHeadBarConfig() {
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    /**
     * 添加头部按钮组件
     */
    private void addHeadMenus() {
        // Declared final so each click listener can read its tab's id and onClick action by index.
        final List<ConfigModel.ViewDesign.Body.FormView.TabLayout> tabLayout = model.viewDesign.body.formView.tabLayout;
        for (int i = 0; i < tabLayout.size(); i++) {
            final View view = getLayoutInflater().inflate(R.layout.view_tab_item, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();

            // Up to four tabs share the window width equally, and more than four each take a
            // quarter: at 1080 px wide, 3 tabs get 360 px and 6 tabs get 270 px.
            if (tabLayout.size() > 4) {
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / 4;
            } else {
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();
            }
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            View vBottom = (View) view.findViewById(R.id.vBottom);
            // The first tab starts selected: its underline and title become the tracked selection,
            // and its content loads now, so vBottomFgx and selectTvTitle are set before any click
            // can read them.
            if (i == 0) {
                vBottomFgx = vBottom;
                selectTvTitle = tvTitle;
                vBottom.setVisibility(View.VISIBLE);
                tabLayoutId = tabLayout.get(i).id;
                getConfigInfo(tabLayout.get(i).onClick);
                tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                vBottom.setVisibility(View.GONE);
            }

            tvTitle.setText(tabLayout.get(i).title);

            view.setLayoutParams(layoutParams);
            llHeadMenus.addView(view);
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the selection: hides the old underline, turns the old title black,
                    // highlights the clicked item, then records its id and loads its content.
                    vBottomFgx.setVisibility(View.GONE);
                    v.findViewById(R.id.vBottom).setVisibility(View.VISIBLE);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                    selectTvTitle = (TextView) v.findViewById(R.id.tvTitle);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                    vBottomFgx = v.findViewById(R.id.vBottom);
                    tabLayoutId = tabLayout.get(finalI).id;
                    getConfigInfo(tabLayout.get(finalI).onClick);
                }
            });
        }
    }

    /**
     * 选项卡点击事件
     *
     * @param action
     */
    public void getConfigInfo(final String action) {
        // Only the first element of the split action is used, as a view-configuration key; an
        // action that yields no elements does nothing.
        if (actionUtil.subTxtArray(action).length != 0) {
            // A non-empty cached configuration is used directly, with no network request.
            if (!MyApplication.getRsViewVD(actionUtil.subTxtArray(action)[0]).equals("")) {
                String strConfig = MyApplication.getRsViewVD(actionUtil.subTxtArray(action)[0]);
                flcModel = new Gson().fromJson(strConfig, ConfigModel.class);
                // Template ids are compared with spaces removed. FT_STR_001 and FTD_STR_001 share
                // TabFragment, and any id not listed falls through to TabIMFragment.
                if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_STR_001") | flcModel.viewTemplate.id.replaceAll(" ", "").equals("FTD_STR_001")) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabFragment.newInstance(strConfig)).commit();
                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("LT_STR_001")) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabListFragment.newInstance(strConfig)).commit();
                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_TAB_100")) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabInforListFragment.newInstance(strConfig)).commit();
                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_TAB_300")) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, StarRatingListFragment.newInstance(strConfig)).commit();
                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_TAB_400")) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabInforStarsListFragment.newInstance(strConfig)).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabIMFragment.newInstance(strConfig)).commit();
                }
            } else {
                // With no cached configuration and an empty key, nothing is loaded and the current
                // fragment stays.
                if (!actionUtil.subTxtArray(action)[0].equals("")) {
                    final String url = MyApplication.INDEXCONFIG + "?vduuid=" + actionUtil.subTxtArray(action)[0];
                    new StringRequestUtil(this, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            // A response that fails to parse or has no id only raises a toast;
                            // otherwise it is cached under its id before the same template
                            // dispatch runs.
                            flcModel = (ConfigModel) AnalyseJsonUtil.AnalyseJson(url, response, TabInformationActivity.this, "ConfigModel");
                            if (flcModel == null) {
                                showToast("数据读取失败!");
                            } else if (flcModel.id == null) {
                                showToast("数据读取失败!");
                            } else {
                                MyApplication.setIndexRsViewVD_ID(flcModel.id, response);
                                if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_STR_001") | flcModel.viewTemplate.id.replaceAll(" ", "").equals("FTD_STR_001")) {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabFragment.newInstance(response)).commit();
                                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("LT_STR_001")) {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabListFragment.newInstance(response)).commit();
                                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_TAB_100")) {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabInforListFragment.newInstance(response)).commit();
                                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_TAB_300")) {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, StarRatingListFragment.newInstance(response)).commit();
                                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_TAB_400")) {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabInforStarsListFragment.newInstance(response)).commit();
                                } else {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabIMFragment.newInstance(response)).commit();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 搜索
     */
    private void initSearch() {
        fileSearch = (FileSearchView) findViewById(R.id.fileSearch);
        fileSearch.setVisibility(View.VISIBLE);
        fileSearch.setTvSearchTitleTxt("关键字搜索");
        fileSearch.setChangeViewHeight(this);
        fileSearch.setChangeSearchType(this);
        fileSearch.setSearch(model.viewDesign.body.search);
        //设置搜索执行事件
        fileSearch.setStartSearch(this);
    }

    /**
     * 显示主要表格-XListView
     */
    private void initXListView() {
        // tvTs is the empty-state message shown in place of the list when no rows come back.
        xListView = (XListView) findViewById(R.id.xListView);
        tvTs = (TextView) findViewById(R.id.tvTs);
        xListView.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.GONE);
        adapter = new TabInforListAdapter(this, model, actionUtil);
        // Loading more stays disabled until a response delivers a full page.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);
        // Universal Image Loader pauses image loading while the list scrolls and while it flings.
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        getFromListData(model.viewData.ds_Main.url);
    }

    /**
     * 请求URL-数据
     *
     * @param url String
     */
    private void getFromListData(String url) {
        // Only URLs containing http: or https: are requested; an empty URL or any other form just
        // shows a toast.
        if (TextUtils.isEmpty(url)) {
            toast("数据转换错误");
        } else if (url.contains("http:") || url.contains("https:")) {
            //处理URL路径数据
            String add = "";
            // Ensures the URL ends with '&' so that the page= value found below always has a
            // terminating '&'.
            if (url.substring(url.length() - 1, url.length()).equals("&")) {
                add = "";
            } else {
                add = "&";
            }
            url += add;
            String urlPage = "";
            //处理分页数据
            if (url.indexOf("page=") != -1) {
                String urlLast = url.substring(url.indexOf("page="), url.length());
                int indedx = urlLast.indexOf("&");
                String urlMiddle = urlLast.substring(0, indedx);
                urlPage = url.replace(urlMiddle, "page=" + pagestart);
            } else {
                urlPage = url + add + "page=" + pagestart + "&";
            }
            // The final URL from getHttpUrl is kept in urlString because the listener passes it to
            // AnalyseJson.
            urlString = getHttpUrl(urlPage);
            new StringRequestUtil(this, urlString, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A body containing this exact failure marker is reported and the current list
                    // is left untouched.
                    if (response.contains("{\"IsSuccess\":false}")) {
                        toast("数据读取错误");
                    } else {
                        // Every empty object becomes an empty string before parsing, so "Title":{}
                        // reads as "Title":"".
                        String json = response.replace("{}", "\"\"");
                        FromListData data = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, json, TabInformationActivity.this, "FromListData");
                        if (data == null) {
                            toast("数据读取错误");
                        } else {
                            // Page 1 replaces the accumulated data, while later pages append their
                            // rows to it.
                            if (pagestart == 1) {
                                fromListData = data;
                            } else {
                                if (data.data != null) {
                                    fromListData.data.addAll(data.data);
                                }
                            }
                            // The progress dialog is held statically by StringRequestUtil, so it
                            // is dismissed here once parsing has succeeded.
                            if (StringRequestUtil.dialog != null) {
                                StringRequestUtil.dialog.dismiss();
                            }

                            adapter.setData(fromListData);

                            //显示列表
                            if (fromListData == null || fromListData.data == null || (fromListData != null && fromListData.data.size() == 0)) {
                                tvTs.setVisibility(View.VISIBLE);
                                xListView.setVisibility(View.GONE);
                                xListView.setPullLoadEnable(false);
                            } else {
                                tvTs.setVisibility(View.GONE);
                                xListView.setVisibility(View.VISIBLE);
                                // The page-size test uses only the latest page: fewer than 20 new
                                // rows is taken as the last page, so pull-to-load is disabled.
                                if (data.data == null || data.data.size() < 20) {
                                    xListView.setPullLoadEnable(false);
                                } else {
                                    xListView.setPullLoadEnable(true);
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, "正在读取,请稍候...");
        } else {
            toast("url格式错误");
        }
    }

    private void searchUrlLink(String searchWhere) {
        //搜索条件
        String searchUrlLast = "";
        // The search config's own url wins, and searchUrl is used only when it is empty.
        if (!TextUtils.isEmpty(model.viewDesign.body.search.url)) {
            searchUrlLast = model.viewDesign.body.search.url;
        } else {
            searchUrlLast = searchUrl;
        }

        searchUrlLast = searchUrlLast.replace("this.searchWhere", searchWhere);
        searchUrlLast = searchUrlLast.replace("this.searchType", searchType);

        if (refreshData != null) {
            refreshData.refreshData(searchUrlLast, tabLayoutId);
        }
    }

    @Override
    public void configInfo(String str) {
        this.model = new Gson().fromJson(str, ConfigModel.class);
        setHeadBarConfig();
        addHeadMenus();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // A fresh ActionUtil is created on every click before the back action is dispatched.
        actionUtil = ActionUtil.newInstance(this);
        switch (view.getId()) {
            //返回键
            case R.id.tvBack:
                actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 so the response replaces the list instead of appending to it.
        pagestart = 1;
        getFromListData(model.viewData.ds_Main.url);
        // The indicator is stopped as soon as getFromListData returns, without waiting for the
        // response listener.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // The counter advances before the request, so the next response is treated as an
        // additional page and appended.
        pagestart++;
        getFromListData(model.viewData.ds_Main.url);
        xListView.stopLoadMore();
    }

    /**
     * 执行查询接口
     *
     * @param valueInput String 输入的内容
     */
    @Override
    public void startSearch(String valueInput) {
        try {
            // URL-encodes the keyword, so "a b" becomes "a+b"; if UTF-8 were unsupported the raw
            // input would be kept.
            valueInput = URLEncoder.encode(valueInput, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Stored so that changeSearchType can run the search again with the last keyword.
        searchWhere = valueInput;
        searchUrlLink(valueInput);
    }

    /**
     * 搜索类型改变接口
     *
     * @param searchType String 查询参数
     * @param isAction   boolean 是否激活查询状态
     */
    @Override
    public void changeSearchType(String searchType, boolean isAction) {
        // The new type is stored either way, but the search reruns only when isAction is true,
        // using the last encoded keyword.
        this.searchType = searchType;
        if (isAction) {
            searchUrlLink(searchWhere);
        }
    }

    /**
     * 改变搜索栏高度
     *
     * @param isChange boolean 是否使用较高的搜索栏
     */
    @Override
    public void changeViewHeight(boolean isChange) {
        // The taller bar is 80 dp and the normal one 40 dp, both full width with 5 dp margins on
        // every side.
        if (isChange) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, windowsManagerUtil.dip2px(80));
            lp.leftMargin = windowsManagerUtil.dip2px(5);
            lp.rightMargin = windowsManagerUtil.dip2px(5);
            lp.topMargin = windowsManagerUtil.dip2px(5);
            lp.bottomMargin = windowsManagerUtil.dip2px(5);
            fileSearch.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, windowsManagerUtil.dip2px(40));
            lp.leftMargin = windowsManagerUtil.dip2px(5);
            lp.rightMargin = windowsManagerUtil.dip2px(5);
            lp.topMargin = windowsManagerUtil.dip2px(5);
            lp.bottomMargin = windowsManagerUtil.dip2px(5);
            fileSearch.setLayoutParams(lp);
        }
    }
}
