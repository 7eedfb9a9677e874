/*
 * Builds an openRsView('uuid','title','url','action','') action string from four intent extras and
 * hands it to ActionUtil.getConfigInfo with an empty item id. ActionUtil.dataUrl is set first so
 * the action runs with the passed url. A missing extra arrives as null and is written into the
 * string as the text null.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.example.risenstapp.R;
import com.example.risenstapp.util.ActionUtil;

/**
 * 过渡界面
 * */
public class TransitionActivity extends BaseActivity {
    String vduuid = "";
    String vdtitle = "";
    String vdurl = "";
    String appaction = "";
    ActionUtil actionUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        Intent i = getIntent();
        vduuid = i.getStringExtra("vduuid");
        vdtitle = i.getStringExtra("vdtitle");
        vdurl = i.getStringExtra("vdurl");
        appaction = i.getStringExtra("appaction");
        actionUtil = ActionUtil.newInstance(this);
        actionUtil.dataUrl = vdurl;
        actionUtil.getConfigInfo("openRsView('" + vduuid + "','" + vdtitle + "','"
                + vdurl + "','" + appaction + "','')"
                , "");
    }
}
