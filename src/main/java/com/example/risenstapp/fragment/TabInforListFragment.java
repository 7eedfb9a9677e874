/*
 * Shows a server-fetched list inside a tab, configured by a JSON ConfigModel. The model is parsed
 * in the constructor and also kept as the modelJson argument, so onCreate can rebuild it when the
 * fragment is recreated through the no-argument constructor. onCreateView builds the ActionUtil
 * and TabInforListAdapter, wires the XListView in initView, then requests the ds_Main URL. The
 * response callback parses the reply into FromListData, hands it to the adapter and switches
 * between the list and the tvTs hint. The pagestart counter decides whether a response replaces
 * the held data or is appended to it.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.adapter.TabInforListAdapter;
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
public class TabInforListFragment extends Fragment implements ActionUtil.ChangeActivityData, XListView.IXListViewListener {
    /**
     * Root of the inflated layout; initView looks up its child views here, so it must be set
     * before initView runs.
     */
    private View view;
    private XListView xListView;
    private ConfigModel model;
    private TabInforListAdapter adapter;
    private FromListData fromListData;
    /**
     * Page number of the next response: 1 replaces the held data, anything higher appends to it.
     */
    private int pagestart = 1;
    private String urlString;
    private ActionUtil actionUtil;
    private TextView tvTs;

    public TabInforListFragment(String json) {
        model = new Gson().fromJson(json, ConfigModel.class);
        Bundle arguments = new Bundle();
        arguments.putString("modelJson", json);
        setArguments(arguments);
    }

    /** Used by the system when it recreates the fragment: the model comes back from the arguments. */
    public TabInforListFragment() {
    }

    @SuppressLint("ValidFragment")
    public static TabInforListFragment newInstance(String json) {
        TabInforListFragment framentInstance = new TabInforListFragment(json);
        return framentInstance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is null only when the system created the fragment without the JSON
        // constructor, so it is parsed again from the saved argument.
        if (model == null) {
            model = new Gson().fromJson(getArguments().getString("modelJson"), ConfigModel.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_fromlist, container, false);
        actionUtil = ActionUtil.newInstance(getActivity());
        actionUtil.setChangeActivityData(this);
        adapter = new TabInforListAdapter(getActivity(), model, actionUtil);
        initView();
        // A fresh request is sent each time the view is created, so a rebuilt view reloads the
        // first page.
        getFromListData(model.viewData.ds_Main.url);
        return view;
    }

    private void initView() {
        xListView = (XListView) view.findViewById(R.id.xListView);
        tvTs = (TextView) view.findViewById(R.id.tvTs);
        // The load-more footer stays off until a response brings a page of at least 20 rows.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);
        // The two true flags pause image loading while the list scrolls and while it flings.
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void getFromListData(String url) {
        // The URL only has to contain http: or https: somewhere; otherwise a toast is shown and no
        // request is sent.
        if (!url.contains("http:") && !url.contains("https:")) {
            Toast.makeText(getActivity(), "url格式错误", Toast.LENGTH_SHORT).show();
        } else {
            // The host activity must be a BaseActivity, or this cast throws a ClassCastException.
            urlString = ((BaseActivity) getActivity()).getHttpUrl(url);
            new StringRequestUtil(
                    getActivity(), urlString, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A reply containing the IsSuccess false object anywhere counts as a failure.
                    if (response.contains("{\"IsSuccess\":false}")) {
                        ((BaseActivity) getActivity()).toast("数据读取错误");
                    } else {
                        // Empty JSON objects become empty strings before parsing, so {"title":{}}
                        // is read as {"title":""}.
                        response = response.replace("{}", "\"\"");
                        FromListData fromListData = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, response, getActivity(), "FromListData");
                        if (fromListData == null) {
                            ((BaseActivity) getActivity()).toast("数据读取错误");
                        } else {
                            if (pagestart == 1) {
                                TabInforListFragment.this.fromListData = fromListData;
                            } else {
                                if (fromListData.data != null)
                                    TabInforListFragment.this.fromListData.data.addAll(fromListData.data);
                            }
                            if (StringRequestUtil.dialog != null) {
                                StringRequestUtil.dialog.dismiss();
                            }
                            adapter.setData(TabInforListFragment.this.fromListData);
                            // A result without a row list shows the empty hint.
                            if (TabInforListFragment.this.fromListData != null && TabInforListFragment.this.fromListData.data != null && TabInforListFragment.this.fromListData.data.size() != 0) {
                                tvTs.setVisibility(View.GONE);
                                xListView.setVisibility(View.VISIBLE);
                                // A page of fewer than 20 rows is taken as the last one, so
                                // pull-to-load is turned off.
                                if (fromListData.data.size() < 20) {
                                    xListView.setPullLoadEnable(false);
                                } else {
                                    xListView.setPullLoadEnable(true);
                                }
                            } else {
                                tvTs.setVisibility(View.VISIBLE);
                                xListView.setVisibility(View.GONE);
                                xListView.setPullLoadEnable(false);
                            }
                            // Redraws the list after both the data and the visibility have
                            // changed.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, "正在读取,请稍候...");
        }
    }

    /**
     * Required by ActionUtil.ChangeActivityData; it does nothing in this fragment.
     */
    @Override
    public void changeData(String Data) {

    }

    @Override
    public void onRefresh() {
        pagestart = 1;
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        pagestart++;
        xListView.stopLoadMore();
    }
}
