/*
 * Loads the home data for a configurable screen. It parses the JSON config from the
 * "RSUIViewVD_ID" extra into a ConfigModel, fills user placeholders in the main data-source URL,
 * and requests that URL. The reply is turned into an IndexDataModel. Both models sit in static
 * fields, so other classes can read them after loading.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

public class PadHomeActivity extends BaseActivity {
    /**
     * Overwritten on each response and null when AnalyseJsonUtil returns null.
     */
    public static IndexDataModel indexDataModel ;
    public static ConfigModel model;

    Intent intent;
    XListView xListView;
    RelativeLayout rlContent;
    WindowsManagerUtil windowsManagerUtil;
    private String urlString = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_padhome);
        intent = getIntent();
        xListView = findViewById(R.id.xListView);
        rlContent = findViewById(R.id.rlContent);
        windowsManagerUtil = new WindowsManagerUtil(this);
        getConfigInfo();
    }
    private void getConfigInfo(){
        // Without the config extra the screen shows a toast and never requests data.
        if (!intent.hasExtra("RSUIViewVD_ID")){
            Toast.makeText(this,"配置信息读取错误",Toast.LENGTH_SHORT).show();
        }else{
            String strJson = intent.getStringExtra("RSUIViewVD_ID");
            model = new Gson().fromJson(strJson, ConfigModel.class);
            getIndexDate(model.viewData.ds_Main.url,false);
        }
    }
    //获取首页数据
    private void getIndexDate(final String url,final boolean isUpdate) {
            // Each "app.*" token is replaced with the current user's value from MyApplication;
            // "?u=app.userId" becomes "?u=" plus getId().
            String nurl = url.replace("app.userId",MyApplication.getId()).replace("app.curusercode",MyApplication.getName()).
                    replace("app.curuserid",MyApplication.getUuid()).replace("app.curorganizeid",MyApplication.getDepartmentId())
                    .replace("app.curmobile",MyApplication.getMobile());
            urlString = nurl;
        StringRequestUtil stringRequestUtil = new StringRequestUtil(this, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The "IndexDataModel" type name, together with the URL, tells
                        // AnalyseJsonUtil what to parse; a null result stops the handler here.
                        indexDataModel = (IndexDataModel) AnalyseJsonUtil.AnalyseJson(urlString, response, PadHomeActivity.this, "IndexDataModel");
                        if (indexDataModel == null) return;

                    }
                });
    }
}
