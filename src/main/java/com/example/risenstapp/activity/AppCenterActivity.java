/*
 * Shows an app list described by a ConfigModel passed as JSON in the "model" extra, and follows
 * app downloads and installs through broadcasts. onCreate parses the model, sets up the head bar,
 * registers receivers for "appDownload" and "fresh", and calls getData, which loads the ds_Main
 * data into a new AppCenterAdapter. Download broadcasts update the row's button. On completion the
 * "done" URL is either requested at once or stored in the static actions map under the package
 * name, for MyReceiver to request when that package is added or removed. Every finished request
 * broadcasts "fresh", which reloads the list.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.AppCenterAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AppCenterActivity extends BaseActivity {
    ListView lv;
    HeadBar headBar;
    ConfigModel model;
    ActionUtil actionUtil;
    InfoValueModel infoValueModel;
    AppCenterAdapter adpater;
    /**
     * Static so the nested static MyReceiver can reach it; onCreate replaces it with an empty map,
     * dropping any entries still pending.
     */
    public static Map<String, String> actions;
    String num;

    /**
     * Handles "appDownload" with extras num (row position), msg (percent), appPackageName and done
     * (a URL).
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            num = intent.getStringExtra("num");
            if (action.equals("appDownload")) {
                // num is an adapter position, and subtracting the first visible position gives the
                // child index; for example, num 7 with row 5 first visible gives child 2.
                // Off-screen rows yield null, so their button is not updated.
                View row = lv.getChildAt(Integer.parseInt(num) - lv.getFirstVisiblePosition());
                Button btn = row == null ? null : (Button) row.findViewById(R.id.btOperation);
                // A msg below 100 is shown as a percentage; 100 or more counts as finished.
                if (Integer.parseInt(intent.getStringExtra("msg")) < 100) {
                    if (btn != null) {
                        btn.setText(intent.getStringExtra("msg") + "%");
                    }
                } else {
                    if (btn != null) {
                        btn.setText("完成");
                    }
//                    记录actions，在本应用安装后进行动作
                    if (intent.getStringExtra("appPackageName") != null && !intent.getStringExtra("appPackageName").equals("")) {
                        actions.put(intent.getStringExtra("appPackageName"), intent.getStringExtra("done"));
                    } else {
                        new StringRequestUtil(context, intent.getStringExtra("done"), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Intent i = new Intent();
                                i.setAction("fresh");//使用aciton 来标识
                                context.sendBroadcast(i);
                            }
                        });
                    }
                    // The button stops taking clicks once the download has finished.
                    if (btn != null) {
                        btn.setClickable(false);
                    }
                }
            }
        }
    };
    /**
     * Any "fresh" broadcast reloads the whole list.
     */
    private BroadcastReceiver otherBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            getData();
        }
    };

    /**
     * Looks up the broadcast's data string in actions. On a match it requests the stored URL,
     * broadcasts "fresh" and removes the entry, so each stored action runs at most once.
     */
    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context mcontext, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                final String packagename = intent.getDataString();
                if (actions != null && actions.containsKey(packagename)) {
                    new StringRequestUtil(mcontext, actions.get(packagename), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Intent i = new Intent();
                            i.setAction("fresh");//使用aciton 来标识
                            mcontext.sendBroadcast(i);
                            actions.remove(packagename);
                        }
                    });
                }
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                final String packagename = intent.getDataString();
                if (actions != null && actions.containsKey(packagename)) {
                    new StringRequestUtil(mcontext, actions.get(packagename), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Intent i = new Intent();
                            i.setAction("fresh");//使用aciton 来标识
                            mcontext.sendBroadcast(i);
                            actions.remove(packagename);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored here.
        try {
            unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(otherBroadcastReceiver);
        } catch (IllegalArgumentException r) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appcenter);
        actionUtil = new ActionUtil(this);
        // Without the "model" extra, Gson yields a null model, so initValue only toasts and
        // getData returns at once.
        String param = getIntent().getStringExtra("model");
        model = new Gson().fromJson(param, ConfigModel.class);
        actions = new HashMap<>();
        initView();
        initValue();

        // 注册更新app接收器
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("appDownload");
        registerAppReceiver(mBroadcastReceiver, myIntentFilter);
        //注册刷新是否安装完成、数据接收器
        IntentFilter itf = new IntentFilter();
        itf.addAction("fresh");//监听刷新广播 使用aciton 来标识
        registerAppReceiver(otherBroadcastReceiver, itf);
        getData();
    }

    /**
     * On Android 13 and later the receivers are registered as not exported, so other apps cannot
     * deliver these broadcasts to them.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void getData() {
        if (model == null) {
            return;
        }
        // The ds_Main url from the config is resolved through getHttpUrl before the request.
        final String url = getHttpUrl(model.viewData.ds_Main.url);
        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url, response, AppCenterActivity.this, "InfoValueModel");
                // When parsing yields null, the list keeps its previous adapter.
                if (infoValueModel != null) {
                    AppCenterAdapter adapter = new AppCenterAdapter(AppCenterActivity.this, model, infoValueModel);
                    lv.setAdapter(adapter);
                }
            }
        }, "正在加载,请稍候...");
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.appcenter_headBar);
        lv = (ListView) findViewById(R.id.xlv_apps);
    }

    private void initValue() {
        // Tests for the extra itself, not for a parsed model; left and right buttons appear only
        // when the config defines them.
        if (!getIntent().hasExtra("model")) {
            toast("初始化失败,请稍候重试");
        } else {
            headBar.setTitle(model.viewDesign.top.title);
            if (model.viewDesign.top.leftButton != null) {
                headBar.setLeftText(model.viewDesign.top.leftButton.caption);
                headBar.setBackIsHide(false);
            }
            if (model.viewDesign.top.rightButton != null) {
                headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
                headBar.setRightIsHide(false);
            }
            headBar.setTopInfo(model.viewDesign.top);
            headBar.setHeadBarOnclick(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // tvBack closes the screen.
        if (v.getId() == R.id.tvBack) {
            finish();
        }
    }
}
