/*
 * Shows a tabbed screen described by a ConfigModel passed as JSON in the "model" intent extra. The
 * tab headers come from viewDesign.body.formView.tabLayout, and selecting a tab loads that tab's
 * own ConfigModel into the rlContent container as a fragment. getConfigInfo first looks for that
 * config in MyApplication's cache. On a miss it fetches the config from INDEXCONFIG and stores the
 * response in that cache. The selected header is tracked through the shared fields vBottomFgx and
 * selectTvTitle, and currentAction lets a late network reply be recognised and dropped.
 * configModel must be parsed before init, and init must run before addHeadMenus, because the tab
 * builder uses the views that init finds.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.fragment.MeetingFragment;
import com.example.risenstapp.fragment.TabFragment;
import com.example.risenstapp.fragment.TabIMFragment;
import com.example.risenstapp.fragment.TabListFragment;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.LogUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.List;

public class TabLayoutActivity extends BaseActivity{

    HeadBar headBar;
    LinearLayout llHeadMenus;
    RelativeLayout rlContent;
    ConfigModel configModel;
    /**
     * Config of the tab currently being loaded, overwritten on every getConfigInfo call and every
     * successful response.
     */
    ConfigModel flcModel;
    /**
     * Action string of the most recent tab request, compared in the network callback to discard
     * replies for tabs that are no longer selected.
     */
    String currentAction;
    Intent intent;
    ActionUtil actionUtil;
    /**
     * Title and underline of the selected tab, swapped by the click listener so only one tab looks
     * active at a time.
     */
    TextView selectTvTitle;
    View vBottomFgx;
    HorizontalScrollView hsv;

    WindowsManagerUtil windowsManagerUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);

        windowsManagerUtil = new WindowsManagerUtil(this);

        actionUtil = new ActionUtil(this);
        intent = getIntent();
        configModel = new Gson().fromJson(intent.getStringExtra("model"), ConfigModel.class);

        init();
        addHeadMenus();

    }

    private void init(){
        headBar = (HeadBar)findViewById(R.id.headBar);
        llHeadMenus = (LinearLayout)findViewById(R.id.llHeadMenus);
        rlContent = (RelativeLayout)findViewById(R.id.rlContent);
        hsv = (HorizontalScrollView)findViewById(R.id.hsv);

        headBar.setTopInfo(configModel.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    /**
     * Inflates one header view per tabLayout entry and adds it to llHeadMenus, so the header order
     * matches the config list order.
     */
    private void addHeadMenus(){
        final List<ConfigModel.ViewDesign.Body.FormView.TabLayout> tabLayout = configModel.viewDesign.body.formView.tabLayout;
        for(int i = 0; i<tabLayout.size();i++){
            final View view = getLayoutInflater().inflate(R.layout.view_tab_item,null);
            // Width starts at 10 and is replaced unless there is exactly one tab; in that case the
            // whole scroll row is hidden instead.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, RelativeLayout.LayoutParams.MATCH_PARENT);
            // More than four tabs get a quarter of the window each so the row scrolls, e.g. 6 tabs
            // on a 1080 px window are 270 px each and 1620 px in all; two to four tabs split the
            // width evenly, e.g. 3 tabs give 360 px each.
            if(tabLayout.size()>4){
                layoutParams.width = windowsManagerUtil.getWindowsWidth()/4;
            }
            else if(tabLayout.size()==1){
                hsv.setVisibility(View.GONE);
            }
            else{
                layoutParams.width = windowsManagerUtil.getWindowsWidth()/tabLayout.size();
            }
            final TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
            final View vBottom = view.findViewById(R.id.vBottom);
            // The first tab starts selected, and its content is requested immediately, so a
            // fragment load begins while onCreate is still running.
            if(i==0){
                vBottomFgx = vBottom;
                selectTvTitle = tvTitle;
                vBottom.setVisibility(View.VISIBLE);
                getConfigInfo(tabLayout.get(i).onClick);
                tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else{
                vBottom.setVisibility(View.GONE);
            }
            tvTitle.setText(tabLayout.get(i).title);
            view.setLayoutParams(layoutParams);
            llHeadMenus.addView(view);
            // Copied into a final local so the anonymous listener can capture this tab's index.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous underline is hidden and the previous title reset to black
                    // before this view is marked. Tapping the already selected tab reloads its
                    // content.
                    vBottomFgx.setVisibility(View.GONE);
                    v.findViewById(R.id.vBottom).setVisibility(View.VISIBLE);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                    selectTvTitle = (TextView)v.findViewById(R.id.tvTitle);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                    vBottomFgx = v.findViewById(R.id.vBottom);
                    getConfigInfo(tabLayout.get(finalI).onClick);
                }
            });
        }
    }

    /**
     * Uses the first token from actionUtil.subTxtArray(action) as the view key. Nothing happens
     * when the action yields no tokens or the key is empty.
     */
    public void getConfigInfo(String action) {
        // Set before any lookup so that a reply to an earlier request fails the check in the
        // callback.
        currentAction = action;
        if (actionUtil.subTxtArray(action).length==0) {
        } else {
            // A non-empty cached config is used at once with a plain commit, because it runs on
            // the click or onCreate path.
            if (!MyApplication.getRsViewVD(actionUtil.subTxtArray(action)[0]).equals("")) {
                String strConfig = MyApplication.getRsViewVD(actionUtil.subTxtArray(action)[0]);
                flcModel = new Gson().fromJson(strConfig, ConfigModel.class);
                // The template id, with its spaces removed, selects the fragment. The two form ids
                // go to TabFragment, LT_STR_001 to TabListFragment, LT_MTR_001 to MeetingFragment,
                // and any other id to TabIMFragment. Each fragment receives the raw JSON string.
                if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_STR_001")|flcModel.viewTemplate.id.replaceAll(" ", "").equals("FTD_STR_001")) {//流程表格：
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.rlContent, TabFragment.newInstance(strConfig))
                                .commit();
                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("LT_STR_001")) {//表格列表
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.rlContent, TabListFragment.newInstance(strConfig))
                            .commit();
                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("LT_MTR_001")) {//会议列表
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.rlContent, MeetingFragment.newInstance(strConfig))
                            .commit();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.rlContent, TabIMFragment.newInstance(strConfig))
                            .commit();
                }
            } else {
                if ((actionUtil.subTxtArray(action)[0].equals(""))) {
                } else {
                    // On a cache miss the config is requested by vduuid, e.g. key "abc" gives
                    // INDEXCONFIG + "?vduuid=abc".
                    final String url = MyApplication.INDEXCONFIG + "?vduuid=" + actionUtil.subTxtArray(action)[0];
                    new StringRequestUtil(this, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    LogUtil.e("TabLayoutActivity","=======configmodel response:" + s);
                                    // If the user taps tab A and then tab B before A answers,
                                    // currentAction already holds B's action, so A's reply is
                                    // ignored.
                                    if (!action.equals(currentAction)) {
                                        return;
                                    }
                                    flcModel = (ConfigModel) AnalyseJsonUtil.AnalyseJson(url, s, TabLayoutActivity.this, "ConfigModel");
                                    // A parse failure or a config without an id only shows a
                                    // toast, and the current fragment stays in place.
                                    if (flcModel == null) {
                                        Toast.makeText(TabLayoutActivity.this, "数据读取失败!", Toast.LENGTH_SHORT).show();
                                    } else if(flcModel.id==null) {
                                        Toast.makeText(TabLayoutActivity.this, "数据读取失败!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The raw response is stored under the parsed config id
                                        // before the fragment is shown.
                                        MyApplication.setIndexRsViewVD_ID(flcModel.id, s);
                                        if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_STR_001")|flcModel.viewTemplate.id.replaceAll(" ", "").equals("FTD_STR_001")) {//流程表格：
                                                // commitAllowingStateLoss is used because the reply
                                                // can arrive after the activity has saved its state,
                                                // where a plain commit would throw.
                                                getSupportFragmentManager().beginTransaction()
                                                        .replace(R.id.rlContent, TabFragment.newInstance(s))
                                                        .commitAllowingStateLoss();
                                        } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("LT_STR_001")) {//表格列表
                                            getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.rlContent, TabListFragment.newInstance(s))
                                                    .commitAllowingStateLoss();
                                        } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("LT_MTR_001")) {//会议列表
                                            getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.rlContent, MeetingFragment.newInstance(s))
                                                    .commitAllowingStateLoss();
                                        } else {
                                            getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.rlContent, TabIMFragment.newInstance(s))
                                                    .commitAllowingStateLoss();
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Header clicks are passed to the base class first and then routed through ActionUtil using
     * the top buttons' onClick strings.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.tvBack){
            actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick,configModel.viewDesign.top.leftButton.caption,configModel.viewDesign.menus,"",configModel.viewTemplate.id);
        }
        else if(v.getId()==R.id.ivRight){
            // Right-button actions containing "openRSView(" are resolved through getConfigInfo
            // with the item id this screen was opened with; other actions go to setOnclick with
            // that same id.
            if (configModel.viewDesign.top.rightButton.onClick.contains("openRSView(")) {
                actionUtil.getConfigInfo(configModel.viewDesign.top.rightButton.onClick,
                        intent.getStringExtra("onclickItemId"));
            } else {
                actionUtil.setOnclick(configModel.viewDesign.top.rightButton.onClick,intent.getStringExtra("onclickItemId"),configModel.viewDesign.menus,"",configModel.viewTemplate.id);
            }
        }
    }
}
