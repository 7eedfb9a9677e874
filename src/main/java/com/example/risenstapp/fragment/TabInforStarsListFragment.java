/*
 * Shows a paged list in a tab whose source URL can be switched while the fragment is running. The
 * starting URL comes from the ConfigModel. It can be changed by the activity through the
 * RefreshData callback (refreshData) or by a com.refreshdata broadcast, which is registered in
 * onAttach and unregistered in onDestroy. Each load goes through getFromListData. That method adds
 * or rewrites the page parameter using pagestart, fills in this.id from tabLayoutId, sends the
 * request and then replaces or extends the held FromListData. searchUrl holds the last URL, so
 * pull-to-refresh and load-more can reload the same source.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.TabInformationActivity;
import com.example.risenstapp.adapter.ListViewItem1Adapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

@SuppressLint("ValidFragment")
public class TabInforStarsListFragment extends Fragment implements XListView.IXListViewListener,TabInformationActivity.RefreshData {
    private View view;
    private XListView xListView;
    private ConfigModel model;
    private ListViewItem1Adapter adapter;
    private FromListData fromListData;
    private int pagestart = 1;
    private String urlString;
    private ActionUtil actionUtil;
    private TextView tvTs;
    /**
     * Receiver registered in onAttach; it stays non-null until the fragment is destroyed, when
     * onDestroy unregisters it.
     */
    private RefreshDataBroadcastReceiver fbr;
    /**
     * Last base URL loaded, without the page rewrite; refresh, load-more and the broadcast all
     * reload from it.
     */
    private String searchUrl;
    /**
     * Tab id given by refreshData; while it is null, any this.id in the URL is left as it is.
     */
    private String tabLayoutId;

    public TabInforStarsListFragment(String json) {
        model = new Gson().fromJson(json, ConfigModel.class);
        Bundle arguments = new Bundle();
        arguments.putString("modelJson", json);
        setArguments(arguments);
    }

    /** Used by the system when it recreates the fragment: the model comes back from the arguments. */
    public TabInforStarsListFragment() {
    }

    public static TabInforStarsListFragment newInstance(String json) {
        TabInforStarsListFragment tabInforChildFragment = new TabInforStarsListFragment(json);
        return tabInforChildFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (model == null) {
            model = new Gson().fromJson(getArguments().getString("modelJson"), ConfigModel.class);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fbr = new RefreshDataBroadcastReceiver();//广播 refreshdata
        IntentFilter filterfrs = new IntentFilter();
        filterfrs.addAction("com.refreshdata");
        // Every com.refreshdata broadcast sent while the fragment is attached reloads page 1 of
        // searchUrl.
        getActivity().registerReceiver(fbr, filterfrs);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_fromlist, container, false);
        actionUtil = ActionUtil.newInstance(getActivity());
        // The adapter gets the contentList layout from the model; its rows are supplied later
        // through setData.
        adapter = new ListViewItem1Adapter(getActivity(), model.viewDesign.body.contentList, actionUtil);
        initView();
        searchUrl = model.viewData.ds_Main.url;
        getFromListData(model.viewData.ds_Main.url);
        return view;
    }

    private void initView() {
        xListView = (XListView) view.findViewById(R.id.xListView);
        tvTs = (TextView) view.findViewById(R.id.tvTs);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // Registers this fragment with the activity so the activity can call refreshData when
        // another tab is chosen.
        TabInformationActivity.setRefreshDataListener(this);//接口callback
    }

    private void getFromListData(String url) {
        // Null or empty URLs stop the load with a toast, because the substring call below needs at
        // least one character.
        if (TextUtils.isEmpty(url)) {
            ((BaseActivity)getActivity()).toast("数据转换错误");
        } else {
            if (!url.contains("http:") && !url.contains("https:")) {
                ((BaseActivity)getActivity()).toast("url格式错误");
            } else {
                String temp = "";
                // Makes the URL end with an ampersand, so the page lookup below always finds an
                // ampersand after the page value.
                if (url.substring(url.length() - 1, url.length()).equals("&")) {
                    temp = "";
                } else {
                    temp = "&";
                }
                url += temp;
                String tempUrl = "";
                if (url.indexOf("page=") != -1) {
                    String tsr = url.substring(url.indexOf("page="), url.length());
                    tempUrl = url.replace(tsr.substring(0, tsr.indexOf("&")), "page=" + pagestart);
                } else {
                    tempUrl = url + temp + "page=" + pagestart + "&";
                }

                // The host activity must be a BaseActivity for this cast to work.
                urlString = ((BaseActivity)getActivity()).getHttpUrl(tempUrl);
                if (urlString.contains("this.id") && tabLayoutId != null) {//这里的ID可能会变 取接口返回的ID
                    urlString = urlString.replace("this.id", tabLayoutId);
                }
                new StringRequestUtil(
                        getActivity(), urlString, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.contains("{\"IsSuccess\":false}")) {
                            ((BaseActivity)getActivity()).toast("数据读取错误");
                        } else {
                            // Empty JSON objects are turned into empty strings before parsing, for
                            // example {"t":{}} becomes {"t":""}.
                            response = response.replace("{}", "\"\"");
                            FromListData fromListData = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, response, getActivity(), "FromListData");

                            if (fromListData == null) {
                                ((BaseActivity)getActivity()).toast("数据读取错误");
                            } else {
                                // Page 1 replaces the held result, and any higher page appends its
                                // rows to the held list.
                                if (pagestart == 1) {
                                    TabInforStarsListFragment.this.fromListData = fromListData;
                                } else {
                                    if (fromListData.data != null)
                                        TabInforStarsListFragment.this.fromListData.data.addAll(fromListData.data);
                                }
                                if (StringRequestUtil.dialog != null) {
                                    StringRequestUtil.dialog.dismiss();
                                }
                                // The list shows when the combined data has rows; otherwise the
                                // tvTs hint is shown and load-more is turned off.
                                if (TabInforStarsListFragment.this.fromListData != null && TabInforStarsListFragment.this.fromListData.data != null && TabInforStarsListFragment.this.fromListData.data.size() != 0) {
                                    tvTs.setVisibility(View.GONE);
                                    xListView.setVisibility(View.VISIBLE);
                                    // Load-more stays on only while the latest page has 20 or more
                                    // rows; a shorter or missing page counts as the last one.
                                    if (fromListData.data == null || fromListData.data.size() < 20) {
                                        xListView.setPullLoadEnable(false);
                                    } else {
                                        xListView.setPullLoadEnable(true);
                                    }
                                } else {
                                    tvTs.setVisibility(View.VISIBLE);
                                    xListView.setVisibility(View.GONE);
                                    xListView.setPullLoadEnable(false);
                                }
                                // The adapter receives the combined row list, not the single page
                                // that just arrived.
                                adapter.setData(TabInforStarsListFragment.this.fromListData.data);
                            }
                        }

                    }
                }, "正在读取,请稍候...");
            }
        }
    }

    @Override
    public void onRefresh() {
        pagestart = 1;
        // The page counter is reset before the request is built, so the rewritten URL asks for
        // page=1.
        getFromListData(searchUrl);
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        pagestart++;
        // The counter is raised first, so the request asks for the next page, and the reply is
        // appended to the held rows.
        getFromListData(searchUrl);
        xListView.stopLoadMore();
    }

    /**
     * 动态更换数据
     */
    @Override
    public void refreshData(String url, String tabLayoutId) {
        // The tab id must be stored before the request is built, because the this.id substitution
        // reads it. The page counter starts again at 1 for the new tab.
        this.tabLayoutId = tabLayoutId;
        pagestart = 1;
            getFromListData(url);
            // Storing the URL lets later refresh and load-more calls reuse the new tab's source.
            searchUrl = url;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fbr != null) {
            // Unregisters the receiver that onAttach registered on the same activity.
            getActivity().unregisterReceiver(fbr);
        }
    }

    class RefreshDataBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A com.refreshdata broadcast reloads searchUrl starting again at page 1.
            pagestart = 1;
            getFromListData(searchUrl);
        }
    }
}
