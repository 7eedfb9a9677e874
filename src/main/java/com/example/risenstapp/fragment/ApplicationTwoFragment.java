/*
 * Shows a list whose header holds a grid, both filled from the data held statically on
 * HomePageActivity. onCreateView inflates the layout, builds the helpers, registers this fragment
 * as HomePageActivity's refresh callback, then init wires the header and both adapters. Grid taps
 * either open a web view or fetch configuration through ActionUtil, depending on the tapped item's
 * action. refreshData rebinds both adapters when the activity calls it, and onDestroy unregisters
 * the receiver the list adapter may hold.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.ApplicationTwoListAdapter;
import com.example.risenstapp.adapter.IndexGridAdapter;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.WindowsManagerUtil;

public class ApplicationTwoFragment extends Fragment implements HomePageActivity.ChangeRefreshData{

    ListView xListView;
    View headView;
    View view;
    GridView gridView;
    IndexGridAdapter adapter;
    ActionUtil actionUtil;
    WindowsManagerUtil windowsManagerUtil;
    /**
     * The grid item most recently tapped, reassigned on each click.
     */
    IndexDataModel.Data data;
    private ApplicationTwoListAdapter listAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frament_applicationtwo, container, false);
        actionUtil = new ActionUtil(getActivity());
        windowsManagerUtil = new WindowsManagerUtil(getActivity());
        HomePageActivity.setChangeRefreshData(this);
        // init must come after the helpers are built, because it reads windowsManagerUtil for the
        // header height and passes actionUtil to the list adapter.
        init();
        return view;
    }

    public void init(){
        xListView = (ListView) view.findViewById(R.id.xListView);
        headView =  LayoutInflater.from(getActivity()).inflate(R.layout.view_applistheadview, null);
        // Header height is twice dip2px(82) plus dip2px(20); if those return 164 and 40 pixels,
        // the header is 368 px tall.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,windowsManagerUtil.dip2px(82)*2+windowsManagerUtil.dip2px(20));

        headView.setLayoutParams(params);
        gridView = (GridView) headView.findViewById(R.id.gvHeadView);
        // This check stops the header from being added a second time if init runs again on a list
        // that already has it.
        if(xListView.getHeaderViewsCount()==0) {
            xListView.addHeaderView(headView);
        }
        listAdapter = new ApplicationTwoListAdapter(getActivity(), HomePageActivity.model,actionUtil);
        xListView.setAdapter(listAdapter);

        gvSetAdapter();
        lvSetAdapter();
    }

    private void lvSetAdapter() {
        // Skipped while HomePageActivity has no indexDataModel, so the adapter keeps what it was
        // constructed with.
        if (HomePageActivity.indexDataModel!=null){
            listAdapter.setData(HomePageActivity.indexDataModel);
            listAdapter.notifyDataSetChanged();
        }
    }

    private void gvSetAdapter() {
        // Nothing is created until the static model and its data list exist, so the adapter field
        // can stay null after this call.
        if (HomePageActivity.indexDataModel!=null&&HomePageActivity.indexDataModel.data!=null){
            adapter = new IndexGridAdapter(getActivity(), HomePageActivity.indexDataModel.data,gridView);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position indexes HomePageActivity.indexDataModel.data directly, the same
                    // list the grid adapter shows.
                    data = HomePageActivity.indexDataModel.data.get(i);
                    // An action containing "openWebView" goes to setOnclick with no menus and
                    // empty extra strings; any other action goes to getConfigInfo with the item
                    // title.
                    if (data.action.contains("openWebView")){
                        actionUtil.setOnclick(data.action,data.title,null,"","");
                    }else{
                        actionUtil.getConfigInfo(data.action,data.title);
                    }
                }
            });
        }
    }

    @Override
    public void refreshData() {
        // Lets gvSetAdapter create the grid adapter when it does not exist yet, because adapter is
        // only assigned there.
        if (adapter == null) {
            gvSetAdapter();
        } else {
            // Reuses the existing adapter with the current data list, so the click listener set in
            // gvSetAdapter stays in place.
            adapter.setData( HomePageActivity.indexDataModel.data);
            adapter.notifyDataSetChanged();
        }
        // The list adapter is refreshed in both branches.
        lvSetAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销列表适配器中的广播
        if(listAdapter.broadcastReceiverListener != null){
            // Exceptions from unregistering are swallowed, so a receiver that is not registered
            // does not make destroy throw.
            try{
                getActivity().unregisterReceiver(listAdapter.broadcastReceiverListener);
            }catch(Exception e){
            }
        }
    }
}
