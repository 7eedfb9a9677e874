/*
 * Shows a paged list built from a config model. The model JSON is parsed at construction or, after
 * recreation, in onCreate, and onCreateView then requests the model's main data url. The response
 * handler keeps one FromListData, replacing it when pagestart is 1 and appending rows otherwise.
 * It then pushes that data into the adapter and switches between the list and the empty-state
 * text. onRefresh and onLoadMore set pagestart and end the list's pull states, and the handler
 * reads that counter when the next response arrives.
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
import com.example.risenstapp.adapter.StarRatingAdapter;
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
public class StarRatingListFragment extends Fragment implements ActionUtil.ChangeActivityData, XListView.IXListViewListener {


    /**
     * Page counter read by the response handler: 1 replaces the held data, and any larger value
     * appends to it.
     */
    private int pagestart = 1;
    /**
     * Resolved request url, also handed to the JSON parser together with the response.
     */
    private String urlString;

    /**
     * Data accumulated across pages; it stays null until the first successful response.
     */
    private FromListData fromListData;
    private XListView xListView;
    private TextView tvTs;
    private ActionUtil actionUtil;
    private StarRatingAdapter adapter;
    private String  strModel;
    private  ConfigModel  model;

    /**
     * The JSON is parsed here and kept in a field, and in the arguments, so the system can
     * recreate this fragment through the empty constructor.
     */
    public StarRatingListFragment(String modelJson) {
        strModel=modelJson;
        Gson gson=new Gson();
        model = gson.fromJson(modelJson, ConfigModel.class);
        Bundle arguments = new Bundle();
        arguments.putString("modelJson", modelJson);
        setArguments(arguments);
    }

    /** Used by the system when it recreates the fragment: the model comes back from the arguments. */
    public StarRatingListFragment() {
    }


    public static StarRatingListFragment newInstance(String modelJson) {
        StarRatingListFragment fragment = new StarRatingListFragment(modelJson);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // model is null after the no-argument constructor, as on system recreation; onCreate runs
        // before onCreateView, so the model is ready when its url is read there.
        if (model == null) {
            strModel = getArguments().getString("modelJson");
            model = new Gson().fromJson(strModel, ConfigModel.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fromlist, container, false);
        //初始化工具类
        actionUtil = ActionUtil.newInstance(getActivity());
        actionUtil.setChangeActivityData(this);
        //初始化布局
        initView(view);
        // First request; pagestart is still 1, so its response replaces rather than appends.
        getFromListData( model.viewData.ds_Main.url);
        return view;
    }
    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.xListView);
        tvTs = (TextView) view.findViewById(R.id.tvTs);
        // The adapter gets the config model and the action helper up front, and is fed rows later
        // through setData.
        adapter = new StarRatingAdapter(getActivity(), model, actionUtil);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);

        //设置滚动监听
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void getFromListData(String url) {
        // Only urls containing an http or https scheme are requested; anything else shows a
        // format-error toast.
        if (url.contains("http:") | url.contains("https:")) {
            //获取地址
            urlString =((BaseActivity)getActivity()).getHttpUrl(url);
            new StringRequestUtil(getActivity(), urlString, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A body with the literal failure marker is reported as a read error, and the
                    // current list is left unchanged.
                    if(response.contains("{\"IsSuccess\":false}")) {
                        ((BaseActivity)getActivity()).toast("数据读取错误");
                    }else{
                        // A null parse result is treated as a read error as well.
                        FromListData fromListData_ = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, response, getActivity(), "FromListData");
                        if (fromListData_ == null) {
                            ((BaseActivity)getActivity()).toast("数据读取错误");
                        } else {
                            if (pagestart == 1) {
                                //表示第一次加载
                                fromListData = fromListData_;
                            } else {
                                // On later pages the new rows are added to the held list, e.g. 20
                                // held plus 20 fetched on page 2 gives 40 rows.
                                if (fromListData_.data != null) {
                                     fromListData.data.addAll(fromListData_.data);
                                }
                            }
                            //设置数据
                            if (StringRequestUtil.dialog != null) {
                                // The loading dialog is a static field shared through
                                // StringRequestUtil, so it is dismissed here once parsed data is
                                // ready.
                                StringRequestUtil.dialog.dismiss();
                            }
                            //初始化适配器
                            adapter.setData( fromListData);
                            if (fromListData != null && fromListData.data.size() != 0) {
                                tvTs.setVisibility(View.GONE);
                                xListView.setVisibility(View.VISIBLE);
                                // The size of the page just fetched decides paging: a full page of
                                // 20 or more rows keeps load-more on, while a short page, say 13
                                // rows, is taken as the last one and turns it off.
                                if(fromListData_.data.size()<20){
                                    xListView.setPullLoadEnable(false);
                                }else{
                                    xListView.setPullLoadEnable(true);
                                }

                            } else {
                                // With no rows the empty-state text replaces the list and
                                // load-more is turned off.
                                tvTs.setVisibility(View.VISIBLE);
                                xListView.setVisibility(View.GONE);
                                xListView.setPullLoadEnable(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, "正在读取,请稍候...");
        } else {
            Toast.makeText(getActivity(), "url格式错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void changeData(String url) {

    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the next response replace the list instead of appending to it.
        pagestart =1;
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Raising the counter makes the next response append its rows to the held list.
        pagestart++;
        xListView.stopLoadMore();
    }
}
