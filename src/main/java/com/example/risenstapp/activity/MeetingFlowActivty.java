/*
 * Shows a meeting-flow screen: a row of tabs built from a ConfigModel passed as JSON in the
 * intent, above a WebView. When the model names a data source URL, onCreate fetches it first,
 * copies fields from the response into each tab's value, and only then builds the tabs; otherwise
 * it builds them right away. Choosing a tab, including the one selected at build time, passes that
 * tab's onClick to ActionUtil, and changeData is the callback through which ActionUtil can ask
 * this screen to load a URL. rbContent and tvTitle hold the selected tab across clicks, and dialog
 * is shown in changeData and dismissed by the chrome client.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.TagUtils;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：会议流程界面
 */

public class MeetingFlowActivty extends BaseActivity implements ActionUtil.ChangeActivityData{

    private HeadBar headBar;
    private LinearLayout llHeadMenus;
    private WebView webView;
    private ConfigModel model;
    private WindowsManagerUtil windowsManagerUtil;
    private ActionUtil actionUtil;
    /**
     * Compared with tab values to pick the first selected tab; while it is null, the tab at index
     * 0 is chosen instead.
     */
    private String dateTime;
    private RadioButton rbContent;
    private TextView tvTitle;
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_flow_activty);
        // The intent must carry a "model" extra, because model.viewData is dereferenced below with
        // no null check.
        String json=getIntent().getStringExtra("model");
        model=new Gson().fromJson(json,ConfigModel.class);
        initView();
        initWebView();
        // The tabs are built inside the fetch callback on this path, so they show the values from
        // the response rather than the configured placeholders.
        if(!TextUtils.isEmpty(model.viewData.ds_Main.url)){
            getData();
        }else{
           addHeadMenus();
        }
        // Runs straight away, without waiting for the asynchronous fetch, so the header is set up
        // before any data arrives.
        setHeadBarConfig();
    }


    /**
     * ActionUtil is created before it registers this activity as its ChangeActivityData listener,
     * which the later setOnclick calls need.
     */
    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        llHeadMenus = (LinearLayout) findViewById(R.id.llHeadMenus);
        webView = (WebView) findViewById(R.id.webview);
        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil = new ActionUtil(this);
        actionUtil.setChangeActivityData(this);
    }

    /**
     * Enables JavaScript, DOM storage, file access and wide-viewport layout, and installs the
     * clients that intercept links and dismiss the loading dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new CommonWebChromeClient());
        webView.setWebViewClient(new CommonWebViewClient());
        // 添加js交互接口类，并起别名
        webView.addJavascriptInterface(new JsObject(), "onClick");
    }

    private void getData() {
        if (model == null) {
            toast("数据加载失败,请稍候再试!");
        } else {
           // The configured url is resolved through getHttpUrl before the request is sent.
           getData(getHttpUrl(model.viewData.ds_Main.url));

        }
    }

    private void getData(final String url) {
        new StringRequestUtil(MeetingFlowActivty.this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // StringRequestUtil keeps a static progress dialog; it is closed before parsing so
                // that it also closes when parsing fails.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    Log.d("response", s);
                    final InfoValueModel iv = (InfoValueModel) analyseJsonUtil.AnalyseJson(url, s, MeetingFlowActivty.this, "InfoValueModel");

                    if (iv != null) {
                        // The single & evaluates both sides; the error is shown only when the
                        // response has neither a data list nor a records map.
                        if (iv.data == null & iv.records == null) {
                            toast("数据读取错误");
                        } else {
                            Map<String, Object> v = null;
                            // data takes precedence, and only its first row is used; records is
                            // the fallback.
                            if (iv.data != null) {
                                v = iv.data.get(0);
                            } else {
                                if (iv.records != null) {
                                    v = iv.records;
                                }
                            }
                            for (int i=0;i<model.viewDesign.body.formView.tabLayout.size();i++){
                                ConfigModel.ViewDesign.Body.FormView.TabLayout tabLayout=model.viewDesign.body.formView.tabLayout.get(i);
                                String key="";
                                if(!TextUtils.isEmpty(tabLayout.value)){
                                    // The field key is taken from the text after the first dot,
                                    // with the last character removed and the brackets stripped:
                                    // for "x.[date]" this gives "[date" and then "date". An empty
                                    // value gives the key "".
                                    key=tabLayout.value.substring(tabLayout.value.indexOf(".")+1,tabLayout.value.length()-1).replace("[","").replace("]","");
                                }
                                if(v.containsKey(key)){
                                    // A JSON null becomes "", so that tab's radio button is hidden
                                    // when the tabs are built.
                                    tabLayout.value=String.valueOf(v.get(key)).equals("null")?"":String.valueOf(v.get(key));
                                }
                            }
                            addHeadMenus();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("数据转换错误");
                }
            }
        });
    }

    private void setHeadBarConfig() {
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    private void addHeadMenus() {
        final List<ConfigModel.ViewDesign.Body.FormView.TabLayout> tabLayout = model.viewDesign.body.formView.tabLayout;
        for (int i = 0; i < tabLayout.size(); i++) {
            final View view = getLayoutInflater().inflate(R.layout.view_meeting_flow_tab_item, null);
            RelativeLayout.LayoutParams  layoutParams=new RelativeLayout.LayoutParams(10,ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.width=windowsManagerUtil.getWindowsWidth()/tabLayout.size();
            // Each tab gets an equal share of the window width, but never less than a fifth: 1080
            // px with 3 tabs gives 360 each, while 8 tabs get 216 each and run past the screen
            // width.
            if(tabLayout.size()>5){
                layoutParams.width=windowsManagerUtil.getWindowsWidth()/5;
            }else{
                layoutParams.width=windowsManagerUtil.getWindowsWidth()/tabLayout.size();
            }
            final TextView tvTitleTemp = (TextView) view.findViewById(R.id.tv_title);
            final RadioButton rbContentTemp = (RadioButton) view.findViewById(R.id.rb_content);
            tvTitleTemp.setText(tabLayout.get(i).title);
            // A tab with no value shows only its title, because its radio button is set to GONE.
            if(!TextUtils.isEmpty(tabLayout.get(i).value)){
                rbContentTemp.setText(tabLayout.get(i).value);
            }else{
                rbContentTemp.setVisibility(View.GONE);
            }
            view.setLayoutParams(layoutParams);
            llHeadMenus.addView(view);
            // The initial tab is the one whose value equals dateTime, or tab 0 while dateTime is
            // null. It is checked, coloured red, and its action runs at once, so the WebView loads
            // without a click.
            if (!TextUtils.isEmpty(tabLayout.get(i).value)) {
                if (tabLayout.get(i).value.equals(dateTime) || (dateTime == null && i == 0)) {
                    rbContent=rbContentTemp;
                    tvTitle=tvTitleTemp;
                    rbContentTemp.setChecked(true);
                    tvTitleTemp.setTextColor(getResources().getColor(R.color.red01));
                    actionUtil.setOnclick(tabLayout.get(i).onClick);
                }
            } else {
                if (i == 0) {
                    rbContent=rbContentTemp;
                    tvTitle=tvTitleTemp;
                    rbContentTemp.setChecked(true);
                    tvTitleTemp.setTextColor(getResources().getColor(R.color.red01));
                    actionUtil.setOnclick(tabLayout.get(i).onClick);
                }
            }
            // The loop index is copied to a final local so the anonymous listener can read this
            // tab's onClick later.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous selection is cleared first, so only one tab is ever checked and
                    // red.
                    if(rbContent!=null){
                        rbContent.setChecked(false);
                        tvTitle.setTextColor(getResources().getColor(R.color.text_black));
                    }
                    RadioButton rbContentCheck= (RadioButton) v.findViewById(R.id.rb_content);
                    TextView tvTitleCheck= (TextView) v.findViewById(R.id.tv_title);
                    rbContentCheck.setChecked(true);
                    tvTitleCheck.setTextColor(getResources().getColor(R.color.red01));
                    rbContent=rbContentCheck;
                    tvTitle=tvTitleCheck;
                    // The clicked tab becomes the new shared selection before its action runs.
                    actionUtil.setOnclick(tabLayout.get(finalI).onClick);
                }
            });
        }
    }

    @Override
    public void changeData(String url) {
        // An empty URL does nothing. Each load opens a new progress dialog, which
        // CommonWebChromeClient dismisses when progress reaches 100.
        if(!TextUtils.isEmpty(url)){
            dialog = new ProgressDialog(MeetingFlowActivty.this);
            dialog.setMessage("正在加载数据");
            dialog.show();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back button runs the left button's configured action, passing its caption, the menus
        // and the template id.
        if(v.getId()==R.id.tvBack){
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,model.viewDesign.top.leftButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);

        }
    }

    class CommonWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After every page finishes, the script from TagUtils.getJs for that URL is loaded
            // into the same view.
            view.loadUrl(TagUtils.getJs(url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = true;
            // For a link containing "tada:tel", the text after the last slash becomes the number
            // to dial: "tada:tel/12345" opens the dialer with "tel:12345". Returning true stops
            // the WebView from loading the link.
            if (url.contains("tada:tel")) {
                String mobile = url.substring(url.lastIndexOf("/") + 1);
                Uri uri = Uri.parse("tel:" + mobile);
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
            } else if (url.contains("onclick")) { //截取事件，并执行
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                actionUtil.setOnclick(url);
            } else {
                // Any other URL gets WebViewClient's default handling.
                flag = super.shouldOverrideUrlLoading(view, url);
            }
            return flag;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the page from loading on any certificate error; everything after
            // this only logs the primary error.
            handler.cancel(); // 证书有误时停止加载
            Log.i("TEST", "error.toString()-------" + error.toString());
            Log.i("TEST", "error.getPrimaryError()-------" + error.getPrimaryError());
            Log.i("TEST", "error.getCertificate()-------" + error.getCertificate());
            SslCertificate sslCertificate = error.getCertificate();
            Log.i("TEST", "sslCertificate.toString()-------" + sslCertificate.toString());
            switch (error.getPrimaryError()) {
                case SslError.SSL_DATE_INVALID:
                    Log.i("TEST", "4-------ssl date invalid");
                    break;
                case SslError.SSL_EXPIRED:
                    Log.i("TEST", "1-------cert has expired");
                    break;
                case SslError.SSL_IDMISMATCH:
                    Log.i("TEST", "2-------hostname dismatch");
                    break;
                case SslError.SSL_INVALID:
                    Log.i("TEST", "5-------cert id invalid");
                    break;
                case SslError.SSL_NOTYETVALID:
                    Log.i("TEST", "0-------cert is not yet valid");
                    break;
                case SslError.SSL_UNTRUSTED:
                    Log.i("TEST", "3-------cert is not trusted");
                    break;
            }
        }
    }

    /**
     * js交互接口类
     */
    private class JsObject {
        /**
         * Scripts can call this as onClick.fullscreen(), and it has no effect.
         */
        @JavascriptInterface
        public void fullscreen(){
        }
    }
    private class CommonWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The dialog field is expected to have been set by changeData before a load reaches
            // 100.
            if (newProgress == 100) {
                dialog.dismiss();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Alerts are confirmed at once without showing a dialog, and returning true tells the
            // WebView the alert was handled.
            result.confirm();
            return true;
        }
    }
}
