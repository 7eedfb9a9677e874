/*
 * Shows a meeting list configured by a ConfigModel JSON passed in the arguments under "model".
 * onCreateView parses that JSON, builds ActionUtil and MeetingAdapter, registers itself for date
 * changes, lays out the head bar and top strip from the configuration, then requests page data
 * from ds_Main.url. onResume parses the stored JSON again and repeats the request. Responses are
 * parsed as InfoValueModel and pushed into the adapter. Taps on configured buttons route to
 * ActionUtil, and a date chosen there comes back through changeData, which rebuilds the middle
 * button's request with that date.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.adapter.MeetingAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.lorvinia.util.TimeUtile;

public class MeetingFragment extends Fragment implements XListView.IXListViewListener, ActionUtil.ChangeActivityData,View.OnClickListener {

    View view;
    /**
     * Raw configuration JSON kept so onResume can parse a new ConfigModel from it.
     */
    String json;
    ConfigModel model;
    XListView xListView;
    RelativeLayout rlTop,rlCentMenus;
    MeetingAdapter adapter;
    TextView tvEdit,tvLeftDay,tvTime;
    HeadBar headBar;
    ActionUtil actionUtil;
    InfoValueModel infoValueModel;
    int page =1;
    /**
     * Full request address from the latest getMeetingDate call; the response handler passes it to
     * AnalyseJson.
     */
    private String urlString="";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_meeting, container, false);
        // getArguments must be non-null here, so instances are expected to come from one of the
        // newInstance methods.
        json = getArguments().getString("model");
        model= new Gson().fromJson(json,ConfigModel.class);
        actionUtil = new ActionUtil(getActivity());
        adapter = new MeetingAdapter(getActivity(),model,actionUtil);
        // Registered so ActionUtil can call changeData on this fragment.
        actionUtil.setChangeActivityData(this);
        // initView needs model and adapter to exist, because it reads the layout settings and
        // attaches the adapter to the list.
        initView();

        // An empty main url means no initial request.
        if(!model.viewData.ds_Main.url.equals("")){
            // "&page=" is appended whatever the url holds; e.g. "meeting.do?x=1" becomes
            // "meeting.do?x=1&page=1".
            String url = model.viewData.ds_Main.url+"&page="+page;
            getMeetingDate(url);
        }
        return view;
    }

    /**
     * Only the JSON is stored, so initView finds no "isShow" key and hides the head bar.
     */
    public static MeetingFragment newInstance(String dataJson) {
        Bundle b = new Bundle();
        b.putString("model", dataJson);

        MeetingFragment myFragment = new MeetingFragment();
        myFragment.setArguments(b);
        return myFragment;
    }
    /**
     * isShow true shows the head bar and fills it from viewDesign.top; false hides it.
     */
    public static MeetingFragment newInstance(String dataJson, boolean isShow) {
        Bundle b = new Bundle();
        b.putString("model", dataJson);
        b.putBoolean("isShow", isShow);

        MeetingFragment myFragment = new MeetingFragment();
        myFragment.setArguments(b);
        return myFragment;
    }
    @Override
    public void onResume() {
        // Replaces model with a new parse of the stored JSON on each resume, then repeats the page
        // request under the same empty-url check.
        model= new Gson().fromJson(json,ConfigModel.class);
        if(!model.viewData.ds_Main.url.equals("")){
            String url = model.viewData.ds_Main.url+"&page="+page;
            getMeetingDate(url);
        }
        super.onResume();
    }
    private void initView() {

        headBar = (HeadBar) view.findViewById(R.id.headBar);
        rlTop = (RelativeLayout) view.findViewById(R.id.rlTop);
        rlCentMenus = (RelativeLayout) view.findViewById(R.id.rlCentMenus);
        tvLeftDay = (TextView) view.findViewById(R.id.tvLeftDay);
        tvEdit = (TextView) view.findViewById(R.id.tvEdit);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        xListView = (XListView) view.findViewById(R.id.xListView);
        // This fragment listens for pull gestures; only pull-to-refresh is enabled.
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setAdapter(adapter);
        // The head bar is shown only when "isShow" is present and true.
        if(getArguments().containsKey("isShow")){
            if(getArguments().getBoolean("isShow")){
                // Head bar clicks go to this fragment's onClick.
                headBar.setHeadBarOnclick(this);
                headBar.setTitle(model.viewDesign.top.title);
                // A missing left button hides the back control; otherwise its caption is shown.
                if (model.viewDesign.top.leftButton==null){
                    headBar.setBackIsHide(true);
                }else{
                    headBar.setLeftText(model.viewDesign.top.leftButton.caption);
                    headBar.setBackIsHide(false);
                }

                if (model.viewDesign.top.rightButton==null){
                    headBar.setRightIsHide(true);
                }else{
                    headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
                    headBar.setRightIsHide(false);
                }
                headBar.setTopInfo(model.viewDesign.top);
            }else{
                headBar.setVisibility(View.GONE);
            }
        }else{

        headBar.setVisibility(View.GONE);
        }

        // Without contentTop the whole top strip is hidden and none of its click listeners is set.
        if (model.viewDesign.body.contentTop==null){
            rlTop.setVisibility(View.GONE);
        }else{

            if (model.viewDesign.body.contentTop.leftButton==null){
                tvLeftDay.setText("");
            }else {
                tvLeftDay.setText(String.valueOf(model.viewDesign.body.contentTop.leftButton.caption));

                // String.valueOf turns a null field into "null", so the four flags reject a null
                // or empty onClick and a visible that is null or "false"; a listener is set only
                // when all four pass.
                boolean isOnClick = String.valueOf(model.viewDesign.body.contentTop.leftButton.onClick).equals("null") ? false:true;
                boolean isOnClick1 = String.valueOf(model.viewDesign.body.contentTop.leftButton.onClick).equals("") ? false:true;
                boolean isVisible1 = String.valueOf(model.viewDesign.body.contentTop.leftButton.visible).equals("null")?false:true;
                boolean isVisible2 = String.valueOf(model.viewDesign.body.contentTop.leftButton.visible).equals("false")?false:true;

                // With boolean operands, & evaluates all four flags and gives the same result as
                // &&.
                if(isOnClick&isOnClick1&isVisible1&isVisible2){
                    tvLeftDay.setOnClickListener(this);
                }
            }

            if (model.viewDesign.body.contentTop.middleButton==null){
                // Without a middle button the time label falls back to TimeUtile.getMMdd().
                tvTime.setText(TimeUtile.getMMdd());
            }else {
                if((String.valueOf(model.viewDesign.body.contentTop.middleButton.caption).equals("")|String.valueOf(model.viewDesign.body.contentTop.middleButton.caption).equals("null"))){
                    // An empty or null caption also overwrites tvLeftDay, including any left
                    // caption set above, with getWEEK of getDate().
                    tvTime.setText(TimeUtile.getMMdd());
                    tvLeftDay.setText(TimeUtile.getWEEK(TimeUtile.getDate()));
                }else{
                    tvTime.setText(String.valueOf(model.viewDesign.body.contentTop.middleButton.caption));
                }
                boolean isOnClick = String.valueOf(model.viewDesign.body.contentTop.middleButton.onClick).equals("null") ? false:true;
                boolean isOnClick1 = String.valueOf(model.viewDesign.body.contentTop.middleButton.onClick).equals("") ? false:true;
                boolean isVisible1 = String.valueOf(model.viewDesign.body.contentTop.middleButton.visible).equals("null")?false:true;
                boolean isVisible2 = String.valueOf(model.viewDesign.body.contentTop.middleButton.visible).equals("false")?false:true;

                if(isOnClick&isOnClick1&isVisible1&isVisible2){
                    rlCentMenus.setOnClickListener(this);
                }
            }

            // The edit label is visible only when a right button is configured.
            if (model.viewDesign.body.contentTop.rightButton==null){
                tvEdit.setVisibility(View.GONE);
            }else {
                tvEdit.setVisibility(View.VISIBLE);
                boolean isOnClick = String.valueOf(model.viewDesign.body.contentTop.rightButton.onClick).equals("null") ? false:true;
                boolean isOnClick1 = String.valueOf(model.viewDesign.body.contentTop.rightButton.onClick).equals("") ? false:true;
                boolean isVisible1 = String.valueOf(model.viewDesign.body.contentTop.rightButton.visible).equals("null")?false:true;
                boolean isVisible2 = String.valueOf(model.viewDesign.body.contentTop.rightButton.visible).equals("false")?false:true;

                if(isOnClick&isOnClick1&isVisible1&isVisible2){
                    tvEdit.setOnClickListener(this);
                }
            }
        }
    }

    private void getMeetingDate(String url) {
        // The url passes through getHttpUrl and is kept in urlString for the response handler.
        urlString=((BaseActivity)getActivity()).getHttpUrl(url);
        new StringRequestUtil(getActivity(), 0,urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("requestUtil", s);
                // Responses that arrive after the fragment is detached are dropped before parsing.
                if (getActivity() == null) {
                    return;
                }
                infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(urlString,s, getActivity(),"InfoValueModel");
                // A null parse leaves the adapter untouched; null data keeps the old list, shows a
                // failure toast and still notifies the adapter.
                if(infoValueModel!=null){
                    if(infoValueModel.data!= null){
                        adapter.setList(infoValueModel.data);
                    }else{
                        ((BaseActivity)getActivity()).toast("数据读取失败");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void changeData(String date) {
        // The date from ActionUtil is reformatted by getyyyyMMdd and shown in both labels before
        // the request is built.
        String dateV = TimeUtile.getyyyyMMdd(date);
        tvTime.setText(dateV);
        tvLeftDay.setText(TimeUtile.getWEEK(dateV));
        // The middle button's onClick is split by subTxtArray and joined again; e.g. parts "a.do",
        // "x=1", "d=[this.meetingTime]" give "a.do?x=1&d=[this.meetingTime]".
        String url = model.viewDesign.body.contentTop.middleButton.onClick;
        String[] body = actionUtil.subTxtArray(url);
        url = "";
        for(int i=0;i<body.length;i++){
            if(i==0){
                url = body[i];
            }else{
                // The first joined part gets "?" when the url has none yet, and every later part
                // gets "&".
                if(url.contains("?")){
                    // A trailing "&" is reused instead of doubled; e.g. "a.do?x=1&" plus "y=2"
                    // gives "a.do?x=1&y=2".
                    if(url.substring(url.length()-1,url.length()).equals("&")){
                        url+=body[i];
                    }else{
                        url+="&"+body[i];
                    }
                }else{
                    url += "?"+body[i];
                }
            }
        }
        // String.replace swaps every occurrence of the placeholder for the formatted date.
        url = url.replace("[this.meetingTime]",dateV);
        url=((BaseActivity)getActivity()).getHttpUrl(url);
        getMeetingDate(url);
    }

    @Override
    public void onClick(View view) {
        // Each id maps to one configured button; the middle button also passes the current time
        // label text, and the right content button goes to getConfigInfo instead of setOnclick.
        if(view.getId()==R.id.tvLeftDay){
            actionUtil.setOnclick(model.viewDesign.body.contentTop.leftButton.onClick,model.viewDesign.body.contentTop.leftButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
        }else if(view.getId()==R.id.rlCentMenus){
            actionUtil.setOnclick(model.viewDesign.body.contentTop.middleButton.onClick,model.viewDesign.body.contentTop.middleButton.caption,model.viewDesign.menus,tvTime.getText().toString(),model.viewTemplate.id);
        }else if(view.getId()==R.id.tvEdit){
            actionUtil.getConfigInfo(model.viewDesign.body.contentTop.rightButton.onClick,model.viewDesign.body.contentTop.rightButton.caption);
        }else if(view.getId()==R.id.tvBack){
            // tvBack and ivRight take the head bar's left and right button settings.
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,model.viewDesign.top.leftButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
        }else if(view.getId()==R.id.ivRight){
            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,model.viewDesign.top.rightButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
        }

    }
}
