/*
 * Builds a row of tab headers from the configuration fetched for the action given to newInstance,
 * and swaps a child fragment into rlFragmentContent for whichever tab is selected. onCreateView
 * asks GetConfigInfo for that configuration. Its configInfo callback parses the result into
 * xmlAddModel, builds the headers and selects the first tab. Selecting a tab calls getConfigInfo
 * with the tab's onClick action; that method takes the configuration from MyApplication's cache
 * when present, or else downloads and caches it. The child fragment type is chosen from the
 * configuration's viewTemplate id, and vBottomFgx and selectTvTitle carry the highlighted tab from
 * one click to the next.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.google.gson.Gson;

import java.util.List;

public class NewsTabFragment extends Fragment implements  GetConfigInfo.ConfigInfo{
    View view;
    RelativeLayout rlContent;
    /**
     * Set by every newInstance call, so it refers to the most recently created instance.
     */
    static NewsTabFragment fragment;
    /**
     * Action string handed to GetConfigInfo in onCreateView; when it is null, as after the
     * no-argument constructor, no headers are built.
     */
    String strOnclick;
    WindowsManagerUtil windowsManagerUtil;
    /**
     * xmlAddModel holds the header configuration from configInfo; flcModel holds the configuration
     * of the tab content last loaded by getConfigInfo.
     */
    ConfigModel xmlAddModel,flcModel;
    LinearLayout llHeadMenus;
    ActionUtil actionUtil;
    /**
     * Title and underline of the selected tab; the click handler un-highlights these before
     * replacing them with the clicked tab's views.
     */
    TextView selectTvTitle;
    View vBottomFgx;
    public NewsTabFragment(String onclick){
        strOnclick=onclick;
    }
    public NewsTabFragment() {

    }
    public static NewsTabFragment newInstance(String onclick) {
        fragment = new NewsTabFragment(onclick);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_newstabfragment, container, false);
        // Created before the configuration request because addHeadMenus needs the window width and
        // getConfigInfo needs actionUtil.
        windowsManagerUtil=new WindowsManagerUtil(getActivity());
        actionUtil=new ActionUtil(getActivity());
        // init must run first so llHeadMenus exists by the time the callback adds headers to it.
        init();
        if(strOnclick!=null){
            new GetConfigInfo(NewsTabFragment.this,getActivity()).getConfigInfoData(strOnclick);
        }
        return view;
    }
    private void init(){
        llHeadMenus=(LinearLayout)view.findViewById(R.id.llHeadMenus);
        rlContent=(RelativeLayout)view.findViewById(R.id.rlContent);
    }
    private void addHeadMenus(){
        // Each entry of this list becomes one header; its title is shown and its onClick is passed
        // to getConfigInfo.
        final List<ConfigModel.ViewDesign.Body.FormView.TabLayout> tabLayout=xmlAddModel.viewDesign.body.formView.tabLayout;
        for(int i=0;i<tabLayout.size();i++) {
            // Stops adding headers once the fragment is detached, since inflating the item and
            // reading resources need the activity.
            if(getActivity()==null){
                return;
            }
            View view =getActivity().getLayoutInflater().inflate(R.layout.view_tab_item, null);
            // The width of 10 is only a starting value and is overwritten just below.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT);
            // With more than four tabs each header takes a quarter of getWindowsWidth, so on a
            // width of 1080 six tabs get 270 each and together span 1620; with three tabs each
            // gets 1080 / 3 = 360.
            if (tabLayout.size() > 4) {
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / 4;
            } else {
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();
            }
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            View vBottom = (View) view.findViewById(R.id.vBottom);
            // The first tab starts selected: its underline is shown, its views are recorded as the
            // current selection, and its content is loaded at once.
            if (i == 0) {
                    vBottomFgx = vBottom;
                    selectTvTitle =tvTitle;
                vBottom.setVisibility(View.VISIBLE);
                getConfigInfo(tabLayout.get(i).onClick);
                // When CONFIGCODE is 10036 both the selected title and its underline use red01;
                // otherwise only the title is tinted with colorPrimary.
                if (MyApplication.CONFIGCODE == 10036) {
                    tvTitle.setTextColor(getResources().getColor(R.color.red01));
                    vBottom.setBackgroundColor(getResources().getColor(R.color.red01));
                } else {
                    tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            } else {
                    vBottom.setVisibility(View.GONE);
            }
            tvTitle.setText(tabLayout.get(i).title);
            view.setLayoutParams(layoutParams);
            llHeadMenus.addView(view);
            // The anonymous listener cannot capture the changing loop variable, so it keeps this
            // final copy of the index.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View v) {
                    // The previous underline is hidden before the clicked one is shown; clicking
                    // the tab that is already selected hides and re-shows the same view.
                    vBottomFgx.setVisibility(View.GONE);
                    v.findViewById(R.id.vBottom).setVisibility(View.VISIBLE);
                    if (MyApplication.CONFIGCODE == 10036) {
                        selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                        selectTvTitle=(TextView)v.findViewById(R.id.tvTitle);
                        selectTvTitle.setTextColor(getResources().getColor(R.color.red01));
                        vBottomFgx=v.findViewById(R.id.vBottom);
                        vBottomFgx.setBackgroundColor(getResources().getColor(R.color.red01));

                    }else {
                        selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                        selectTvTitle=(TextView)v.findViewById(R.id.tvTitle);
                        selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                        vBottomFgx=v.findViewById(R.id.vBottom);
                    }
                    // Content is reloaded on every click, including a click on the tab that is
                    // already selected.
                    getConfigInfo(tabLayout.get(finalI).onClick);
                    }
                });
            }
    }
    /**
     * Takes the first element of actionUtil.subTxtArray(action) as the configuration key and stops
     * if the array is empty. A cached configuration replaces the child fragment right away;
     * otherwise a non-empty key starts a network request, and an empty key does nothing.
     */
    public  void getConfigInfo(String action){
        if(actionUtil.subTxtArray(action).length==0){
            return;
        }
        if(!MyApplication.getRsViewVD(actionUtil.subTxtArray(action)[0]).equals("")) {
            String strConfig = MyApplication.getRsViewVD(actionUtil.subTxtArray(action)[0]);
            flcModel = new Gson().fromJson(strConfig, ConfigModel.class);
            // Template ids are compared after removing spaces: FT_STR_001 and FTD_STR_001 give
            // TabFragment, LT_STR_001 gives TabListFragment, NT_APP_001 gives ApplicationFragment
            // built from the parsed model, and any other id gives TabIMFragment built from the raw
            // JSON.
            if (flcModel.viewTemplate.id.replaceAll(" ","").equals("FT_STR_001")|flcModel.viewTemplate.id.replaceAll(" ","").equals("FTD_STR_001")) {
                getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabFragment.newInstance(strConfig)).commit();
            } else if (flcModel.viewTemplate.id.replaceAll(" ","").equals("LT_STR_001")) {
                getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabListFragment.newInstance(strConfig)).commit();
            }else if (flcModel.viewTemplate.id.replaceAll(" ","").equals("NT_APP_001")) {
                getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, ApplicationFragment.newInstance(flcModel)).commit();
            }
            else{
                getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabIMFragment.newInstance(strConfig)).commit();
            }
        }else if(!actionUtil.subTxtArray(action)[0].equals("")){
            // The key is appended as the vduuid query parameter without URL encoding.
            final String url = MyApplication.INDEXCONFIG + "?vduuid=" + actionUtil.subTxtArray(action)[0];
            new StringRequestUtil(getActivity(), url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The user may have left the screen while the configuration was loading.
                    if (!isAdded()) {
                        return;
                    }
                    // A null result and a result without an id both show the same failure toast
                    // and leave the current child fragment in place.
                    flcModel = (ConfigModel) AnalyseJsonUtil.AnalyseJson(url, response, getActivity(), "ConfigModel");
                    if (flcModel == null) {
                        Toast.makeText(getActivity(), "数据读取失败!", Toast.LENGTH_SHORT).show();
                    }else if( flcModel.id==null){
                        Toast.makeText(getActivity(), "数据读取失败!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stores the raw response in MyApplication under the parsed configuration
                        // id before a fragment is chosen.
                        MyApplication.setIndexRsViewVD_ID(flcModel.id, response);
                        if (flcModel.viewTemplate.id.replaceAll(" ","").equals("FT_STR_001")|flcModel.viewTemplate.id.replaceAll(" ","").equals("FTD_STR_001")) {
                            // commitAllowingStateLoss is used because the response can arrive
                            // after the activity has saved its state, when a plain commit would
                            // throw IllegalStateException.
                            getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabFragment.newInstance(response)).commitAllowingStateLoss();
                        } else if (flcModel.viewTemplate.id.replaceAll(" ","").equals("LT_STR_001")) {
                            getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabListFragment.newInstance(response)).commitAllowingStateLoss();
                        }else if (flcModel.viewTemplate.id.replaceAll(" ","").equals("NT_APP_001")) {
                            getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent,ApplicationFragment.newInstance(flcModel)).commitAllowingStateLoss();
                        }
                        else {
                            getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabIMFragment.newInstance(response)).commitAllowingStateLoss();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void configInfo(String json) {
        // Called back by GetConfigInfo with the header configuration; building the headers also
        // loads the first tab's content.
        xmlAddModel= new Gson().fromJson(json, ConfigModel.class);
        addHeadMenus();
    }
}
