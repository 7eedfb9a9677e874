/*
 * Loads a configuration chosen by the "onClick" argument, then fetches and shows the list that
 * configuration describes. onAttach reads the argument, init sets up the list and a broadcast
 * receiver and asks GetConfigInfo for the configuration, and configInfo parses it into model, sets
 * the head bar and starts the first data request. Each response is parsed into indexDataModel and
 * bound through a newly built ListFormAdapter1. Later reloads come from onResume and from the
 * "com.updatemsg" broadcast, and both do nothing until model is set.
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

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.ListFormAdapter1;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

public class ListFormFragment1 extends Fragment implements GetConfigInfo.ConfigInfo, XListView.IXListViewListener {
    private XListView myListView1;
    /**
     * Action string handed to getConfigInfoData; stays "" when no arguments are set.
     */
    private String ONCLICK = "";
    private ConfigModel model = null;
    private IndexDataModel indexDataModel;
    private ActionUtil actionUtil;
    private ListFormAdapter1 listFormAdapter1;
    private GetConfigInfo getConfigInfo;
    private String url = "";
    private RefreshDataBroadcastReceiver fbr;

    @SuppressLint("NewApi")
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            // The default "" is returned when the key is absent or mapped to null.
            ONCLICK = getArguments().getString("onClick", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.layout_listview, null);
        init(view);
        return view;
    }

    private void init(View view) {
        myListView1 = (XListView) view.findViewById(R.id.xListView1);
        // Both pull gestures are off here, and no XListView listener is set in this class.
        myListView1.setPullLoadEnable(false);
        myListView1.setPullRefreshEnable(false);
        // Clearing model makes onResume and the receiver skip reloading until configInfo delivers
        // the new configuration.
        model = null;
        actionUtil = new ActionUtil(getActivity());
        getConfigInfo = new GetConfigInfo(this, getActivity());

        if (fbr != null) {
            getActivity().unregisterReceiver(fbr);
        }
        fbr = new RefreshDataBroadcastReceiver();
        IntentFilter filterfrs = new IntentFilter();
        filterfrs.addAction("com.updatemsg");
        // Every view creation registers a new receiver here after unregistering the earlier one;
        // onDestroy unregisters the one held in fbr.
        getActivity().registerReceiver(fbr, filterfrs);
        // Called last, after the receiver is in place; configInfo receives the result.
        getConfigInfo.getConfigInfoData(ONCLICK);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before configInfo has run, model is null and resume does nothing; afterwards each resume
        // reloads the list and resets the head bar.
        if(model!=null){
            // An empty main url skips only the reload; the head bar is still set.
            if(!TextUtils.isEmpty(model.viewData.ds_Main.url))
            {
                String url =((BaseActivity)getActivity()).getHttpUrl(model.viewData.ds_Main.url);
                getData(url);
            }
            HomePageActivity.setHeadbar(model, getActivity());
        }
    }

    @Override
    public void configInfo(String string) {
        Gson gson = new Gson();
        // model is assigned before the activity check, so onResume and the receiver can use it
        // even when this call returns early.
        model = gson.fromJson(string, ConfigModel.class);
        if (getActivity() == null) {
            // Returns while detached, since getHttpUrl and setHeadbar need the hosting activity.
            return;
        }
        url = ((BaseActivity) getActivity()).getHttpUrl(model.viewData.ds_Main.url);
        HomePageActivity.setHeadbar(model, getActivity());
        getData(url);
    }

    // 请求地址取自字段 url(由 configInfo 设置)
    private void getData(String requestUrl) {
        new StringRequestUtil(getActivity(), url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The loading dialog is held statically on StringRequestUtil and is dismissed
                // before parsing.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                // A response that arrives after the fragment is detached is ignored.
                if (getActivity() != null) {
                    indexDataModel = (IndexDataModel) ((BaseActivity) getActivity()).analyseJsonUtil.AnalyseJson(url, s, getActivity(), "IndexDataModel");
                    if (indexDataModel != null) {
                        // A new adapter is built for each response from listData, the configured
                        // contentList and model.
                        listFormAdapter1 = new ListFormAdapter1(getActivity(), indexDataModel.listData, model.viewDesign.body.contentList, model, actionUtil);
                        myListView1.setAdapter(listFormAdapter1);
                        // Fewer than 20 rows turns load-more off: 12 rows disables it, while 20 or
                        // more leaves the setting as init left it, which is off.
                        if (indexDataModel.listData.size() < 20) {
                            myListView1.setPullLoadEnable(false);
                        }
                    }

                }
            }
        }, "正在加载,请稍候...");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销在init()中注册的广播
        if (fbr != null) {
            getActivity().unregisterReceiver(fbr);
        }
    }

    /**
     * Reloads the list whenever a "com.updatemsg" broadcast arrives while this receiver is
     * registered.
     */
    class RefreshDataBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same guard as onResume: broadcasts are ignored until a configuration with a
            // non-empty main url is loaded.
            if (model != null && !TextUtils.isEmpty(model.viewData.ds_Main.url)) {
                String url = ((BaseActivity) getActivity()).getHttpUrl(model.viewData.ds_Main.url);
                getData(url);
            }
        }
    }
}
