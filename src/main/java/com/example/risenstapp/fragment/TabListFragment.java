/*
 * Shows a server-driven list screen whose layout and data sources come from a ConfigModel parsed
 * from JSON. onCreateView builds the views in initView and loads page one through getFromListData.
 * That method normalises the URL, sets its page= parameter from pagestart, and either replaces or
 * extends fromListData before handing it to whichever single adapter initView created. Refresh,
 * load-more, search, type changes, year stepping and ActionUtil's changeData callback each adjust
 * part of the URL state (searchUrl, fromrul, searchWhere, searchType, pagestart) and then lead
 * into getFromListData. pagestart must be set before each request, because the response handler
 * reads it to decide between replacing and appending rows.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.adapter.FromListDataAdapter;
import com.example.risenstapp.adapter.FromListDataByTimeAdapter;
import com.example.risenstapp.adapter.ListViewItem3Adapter;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lorvinia.util.TimeUtile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The lint suppression covers the constructors that take arguments; each of them also copies the
 * JSON into the arguments bundle, so the no-argument constructor plus onCreate can rebuild the
 * same model when the system recreates the fragment.
 */
@SuppressLint("ValidFragment")
public class TabListFragment extends Fragment implements ActionUtil.ChangeActivityData, XListView.IXListViewListener,
        FileSearchView.changeViewHeight, FileSearchView.changeSearchType, FileSearchView.startSearch, View.OnClickListener {

    /**
     * initView creates exactly one of adapter, fromListDataByTimeAdapter and adapter3, using the
     * model id and template id; the response handler repeats the same test, so the other two stay
     * null.
     */
    FromListDataAdapter adapter;
    private FromListDataByTimeAdapter fromListDataByTimeAdapter; // 按时间筛选数据adapter
    View view;
    HeadBar headBar;
    XListView xListView;
    ActionUtil actionUtil;
    TextView tvTs;
    ConfigModel model;
    /**
     * Rows accumulated across pages: page 1 replaces the object, and later pages add their rows to
     * its data list.
     */
    FromListData fromListData;
    // 请求的第一页
    int pagestart = 1;
    // 请求每页返回的记录数
    int pageend = 20;
    // 搜索类型
    String searchType = "";

    //主窗体搜索框URL
    String searchUrl = "";
    //主窗体搜索框关键字
    String searchWhere = "";
    FileSearchView fileSearch;
    WindowsManagerUtil wmUtil;
    // 设置返回修改的数据

    private ActionUtil.ChangeActivityData mChangeActivityData;
    // 是否显示HeadBar
    boolean showHeadBar = false;

    /**
     * The raw model JSON is kept so onResume can parse a fresh ConfigModel from it.
     */
    String strModel = "";
    /**
     * URL that onResume reloads; it is set by onCreateView, changeData and searchUrlLink, but not
     * by the year buttons.
     */
    String fromrul = "";

    /**
     * Set at the end of onCreateView so the onResume that directly follows creation does not load
     * page 1 a second time.
     */
    private boolean isRefresh = false;

    public TabListFragment(String strModel) {
        this.strModel = strModel;
        // The model is parsed right away, so onCreate sees a non-null model and skips reading the
        // arguments for fragments built this way.
        model = new Gson().fromJson(this.strModel, ConfigModel.class);
        Bundle arguments = new Bundle();
        arguments.putString("modelJson", strModel);
        setArguments(arguments);
    }

    public TabListFragment(String strModel, boolean isHead) {
        this.strModel = strModel;
        model = new Gson().fromJson(this.strModel, ConfigModel.class);
        this.showHeadBar = isHead;
        Bundle arguments = new Bundle();
        arguments.putString("modelJson", strModel);
        arguments.putBoolean("isHead", isHead);
        setArguments(arguments);
    }

    /** Used by the system when it recreates the fragment: the model comes back from the arguments. */
    public TabListFragment() {
    }

    public static TabListFragment newInstance(String strModel) {
        TabListFragment fragment = new TabListFragment(strModel);
        return fragment;
    }

    public static TabListFragment instance(String strModel) {
        TabListFragment fragment = new TabListFragment(strModel);
        return fragment;
    }

    public static TabListFragment newInstance(String strModel, boolean isHead) {
        TabListFragment fragment = new TabListFragment(strModel, isHead);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is null only when the no-argument constructor ran; "isHead" falls back to the
        // current false value when the bundle lacks it, as with the one-argument constructor.
        if (model == null) {
            strModel = getArguments().getString("modelJson");
            model = new Gson().fromJson(strModel, ConfigModel.class);
            showHeadBar = getArguments().getBoolean("isHead", showHeadBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_fromlist, container, false);
        // searchUrl starts as the main data-source URL; searchUrlLink falls back to it when the
        // search config has no URL.
        searchUrl = model.viewData.ds_Main.url;
        wmUtil = new WindowsManagerUtil(getActivity());
        actionUtil = ActionUtil.newInstance(getActivity());
        // Registers this fragment as the changeData receiver, and keeps a snapshot of the
        // registered object so onResume can tell whether another screen took the slot.
        actionUtil.setChangeActivityData(this);
        mChangeActivityData = actionUtil.changeActivityData;
        initView();
        getFromListData(model.viewData.ds_Main.url);
        fromrul = model.viewData.ds_Main.url;
        isRefresh = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the shared ActionUtil now points at a different receiver, this fragment claims it
        // again so changeData callbacks reach the visible list.
        if (mChangeActivityData != actionUtil.changeActivityData) {
            actionUtil.setChangeActivityData(this);
        }
        if (isRefresh) {
            isRefresh = false;
        } else {
            // Only lists without a contentTop year bar reload on return. The model is parsed again
            // from strModel, the static model of FromListDataAdapter is replaced, and page 1 of
            // fromrul is fetched.
            if (model.viewDesign.body.contentTop == null) {
                model = new Gson().fromJson(this.strModel, ConfigModel.class);
                if (adapter != null) {
                    FromListDataAdapter.setModel(model);
                }
                pagestart = 1;
                getFromListData(fromrul);
            }
        }

    }

    /**
     * 初始化VIEW
     */
    private void initView() {
        xListView = (XListView) view.findViewById(R.id.xListView);
        tvTs = (TextView) view.findViewById(R.id.tvTs);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        // Same three-way adapter choice as in the response handler: the two named model ids use
        // ListViewItem3Adapter, the TAB_LT_STR template uses the by-time adapter, and everything
        // else uses FromListDataAdapter.
        if (!model.id.equals("SMSList_MySend") && !model.id.equals("SMDS_Record")) {
            // SMDS_Record 发文催办
            if (model.viewTemplate.id.equals("TAB_LT_STR")) {
                fromListDataByTimeAdapter = new FromListDataByTimeAdapter(getActivity(), model, actionUtil);
                xListView.setAdapter(fromListDataByTimeAdapter);
            } else {
                adapter = new FromListDataAdapter(getActivity(), model, actionUtil);
                xListView.setAdapter(adapter);
            }
        } else {
            adapter3 = new ListViewItem3Adapter(getActivity(), model, actionUtil, null);
            xListView.setAdapter(adapter3);
        }
        final boolean pauseOnScroll = true;
        // Lets the image loader pause while the list is being scrolled.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, true);
        xListView.setOnScrollListener(listener);
        if (showHeadBar) {
            headBar = (HeadBar) view.findViewById(R.id.headBar);
            headBar.setVisibility(View.VISIBLE);
            headBar.setHeadBarOnclick(this);
            headBar.setTitle(model.viewDesign.top.title);
            // A missing left or right button in the top config hides that side of the HeadBar
            // instead of showing an empty caption.
            if (model.viewDesign.top.leftButton == null) {
                headBar.setBackIsHide(true);
            } else {
                headBar.setLeftText(model.viewDesign.top.leftButton.caption);
                headBar.setBackIsHide(false);
            }
            if (model.viewDesign.top.rightButton == null) {
                headBar.setRightIsHide(true);
            } else {
                headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
                headBar.setRightIsHide(false);
            }
            headBar.setTopInfo(model.viewDesign.top);
        }
        fileSearch = (FileSearchView) view.findViewById(R.id.fileSearch);
        fileSearch.setChangeSearchType(this);
        fileSearch.setChangeViewHeight(this);
        fileSearch.setStartSearch(this);
        // The search box is wired up in every case but made visible only when the body config has
        // a search section.
        if (model.viewDesign.body.search != null) {
            fileSearch.setSearch(model.viewDesign.body.search);
            fileSearch.setVisibility(View.VISIBLE);
        }
        // 会议提醒 start
        RelativeLayout rlTop = (RelativeLayout) view.findViewById(R.id.rlTop);
        RelativeLayout rlCentMenus = (RelativeLayout) view.findViewById(R.id.rlCentMenus);
        TextView tvPreviousItem = (TextView) view.findViewById(R.id.tv_previous_item);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        TextView tvNextItem = (TextView) view.findViewById(R.id.tv_next_item);
        // The year bar appears only with a contentTop config. A button gets a click listener only
        // when its onClick is non-empty and its visible value prints as "true".
        if (model.viewDesign.body.contentTop != null) {
            rlTop.setVisibility(View.VISIBLE);
            if (model.viewDesign.body.contentTop.leftButton != null) {
                tvPreviousItem.setText(String.valueOf(model.viewDesign.body.contentTop.leftButton.caption));
                if (!TextUtils.isEmpty(model.viewDesign.body.contentTop.leftButton.onClick) && String.valueOf(model.viewDesign.body.contentTop.leftButton.visible).equals("true")) {
                    tvPreviousItem.setOnClickListener(this);
                }

            }
            if (model.viewDesign.body.contentTop.middleButton != null) {
                // curYear is set only when a middle button is configured; the left and right
                // handlers parse it as an integer.
                curYear = TimeUtile.getYear();
                if (model.viewDesign.body.contentTop.middleButton.timeType.equals("y")) {
                    tvTime.setText(TimeUtile.getYear());
                }
                if (!TextUtils.isEmpty(model.viewDesign.body.contentTop.middleButton.onClick) && String.valueOf(model.viewDesign.body.contentTop.middleButton.visible).equals("true")) {
                    rlCentMenus.setOnClickListener(this);
                }
            }
            if (model.viewDesign.body.contentTop.rightButton != null) {
                tvNextItem.setText(String.valueOf(model.viewDesign.body.contentTop.rightButton.caption));
                if (!TextUtils.isEmpty(model.viewDesign.body.contentTop.rightButton.onClick) && String.valueOf(model.viewDesign.body.contentTop.rightButton.visible).equals("true")) {
                    tvNextItem.setOnClickListener(this);
                }
            }
        }
        // 会议提醒 end
    }

    private ListViewItem3Adapter adapter3;
    private String urlString = "";

    /**
     * 获取列表数据
     *
     * @param url
     */
    private void getFromListData(String url) {
        // 验证URL是否正确

        String addUrl = "";
        String pageUrl = "";
        // Any URL without "http:" or "https:" in it is rejected with a toast and no request is
        // made.
        if (url.contains("http:") || url.contains("https:")) {
            // Forces a trailing "&", so the "page=" parameter below always has an "&" after it to
            // end on.
            if (url.substring(url.length() - 1, url.length()).equals("&")) {
                addUrl = "";
            } else {
                addUrl = "&";
            }
            url = url + addUrl;
            // 如果已经存在PAGE
            if (url.indexOf("page=") != -1) {
                String urlPage = url.substring(url.indexOf("page="), url.length());
                String index = urlPage.substring(0, urlPage.indexOf("&"));
                pageUrl = url.replace(index, "page=" + pagestart);
            } else {
                // 不存在PAGE的情况下判断URL有没有以&结尾
                pageUrl = url + addUrl + "page=" + pagestart + "&";
            }
            // 获取非源生态网络访问地址
            urlString = ((BaseActivity) getActivity()).getHttpUrl(pageUrl);
            // The callback reads pagestart and the adapters when the response arrives, so it uses
            // their values at that moment, not at request time.
            new StringRequestUtil(getActivity(), urlString, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {
                    // 请求响应后在此添加数据到 xListView
                    if (responseString.contains("{\"IsSuccess\":false}")) {
                        ((BaseActivity) getActivity()).toast("数据读取错误");
                    } else {
                        // Every "{}" in the body becomes an empty JSON string before parsing.
                        responseString = responseString.replace("{}", "\"\"");
                        FromListData data = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, responseString, getActivity(), "FromListData");
                        if (data == null) {
                            ((BaseActivity) getActivity()).toast("数据读取错误");
                        } else {
                            // Page 1 replaces the whole list; later pages append only when the new
                            // page has rows.
                            if (pagestart == 1) {
                                fromListData = data;
                            } else {
                                if (data.data != null) {
                                    fromListData.data.addAll(data.data);
                                }
                            }
                            // The loading dialog is a static field on StringRequestUtil, so this
                            // dismisses whichever dialog was shown last.
                            if (StringRequestUtil.dialog != null) {
                                StringRequestUtil.dialog.dismiss();
                            }
                            // The three empty cases hide the list, show the tip view and turn off
                            // load-more; the server's tips text replaces the default only when it
                            // is neither empty nor null ("null" is what String.valueOf gives for
                            // null).
                            if (fromListData == null) {
                                tvTs.setVisibility(View.VISIBLE);
                                xListView.setVisibility(View.GONE);
                                xListView.setPullLoadEnable(false);
                            } else if (fromListData.data == null) {
                                if (!String.valueOf(fromListData.tips).equals("") & !String.valueOf(fromListData.tips).equals("null")) {
                                    tvTs.setText(String.valueOf(fromListData.tips));
                                }
                                tvTs.setVisibility(View.VISIBLE);
                                xListView.setVisibility(View.GONE);
                                xListView.setPullLoadEnable(false);
                            } else if (fromListData.data.size() == 0) {
                                if (!String.valueOf(fromListData.tips).equals("") & !String.valueOf(fromListData.tips).equals("null")) {
                                    tvTs.setText(String.valueOf(fromListData.tips));
                                }
                                tvTs.setVisibility(View.VISIBLE);
                                xListView.setVisibility(View.GONE);
                                xListView.setPullLoadEnable(false);
                            } else {
                                tvTs.setVisibility(View.GONE);
                                xListView.setVisibility(View.VISIBLE);
                                // Load-more stays on only when the latest page brought at least 20
                                // rows; a shorter page is taken as the last one.
                                if (data.data == null || data.data.size() < 20) {
                                    xListView.setPullLoadEnable(false);
                                } else {
                                    xListView.setPullLoadEnable(true);
                                }
                            }
                            if (!model.id.equals("SMSList_MySend") && !model.id.equals("SMDS_Record")) {
                                // SMDS_Record 发文催办
                                if (model.viewTemplate.id.equals("TAB_LT_STR")) {
                                    // Every adapter gets the accumulated list, so paging
                                    // appends rows in each of them.
                                    fromListDataByTimeAdapter.setData(fromListData);
                                    fromListDataByTimeAdapter.notifyDataSetChanged();
                                } else {
                                    adapter.setData(fromListData);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                adapter3.setData(fromListData);
                                adapter3.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }, "正在读取,请稍候...");
        } else {
            Toast.makeText(getActivity(), "url格式错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // A new ActionUtil is created on each click and replaces the field used elsewhere.
        actionUtil = ActionUtil.newInstance(getActivity());
        // 标题栏返回按钮点击事件
        if (v.getId() == R.id.tvBack) {

            // After the left button's configured action runs, a "refresh" broadcast is sent so
            // listening list screens can reload.
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
            // 通知列表页面刷新
            Intent _Intent = new Intent("refresh");
            getActivity().sendBroadcast(_Intent);
        } else if (v.getId() == R.id.ivRight) {
            // Actions containing "openRSView" go through getConfigInfo. If the action mentions
            // "this.itemId", the host activity's "onclickItemId" extra is passed; otherwise the
            // button caption is.
            if (model.viewDesign.top.rightButton.onClick.contains("openRSView")) {
                if (model.viewDesign.top.rightButton.onClick.contains("this.itemId")) {
                    actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, getActivity().getIntent().getStringExtra("onclickItemId"));
                } else {
                    actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption);
                }

            } else {
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
            }

        } else if (v.getId() == R.id.fileSearch) {
            actionUtil.getConfigInfo(model.viewDesign.body.search.onClick, model.viewTemplate.id);
        } else if (v.getId() == R.id.tv_previous_item) { // 左按钮
            getLeftDataByTime();
        } else if (v.getId() == R.id.tv_next_item) { // 右按钮
            getRightDataByTime();
        } else if (v.getId() == R.id.rlCentMenus) {
            // The middle button's action receives the year currently shown in tvTime.
            actionUtil.setOnclick(model.viewDesign.body.contentTop.middleButton.onClick, model.viewDesign.body.contentTop.middleButton.caption, model.viewDesign.menus, tvTime.getText().toString(), model.viewTemplate.id);
        }
    }

    // 设置返回修改的数据
    @Override
    public void changeData(String url) {
        // With a year bar, the value passed back is treated as the selected year rather than as a
        // title/URL pair.
        if (model.viewDesign.body.contentTop != null) {
            getMiddleDataByTime(url);
            return;
        }
        pagestart = 1;
        // 将字符串分割
        String[] subUrl = actionUtil.subTxtArray(url);
        if (subUrl.length < 2) {
            ((BaseActivity) getActivity()).toast("数据配置错误!");
        } else {
            // 设置HeadBar标题
            if (headBar != null) {
                headBar.setTitle(subUrl[0]);
            }
            searchUrl = subUrl[1];
            fromrul = subUrl[1];
            // 查询URL
            getFromListData(searchUrl);
            // Scrolls back to the first row, since the list now holds page 1 of a different URL.
            xListView.setSelection(0);
        }

    }



    /******************************* 会议提醒start*******************************/
    private TextView tvTime; // 正中间时间
    /**
     * Year shown in the bar, kept as text and converted to an integer only when stepping.
     */
    private String curYear;

    private void getMiddleDataByTime(String url) {
        curYear = url;
        tvTime.setText(url);
        gettDataByTime(url, model.viewDesign.body.contentTop.middleButton.onClick);
    }

    private void getLeftDataByTime() {
        // Moves one year back; a shown year of 10 becomes 9, and that value replaces the
        // meeting-time placeholder in the left button's action URL.
        curYear = String.valueOf(Integer.valueOf(curYear) - 1);
        tvTime.setText(curYear);
        gettDataByTime(curYear, model.viewDesign.body.contentTop.leftButton.onClick);
    }

    private void getRightDataByTime() {
        curYear = String.valueOf((Integer.valueOf(curYear) + 1));
        tvTime.setText(curYear);
        gettDataByTime(curYear, model.viewDesign.body.contentTop.rightButton.onClick);
    }

    /**
     * Joins the parts of the action string into one URL. The first part is the base, the first
     * later part is added after "?", and the rest after "&" unless the URL already ends in "&".
     * For example, parts "a", "b=1" and "c=2" give "a?b=1&c=2".
     */
    private void gettDataByTime(String url, String onClick) {
        String[] subUrl = actionUtil.subTxtArray(onClick);
        String uu = "";
        for (int i = 0; i < subUrl.length; i++) {
            if (i == 0) {
                uu = subUrl[i];
            } else {
                if (uu.contains("?")) {
                    if (uu.substring(uu.length() - 1, uu.length()).equals("&")) {
                        uu += subUrl[i];
                    } else {
                        uu += "&" + subUrl[i];
                    }
                } else {
                    uu += "?" + subUrl[i];
                }
            }
        }
        // Every "[this.meetingTime]" is replaced by the chosen year, and searchUrl is updated so
        // later searches and refreshes keep that year.
        uu = uu.replace("[this.meetingTime]", url);
        searchUrl = uu;
        getFromListData(uu);
    }

    /******************************* 会议提醒end*******************************/
    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Reloads page 1 through the search path so the current search text and type still apply.
        pagestart = 1;
        searchUrlLink(searchWhere);
        // stopRefresh runs right after the request is issued, not when its response comes back.
        xListView.stopRefresh();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Moves to the next page; because pagestart is then above 1, the response handler appends
        // the new rows.
        pagestart = pagestart + 1;
        searchUrlLink(searchWhere);
        xListView.stopLoadMore();
    }

    @Override
    public void changeViewHeight(boolean isShow) {
        if (isShow) {
            // The search box is 80dp tall when expanded and 40dp when collapsed, with 5dp margins
            // on all sides; LinearLayout params assume the box sits in a LinearLayout.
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
    public void changeSearchType(String searchTypeTemp, boolean isSearch) {
        // The type is always stored, but the list is reloaded only when the caller asks for a
        // search.
        this.searchType = searchTypeTemp;
        if (isSearch) {
            pagestart = 1;
            searchUrlLink(searchWhere);
        }
    }

    @Override
    public void startSearch(String searchWhereTemp) {
        try {
            // The keyword is URL-encoded before it is stored and placed into the URL. UTF-8
            // support is required on every Java platform, so the catch is not expected to run.
            searchWhereTemp = URLEncoder.encode(searchWhereTemp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.searchWhere = searchWhereTemp;
        pagestart = 1;
        searchUrlLink(searchWhereTemp);
    }

    private void searchUrlLink(String searchWhereStr) {
        String url = "";
        // Uses the search config's URL; when there is none, or it is empty, the current searchUrl
        // is used instead.
        if (model.viewDesign.body.search == null) {
            url = null;
        } else {
            url = model.viewDesign.body.search.url;
        }
        if (String.valueOf(url).equals("") | String.valueOf(url).equals("null")) {
            url = searchUrl;
        }
        // Fills the "this.searchWhere" and "this.searchType" placeholders with the encoded keyword
        // and the selected type.
        url = url.replace("this.searchWhere", searchWhereStr);
        url = url.replace("this.searchType", searchType);
        if (url.contains("http://")) {
            fromrul = url;
        }
        getFromListData(url);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String cls = "";
        // Whenever the returned Intent names a component, the list is reloaded with the current
        // search text; together the two class-name checks cover every class name.
        if (data != null) {
            if (data.getComponent() != null) {
                cls = data.getComponent().getClassName();
                if (!cls.contains("com.lorvinia.zxing.TCMipcaActivityCapture")) {
                    searchUrlLink(searchWhere);
                }
                if (cls.contains("com.lorvinia.zxing.TCMipcaActivityCapture")) {
                    searchUrlLink(searchWhere);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only FromListDataAdapter exposes a receiver here, so the other two adapters need no
        // unregistering.
        if (adapter != null && adapter.br != null) {
            getActivity().unregisterReceiver(adapter.br);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the callback on ActionUtil so changeData no longer reaches a detached fragment.
        actionUtil.setChangeActivityData(null);
    }
}
