/*
 * Fills a form layout from a config model and shows it in a CustomXmlListView. The model JSON is
 * parsed at construction or, after recreation, in onCreate, and onCreateView then calls
 * getFromData. With an empty main url, each component value that names an intent extra of the host
 * activity takes that extra's string. Otherwise one record is fetched, and its fields are copied
 * into each component's value, parameter, items and isShow. isSign may drop the bottom toolbar,
 * and toolbar buttons from the record may be appended. Either way, the mutated model is then
 * passed to setAdapter.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.LogUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class TabFragment extends Fragment {
    View view;
    CustomXmlListView xmlListView;
    /**
     * Parsed config; getFromData mutates its components and toolbar in place before handing it to
     * the list view.
     */
    ConfigModel model;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tab, container, false);
        // getFromData needs xmlListView, so it is looked up before the call.
        xmlListView=(CustomXmlListView)view.findViewById(R.id.xmlListView);
        getFromData();
        return view;

    }
    /**
     * The model is parsed from JSON at construction. A null or empty JSON string leaves model
     * null, and getFromData then handles that case. The JSON is kept in the arguments, so the
     * system can recreate this fragment through the empty constructor.
     */
    public TabFragment(String modelJson) {
        Gson gson=new Gson();
        model = gson.fromJson(modelJson, ConfigModel.class);
        Bundle arguments = new Bundle();
        arguments.putString("modelJson", modelJson);
        setArguments(arguments);
    }

    /** Used by the system when it recreates the fragment: the model comes back from the arguments. */
    public TabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so a model lost on recreation is parsed from the
        // arguments in time for getFromData.
        if (model == null) {
            model = new Gson().fromJson(getArguments().getString("modelJson"), ConfigModel.class);
        }
    }


    public static TabFragment newInstance(String modelJson) {
        TabFragment fragment = new TabFragment(modelJson);
        return fragment;
    }

    private void getFromData(){
        // A null model only gets a toast, and the list stays empty.
        if(this.model==null){
            ((BaseActivity)getActivity()).toast("数据加载失败,请稍候再试!");
        }else {
            // An empty main url means there is no record to fetch, so values come from the host
            // activity's intent instead.
            if (this.model.viewData.ds_Main.url.equals("")){
                //获取动态的参数值
                for(int i=0;i<model.viewDesign.body.formView.components.size();i++){
                    ConfigModel.ViewDesign.Body.FormView.Components components=model.viewDesign.body.formView.components.get(i);
                    if (components.value != null && !components.value.equals("")){
                        // The extra name is the text between the first dot and &&&, or the end,
                        // without brackets; e.g. ds.[title] gives title and ds.[code]&&&ds.[name]
                        // gives code.
                        int idx2 = components.value.indexOf("&&&");
                        String textName="";
                        if(idx2 !=-1){
                            textName=components.value.substring(components.value.indexOf(".")+1,idx2).replace("[","").replace("]","");
                        }else{
                            textName = components.value.substring(components.value.indexOf(".")+1,components.value.length()).replace("[","").replace("]","");
                        }
                        // A component whose extra is missing keeps its configured value; in both
                        // branches below, a present extra's string becomes the value.
                        if (getActivity().getIntent().hasExtra(textName)){
                            if (idx2 !=-1) {
                                String itemname = components.value.substring(idx2 + 1, components.value.length()).replace("[", "").replace("]", "").replace("ds.", "");
                                String getValue = getActivity().getIntent().getStringExtra(textName);
                                this.model.viewDesign.body.formView.components.get(i).value=getValue;
                            }else{
                                this.model.viewDesign.body.formView.components.get(i).value=getActivity().getIntent().getStringExtra(textName);
                            }
                        }
                    }
                }
                xmlListView.setAdapter(model);
            }else{
                // Declared final so the response listener can pass the same url to the parser.
                final String url=((BaseActivity) getActivity()).getHttpUrl(model.viewData.ds_Main.url);
                new StringRequestUtil(getActivity(),url,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("TabFragment","+++++获取数据:"+response);
                        // The dialog is dismissed before parsing, so it closes on the error paths
                        // too.
                        if (StringRequestUtil.dialog != null) {
                            StringRequestUtil.dialog.dismiss();
                        }
                        // Any exception thrown while parsing or mapping ends in the
                        // conversion-error toast.
                        try {
                            Log.d("response", response);
                            InfoValueModel detail = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url, response, getActivity(), "InfoValueModel");
                            // A response is usable when it has a data list or a records map; a
                            // data list wins, and only its first row is used.
                            if((detail.data ==null)&(detail.records ==null)){
                                ((BaseActivity) getActivity()).toast("数据读取错误");
                            }else {
                                Map<String, Object> valueMap=null;
                                if(detail.data!=null){
                                    valueMap=detail.data.get(0);
                                }else if(detail.records !=null) {
                                    valueMap=detail.records;
                                }
                                for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
                                    ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components.get(i);
                                    String keyresult = "";
                                    // String.valueOf turns a null value into the text null, so a
                                    // null value reaches the empty branch below and yields an
                                    // empty key.
                                    int idx2 = String.valueOf(components.value).indexOf("&&&");
                                    if (idx2 != -1) {//说明为多个规则
                                        // Multi-rule key, e.g. ds.[code]&&&ds.[name] gives code.
                                        keyresult = components.value.substring(components.value.indexOf(".") + 1, idx2).replace("[", "").replace("]", "");
                                    } else if (String.valueOf(components.value).equals("")|String.valueOf(components.value).equals("null")) {
                                        //说明为空
                                        keyresult = "";
                                    } else {
                                        // Single key: the substring stops one character short of
                                        // the end, e.g. ds.[title] gives [title before bracket
                                        // removal and title after it.
                                        keyresult = components.value.substring(components.value.indexOf(".") + 1, components.value.length() - 1).replace("[", "").replace("]", "");
                                    }
                                    //这个表单数据参数变更过，需要特殊转换一下
                                    if (!valueMap.containsKey("oaAttachments")) {
                                        // Records that carry attachments but not oaAttachments
                                        // have the key oaAttachments read as attachments.
                                        if (valueMap.containsKey("attachments")) {
                                            if ("oaAttachments".equals(keyresult)) {
                                                keyresult = "attachments";
                                            }
                                        }
                                    }
                                    // Keys absent from the record leave the configured value
                                    // untouched.
                                    if(valueMap.containsKey(keyresult)) {
                                        if (idx2 != -1) {//说明为多个规则
                                            // The label key starts three characters after idx2,
                                            // just past the &&&. Both keys must be present, and
                                            // the value then becomes code&&&label, e.g.
                                            // 12&&&Sales.
                                            String itemname = components.value.substring(idx2 + 3, components.value.length()).replace("[", "").replace("]", "").replace("ds.", "");
                                            if (valueMap.containsKey(itemname)) {
                                                components.value = valueMap.get(keyresult)+"&&&"+valueMap.get(itemname);
                                            }
                                        } else {
                                            // A null record value is stored as an empty string
                                            // rather than the text null.
                                            components.value = String.valueOf(valueMap.get(keyresult)).equals("null")?"":String.valueOf(valueMap.get(keyresult));
                                        }
                                    }

                                    //给布局参数赋值
                                    String parameter=String.valueOf(components.parameter).replace("ds.","").replace("[","").replace("]","");
                                    // parameter, items and isShow follow one rule: when the field,
                                    // stripped of ds. and brackets, names a record key, it is
                                    // replaced by that key's value as text.
                                    if (valueMap.containsKey(parameter)){
                                        components.parameter=String.valueOf(valueMap.get(parameter));
                                    }
                                    //给布局条目赋值
                                    String items=String.valueOf(components.items).replace("ds.","").replace("[","").replace("]","");
                                    if (valueMap.containsKey(items)){
                                        components.items=String.valueOf(valueMap.get(items));
                                    }


                                    //设置是否显示
                                    String showString = String.valueOf(components.isShow).replace("ds.","").replace("[","").replace("]","");
                                    if (valueMap.containsKey(showString)){
                                        // Lowercased so that a record value such as True becomes
                                        // true.
                                        components.isShow= String.valueOf(valueMap.get(showString)).toLowerCase();
                                    }


                                    //设置底部是否显示
                                    String footIsShowString = String.valueOf(components.isSign).replace("ds.","").replace("[","").replace("]","");
                                    if (valueMap.containsKey(footIsShowString)){
                                        String footShow=valueMap.get(footIsShowString).toString();
                                        // The comparison ignores case, so False or FALSE also
                                        // clear the toolbar.
                                        if (footShow.toLowerCase().equals("false")) {
                                            // A false flag drops the whole bottom toolbar. A
                                            // toolsBar array from the record is then not added.
                                            model.viewDesign.bottom.toolsBar=null;
                                        }

                                    }


                                }
                                //给底部按钮赋值
                                if(valueMap.containsKey("toolsBar") && model.viewDesign.bottom.toolsBar != null){
                                    //获取底部按钮列表
                                    List<Map<String,String>> listBar= (List<Map<String,String>>)valueMap.get("toolsBar");
                                    // Record buttons are appended after the configured ones, and
                                    // only when the config has a toolbar that isSign did not
                                    // clear; each entry map supplies caption, icon type, icon url,
                                    // click action and required field.
                                    for(int i=0;i<listBar.size();i++){
                                        // ToolsBar is an inner class, so this chain creates
                                        // throwaway ConfigModel, ViewDesign and Bottom instances
                                        // just to provide its enclosing instance.
                                        ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar= (new ConfigModel()).new ViewDesign().new Bottom().new ToolsBar();
                                        Map<String,String> mapBar=listBar.get(i);
                                        toolsBar.caption=mapBar.get("caption");
                                        toolsBar.iconType=mapBar.get("iconType");
                                        toolsBar.iconUrl=mapBar.get("iconUrl");
                                        toolsBar.onClick=mapBar.get("onClick");
                                        toolsBar.requireField=mapBar.get("requireField");
                                        model.viewDesign.bottom.toolsBar.add(toolsBar);
                                    }
                                }

                                // The adapter is set only after every component and the toolbar
                                // have been filled in.
                                xmlListView.setAdapter( model);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ((BaseActivity) getActivity()).toast("数据转换错误");
                        }
                    }
                },"正在加载,请稍候...");
            }
        }
    }
}
