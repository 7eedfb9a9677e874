/*
 * Shows tabbed lists driven by server-side config. initData asks GetConfigInfo for the page
 * config, and the first configInfo callback, with model still null, builds the header, the
 * optional search box and the tab strip; selecting the first tab then requests that tab's config.
 * Each later callback replaces model with the tab config, resets paging, rebuilds the adapter and
 * loads the tab's main url through getData. getData adds the page parameter and swaps in the
 * selected tab id. Tab clicks request tab config again, while search, refresh and load-more call
 * getData through searchUrlLink, and responses replace or extend indexDataModel depending on
 * pagestart.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.ListViewItem1Adapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.XHeaderListView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Tab页面显示ListView
 */
public class TabFormFragment extends Fragment implements GetConfigInfo.ConfigInfo, XHeaderListView.IXListViewListener, FileSearchView.startSearch {

    private View view;
    private HorizontalScrollView headhs;
    private LinearLayout llHeadMenus;//顶部标签的布局容器
    private ActionUtil actionUtil;//定义工具类进行数据的使用
    private WindowsManagerUtil windowsManagerUtil;//获取屏幕的像素
    private View vBottomFgx;//底部线段
    private TextView selectTvTitle;
    /**
     * Static, so every instance shares it; getData substitutes it for the literal this.id in
     * request urls.
     */
    public static String tabLayoutId;//当前选中的TabLayout中的ID
    private GetConfigInfo getConfigInfo;
    /**
     * Null marks the next configInfo callback as carrying the page config; after that it holds the
     * config of the selected tab.
     */
    private ConfigModel model = null;
    private XHeaderListView lvData;
    private String url = "";
    private IndexDataModel indexDataModel;
    private ListViewItem1Adapter listViewAdapter = null;
    private TextView tvTs;
    private FileSearchView fileSearchView;
    /**
     * URL-encoded keyword from the last search, reused by refresh and load-more.
     */
    private String searchWhere = "";
    private String searchType = "";
    private String searchUrl = "";
    /**
     * 1 makes the next response replace the list; higher values make it append.
     */
    private int pagestart=1;
    /**
     * Last resolved request url, passed to the JSON parser together with the response.
     */
    private String urlString="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("TAG", "========+onCreateView");
        view = inflater.inflate(R.layout.tabformfragment_layout, null);
        //初始化view
        initView(view);
        //初始化数据(获取标签的标题和请求数据)
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        headhs = (HorizontalScrollView) view.findViewById(R.id.headhs);
        llHeadMenus = (LinearLayout) view.findViewById(R.id.llHeadMenus);
        lvData = (XHeaderListView) view.findViewById(R.id.lv_data);
        tvTs = (TextView) view.findViewById(R.id.tvTs);//异常显示布局
        fileSearchView = (FileSearchView) view.findViewById(R.id.fileSearchView1);

    }

    /**
     * 初始化XListView
     */
    private void initXListView() {
        // A new adapter is built for each tab config, so rows follow the contentList of the tab
        // just selected.
        listViewAdapter = null;
        listViewAdapter = new ListViewItem1Adapter(getActivity(), model.viewDesign.body.contentList, actionUtil);
        lvData.setXListViewListener(this);
        // Load-more starts enabled; each response sets it again from the list size.
        lvData.setPullLoadEnable(true);
        lvData.setPullRefreshEnable(true);
        lvData.setAdapter(listViewAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //获取屏幕
        windowsManagerUtil = new WindowsManagerUtil(getActivity());
        //初始化工具类
        actionUtil = new ActionUtil(getActivity());
        //初始化
        indexDataModel = new IndexDataModel();
        getConfigInfo = new GetConfigInfo(this, getActivity());
        // Clearing model makes the next configInfo call take the first-time branch, even when this
        // instance builds its view again.
        model = null;

        // The page-level config is requested with the click action stored on HomePageActivity, and
        // its JSON is delivered to configInfo.
        getConfigInfo.getConfigInfoData(HomePageActivity.navButtons_onClick);//获取界面的配置数据
    }

    @Override
    public void configInfo(String json) {
        // The first call builds the tab strip from the page config; the calls after it carry a tab
        // config.
        if (model == null) {
            Gson gson = new Gson();
            model = gson.fromJson(json, ConfigModel.class);
            //初始化标题数据
            HomePageActivity.setHeadbar(model, getActivity());
            //判断搜索是否可以使用(如果为空则不使用)
            if (model.viewDesign.body.search != null) {
                fileSearchView.setVisibility(View.VISIBLE);
                fileSearchView.setTvSearchTitleTxt("关键字搜索");
                fileSearchView.setSearch(model.viewDesign.body.search);
                fileSearchView.setStartSearch(this);
            }
            // Also requests the first tab's config, which sends the next configInfo call into the
            // else branch.
            addHeadMenus();
        } else {
            Gson gson = new Gson();
            model = gson.fromJson(json, ConfigModel.class);
            // A newly selected tab always starts again from page 1.
            pagestart = 1;
            //初始化Xlistview
            initXListView();
            getData(model.viewData.ds_Main.url);
        }
    }

    /**
     * 请求数据的方法
     */
    private void getData(String url) {
        //判断url是否合法
        if (url.contains("http:") | url.contains("https:")) {//判断链接是否合法
            String conjonString="";
            //判断是否为&结尾
            String lastStr=url.substring(url.length()-1,url.length());
            //如果最后一个字符是&，不用添加，不是，则是还需要添加&
            if (lastStr.equals("&")){
                conjonString="";
            }else{
                conjonString="&";
            }
            // After this step the url ends with &, so the page value below can always be cut at
            // the next &.
            url=url+conjonString;
            String reUrl="";
            //判断是否已经包含page参数
            if (url.indexOf("page=")!=-1){
                // rePage runs from page= up to the next &. Example with pagestart 2: a url ending
                // in ?page=3&a=1 becomes ?page=3&a=1&, rePage is page=3, and the url turns into
                // ?page=2&a=1&.
                String rePage= url.substring(url.indexOf("page="),url.length());
                rePage =rePage.substring(0,rePage.indexOf("&"));
                //替换现有的page
                reUrl=url.replace(rePage,"page="+pagestart);
            }else{
                // Without a page parameter one is added; e.g. a url ending in ?a=1& with pagestart
                // 1 becomes ?a=1&page=1&.
                reUrl=url+conjonString+"page="+pagestart+"&";
            }
          String httpUrl= ((BaseActivity)getActivity()).getHttpUrl(reUrl);
            //判断地址是否包含this.id字符
            if (httpUrl.contains("this.id")){
                // The literal this.id is replaced with the selected tab's id from tabLayoutId.
                httpUrl=httpUrl.replace("this.id",tabLayoutId);
            }
            urlString=httpUrl;
            Log.e("TabFormFragment","0.pagestart="+pagestart+",url="+httpUrl);
            new StringRequestUtil(getActivity(), httpUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The fragment may be detached by the time the response arrives; without a
                    // host activity the casts and toasts below cannot run, so the response is
                    // dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    IndexDataModel model_ = (IndexDataModel) AnalyseJsonUtil.AnalyseJson(urlString, response, getActivity(), "IndexDataModel");
                    if (model_ == null) {
                        ((BaseActivity) getActivity()).toast("数据读取错误");
                    } else {
                        if (pagestart == 1) {
                            // Page 1 replaces the held model, and later pages append rows; e.g. 20
                            // held plus 15 fetched gives 35.
                            indexDataModel = model_;
                        } else {

                            if (model_.listData != null) {
                                indexDataModel.listData.addAll(model_.listData);
                            }
                        }

                        //设置数据
                        if (StringRequestUtil.dialog != null) {
                            // The loading dialog is a static field shared through
                            // StringRequestUtil.
                            StringRequestUtil.dialog.dismiss();
                        }
                        listViewAdapter.setData(indexDataModel.listData);
                        // With no rows at all, the empty-state text replaces the list and
                        // load-more is turned off.
                        if (indexDataModel == null || indexDataModel.listData == null || indexDataModel.listData.size() == 0) {
                            tvTs.setVisibility(View.VISIBLE);
                            lvData.setVisibility(View.GONE);
                            lvData.setPullLoadEnable(false);
                        } else {
                            tvTs.setVisibility(View.GONE);
                            lvData.setVisibility(View.VISIBLE);
                            // The threshold is applied to the accumulated list, so after a full
                            // first page of 20, load-more stays on even when a later page is short
                            // (20 plus 15 gives 35).
                            if(indexDataModel.listData.size()<20){
                                lvData.setPullLoadEnable(false);
                            }else{
                                lvData.setPullLoadEnable(true);
                            }
                       }

                    }
                }
            }, "正在加载,请稍候...");
        } else {
            ((BaseActivity) getActivity()).toast("url格式错误");
        }
    }

    /**
     * 添加顶部标签的View并给设置样式
     */
    private void addHeadMenus() {
        //定义内容
        List<ConfigModel.ViewDesign.Body.FormView.TabLayout> tabLayout = model.viewDesign.body.formView.tabLayout;
        // One tab view is added per configured tab; with no tabs nothing is selected and no tab
        // config is requested.
        for (int i = 0; i < tabLayout.size(); i++) {
            //获取布局并对布局进行操作
            View view = getActivity().getLayoutInflater().inflate(R.layout.view_tab_item, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, ViewGroup.LayoutParams.MATCH_PARENT);
            // Tabs share the screen width evenly, e.g. 1080 px over 4 tabs gives 270 px each; the
            // width of 10 given to the constructor is overwritten here.
            layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();//设置平分父类布局的宽度
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            View vBottom = view.findViewById(R.id.vBottom);
            //设置bottom默认显示为第一个
            if (i == 0) {
                //记录当前底部线段
                vBottomFgx = vBottom;
                //获取标题TextView
                selectTvTitle = tvTitle;
                //显示线段
                vBottom.setVisibility(View.VISIBLE);
                //设置id
                tabLayoutId = tabLayout.get(i).id;
                // Selecting the first tab by default requests its config, and the resulting
                // callback loads that tab's list.
                getConfigInfo.getConfigInfoData(tabLayout.get(i).onClick);
                //设置文本颜色
                tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                vBottom.setVisibility(View.GONE);
            }
            //设置标题
            tvTitle.setText(tabLayout.get(i).title);
            //设置布局
            view.setLayoutParams(layoutParams);
            llHeadMenus.addView(view);
            //设置布局可以点击
            int finalI = i;
            // finalI copies the loop index so that each listener refers to its own tab.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previously selected line and title, tracked in vBottomFgx and
                    // selectTvTitle, are reset before this tab takes over.
                    vBottomFgx.setVisibility(View.GONE);
                    //获取底部线段
                    v.findViewById(R.id.vBottom).setVisibility(View.VISIBLE);
                    //之前选中的标题恢复为黑色
                    selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                    //获取标题TextView并设置为主色
                    selectTvTitle = (TextView) v.findViewById(R.id.tvTitle);
                    //设置主色调
                    selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                    //赋值线段
                    vBottomFgx = v.findViewById(R.id.vBottom);
                    //记录当前标签的id
                    tabLayoutId = tabLayout.get(finalI).id;
                    //刷新布局
                    getConfigInfo.getConfigInfoData(tabLayout.get(finalI).onClick);
                }
            });
        }

    }

    /**
     * 搜索数据
     */
    private void searchUrlLink(String searchWhere) {
        //先获取搜索url值
        String searchUrl = "";
        // The search url comes from the config when one is set. Otherwise the searchUrl field is
        // used, or the tab's data url when that field is empty.
        if (model.viewDesign.body.search != null && !TextUtils.isEmpty(model.viewDesign.body.search.url)) {
            searchUrl = model.viewDesign.body.search.url;
        } else {
            searchUrl = TextUtils.isEmpty(this.searchUrl) ? model.viewData.ds_Main.url : this.searchUrl;
        }
        // Placeholders are filled in, e.g. kw=this.searchWhere with the keyword abc becomes
        // kw=abc; getData then adds the page parameter.
        searchUrl = searchUrl.replace("this.searchWhere", searchWhere);
        searchUrl = searchUrl.replace("this.searchType", searchType);
        getData(searchUrl);
    }

    @Override
    public void onRefresh() {
        // Refresh requests page 1 with the stored keyword, and the header's refresh state is ended
        // right after the request is issued.
        pagestart=1;
        searchUrlLink(searchWhere);
        lvData.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Load-more requests the next page with the stored keyword, and the response appends its
        // rows.
        pagestart++;
        searchUrlLink(searchWhere);
        lvData.stopLoadMore();
    }

    @Override
    public void startSearch(String searchWhere) {
        try {
            // The keyword is encoded for use in a query string, e.g. a b becomes a+b; if encoding
            // failed, the raw keyword would be kept.
            searchWhere = URLEncoder.encode(searchWhere, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Stored already encoded, so refresh and load-more reuse it without encoding it again.
        this.searchWhere = searchWhere;
        pagestart = 1;

        searchUrlLink(searchWhere);
    }
}
