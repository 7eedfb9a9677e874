package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.StringRequestUtil;

/**
 * 启动页：读取根视图配置（INDEX）并缓存，然后带着配置进入登录页。
 */
public class IndexActivity extends BaseActivity {
    private DialogUtil dialogUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        getIndexViewId();
    }

    /** 读取根视图配置；读取失败时提示，点“取消”重新读取 */
    public void getIndexViewId() {
        // Closes the previous failure dialog so a retry never stacks a second one.
        if (dialogUtil != null) {
            dialogUtil.dismiss();
            dialogUtil = null;
        }
        new StringRequestUtil(this, MyApplication.INDEX, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Object model = AnalyseJsonUtil.AnalyseJson(MyApplication.INDEX, response, IndexActivity.this, "ConfigModel");
                // Success requires a ConfigModel with an id. The raw response is cached under that
                // id.
                if (model instanceof ConfigModel && ((ConfigModel) model).id != null) {
                    MyApplication.setIndexRsViewVD_ID(((ConfigModel) model).id, response);
                    Intent login = new Intent(IndexActivity.this, LoginActivity.class);
                    // Despite the key name, this extra carries the whole configuration JSON.
                    login.putExtra("RSUIViewVD_ID", response);
                    startActivity(login);
                    // finish() keeps the back key from returning to the splash screen.
                    finish();
                } else {
                    dialogUtil = new DialogUtil(IndexActivity.this);
                    dialogUtil.viewInfo(R.layout.dialog_cance, "配置信息读取失败，点击取消重新加载", false);
                }
            }
        });
    }
}
