/*
 * Turns action strings such as "openRSView('id','org','k=v')" into navigation and side effects for
 * the current Activity. setOnclick tests the text for keywords in a fixed order and takes the
 * first match. It reads the arguments with subTxt or subTxtArray, then starts an activity, posts
 * form data with Volley, manages apps through DownloadApp, dials, or passes text back through
 * ChangeActivityData. An openRSView with no template id goes to getConfigInfo, which loads the
 * view config from cache or server and calls setOnclick again with that template id, so clsMap can
 * pick the screen. newInstance shares one static instance and rebinds it to whichever Activity
 * calls last.
 */
package com.example.risenstapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.TCApplication;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.AddressListActivity;
import com.example.risenstapp.activity.AppCenterActivity;
import com.example.risenstapp.activity.AppLoginActivity;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.ChangePasswordActivity;
import com.example.risenstapp.activity.CreateQRCodeActivity;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.activity.FromPicListActivity;
import com.example.risenstapp.activity.GPSSignInActivity;
import com.example.risenstapp.activity.GridViewActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.LocationAreaActivity;
import com.example.risenstapp.activity.LoginActivity2;
import com.example.risenstapp.activity.MeetingActivity;
import com.example.risenstapp.activity.MeetingFlowActivty;
import com.example.risenstapp.activity.MessageActivity;
import com.example.risenstapp.activity.PhoneBookDetailActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ReportEvaluationActivity;
import com.example.risenstapp.activity.RepresentStyleActivity;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.activity.ScanningPictureActivity;
import com.example.risenstapp.activity.SearchFileActivity;
import com.example.risenstapp.activity.SecondFromListActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectLocationActivity;
import com.example.risenstapp.activity.StarRatingDetailsActivity;
import com.example.risenstapp.activity.TabInformationActivity;
import com.example.risenstapp.activity.TabLayoutActivity;
import com.example.risenstapp.activity.TableActivity;
import com.example.risenstapp.activity.TableDetailActivity;
import com.example.risenstapp.activity.WeChatDetailActivity;
import com.example.risenstapp.activity.WebViewActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.HeadMenusModel;
import com.example.risenstapp.model.ParameterDataModel;
import com.example.risenstapp.model.WeiXinParamsBean;
import com.example.risenstapp.view.timeselector.TimeSelector;
import com.example.risenstapp.wifimanager.WifiAdmin;
import com.example.risenstapp.wifimanager.WifiReceiver;
import com.example.risenstapp.wxapi.WxPayApi;
import com.google.gson.Gson;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.zxing.TCMipcaActivityCapture;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成界面跳转和绑定onClick动作
 */

public class ActionUtil {

    /**
     * Read only by the openView branch; if it is still null there, a toast is shown and no page
     * opens.
     */
    public String dataUrl; //测试推送消息的接口url
    /**
     * Created by the openRSAttachment download branch, then moved forward and dismissed by
     * DownLoadReceiveBroadCast.
     */
    private ProgressDialog progressDialog;//下载文件的进展条
    /**
     * Holds the downloader of the latest attachment download, which the receiver uses to open the
     * finished file.
     */
    private DownLoadFile downLoadFile;
    /**
     * Replaced on every openCamera or openAlbum call with a new timestamped file under
     * TCApplication.photoPath; the camera writes its picture to this path.
     */
    public File imgFile; //系统拍摄的图片文件
    /**
     * Set from the second argument of an openPictureHeadUpload action just before the camera or
     * album popup appears.
     */
    public String LCUrl = ""; //拍照上传头像的上传地址
    /**
     * Receives reloadRSView text, the updateParameter money value, the openHeadMenusWebView URL
     * and picked times; each use checks it for null first, so those actions do nothing when it is
     * unset.
     */
    public ChangeActivityData changeActivityData;
    /**
     * A new receiver is registered for each attachment download and unregisters itself once
     * progress reaches 100.
     */
    private DownLoadReceiveBroadCast receiveBroadCast;
    /**
     * Last view config parsed by getConfigInfo; its menus and template id are passed back into
     * setOnclick.
     */
    ConfigModel flcModel;
    /**
     * Single shared instance handed out by newInstance.
     */
    public static ActionUtil actionUtil;
    /**
     * Many branches cast this to BaseActivity, and the "TXL" template casts it to
     * HomePageActivity, so the Activity must be of those types for those actions.
     */
    Activity mContext;
    /**
     * Created once in the constructor with the Activity given then; newInstance does not replace
     * it when it rebinds mContext.
     */
    DownloadApp da;
    /**
     * Maps a config template id to the Activity class that shows it; filled by configMapClass.
     */
    Map<String, Class> clsMap;
    /**
     * Static so code outside this instance can reach it; each connectWifi action replaces it with
     * a new dialog.
     */
    public static ProgressDialog wifiProgressDialog;     // wifi跳转时的原生dialog

    /**
     * Each instance builds its own DownloadApp and template map from the Activity it is given.
     */
    public ActionUtil(Activity mContext) {
        this.mContext = mContext;
        da = new DownloadApp(mContext);
        configMapClass();
    }

    /**
     * Creates the instance on the first call only; later calls just point mContext at the caller,
     * so every other field, da included, carries over between activities.
     */
    public static ActionUtil newInstance(Activity mContext) {
        if (actionUtil == null) {
            actionUtil = new ActionUtil(mContext);
        }
        actionUtil.mContext = mContext;
        return actionUtil;
    }

    /**
     * Keys are template ids as found in viewTemplate.id of a view config. Some ids share a class,
     * for example FT_STR_001 and FTD_STR_001 both map to FromActivity. FT_IM_001 is stored with a
     * null value, so a lookup for it returns null, as it does for an unknown id.
     */
    private void configMapClass() {
        clsMap = new HashMap<>();
        clsMap.put("NT_APP_001", HomePageActivity.class);//首页
        clsMap.put("LT_APP_001", AppCenterActivity.class);//一级页面
        clsMap.put("GPS_APP_001", GPSSignInActivity.class);//一级页面-------->GPS签到
        clsMap.put("LT_STR_001", FromListActivity.class);//一级页面二级页面
        clsMap.put("FT_STR_001", FromActivity.class);//二级列表页面--->三级(新增、编辑)
        clsMap.put("FTD_STR_001", FromActivity.class);//二级列表页面--->三级(恢复删除)
        clsMap.put("LTST_STR_001", SecondFromListActivity.class);//一级页面-------->三级(收藏夹)
        clsMap.put("FT_TAB_001", TabLayoutActivity.class);//二级列表页面四级表格
        clsMap.put("LTSH_STR_001", SearchFileActivity.class);//查询
        clsMap.put("LT_MTR_001", MeetingActivity.class);//一级页面会议
        clsMap.put("LT_ADDRESS_001", AddressListActivity.class);//通讯录
        clsMap.put("TABLT_STR_001",TableActivity.class);//希尔模板一级和二级列表页面
        clsMap.put("TABLT_MOR_001",TableDetailActivity.class);//希尔模板第4级页面
        clsMap.put("FT_PBK_001", PhoneBookListActivity.class);//通讯录二级列表页面
        clsMap.put("FT_PBKD_001", PhoneBookDetailActivity.class);//通讯录四级页面
        clsMap.put("FT_IM_001", null);//签到
        clsMap.put("FT_TAB_100", TabInformationActivity.class);//公告
        clsMap.put("ZTD_STR_001", AppLoginActivity.class);//登录页面
        clsMap.put("GPS_APP_002", LocationAreaActivity.class);//签到数据
        clsMap.put("ZTD_STR_002", ReportEvaluationActivity.class);//问卷投票
        clsMap.put("FT_TAB_400", WeChatDetailActivity.class);//微信风格列表的详细页面
        clsMap.put("LT_MTR_002", MeetingFlowActivty.class);//会议流程
        clsMap.put("LT_STR_002", FromPicListActivity.class);//图片列表页
        clsMap.put("XXPP", MessageActivity.class);//消息碰撞
        clsMap.put("LT_Nine_009", GridViewActivity.class);//表盘
        clsMap.put("LT_STR_003", RepresentStyleActivity.class);//表现形式更改
        clsMap.put("FT_TAB_500",StarRatingDetailsActivity.class);//评分详情页
        clsMap.put("SelectLocation_APP_001",SelectLocationActivity.class); //弹框列表
        clsMap.put("TAB_LT_STR",FromListActivity.class);//放到底部的功能栏
    }

    /**
     * Plain map lookup; returns null for an unknown id and for FT_IM_001.
     */
    private Class getClsMapValue(String key) {
        return clsMap.get(key);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setChangeActivityData(ChangeActivityData changeActivityData) {
        this.changeActivityData = changeActivityData;
    }

    /**
     * Passes an empty item id, no menu model, empty JSON and an empty template id, so an
     * openRSView action here always goes through getConfigInfo first.
     */
    public void setOnclick(String txt) {
        setOnclick(txt, "", null, "", "");
    }

    /**
     * Keywords are tested with contains() in the order below, and only the first match runs.
     * Argument text can therefore change the branch: an actionServer string whose URL contains
     * "close" takes the exit branch. onclickItemId is the clicked item's id, jsonM supplies the
     * top-right menu, json is the config JSON passed on as "model", and vTempId selects the target
     * screen.
     */
    public void setOnclick(String txt, String onclickItemId, HeadMenusModel jsonM, String json, String vTempId) {
        // Null or empty action text does nothing.
        if (!(txt == null || txt.equals(""))) {
            if (txt.contains("openRSView") || txt.contains("openRsView")) {    //打开rs页面
                // Example: "openRSView('vd1','org9','a=1')" gives ["vd1","org9","a=1"] once quotes
                // are removed and the text inside the parentheses is split on commas.
                String[] strings = subTxtArray(txt);
                Log.d("debug", txt);
                // When the second argument is "mobileAppLogin" and no userName is stored, the
                // login screen opens instead of the target.
                if (strings.length > 1 && strings[1].equals("mobileAppLogin") && ((BaseActivity) mContext).getUserInfo("userName").equals("")) {
                    Intent intent = new Intent(mContext, LoginActivity2.class);
                    mContext.startActivityForResult(intent, 1);
                } else if (vTempId == null || vTempId.equals("")) {
                    // With no template yet, the config is resolved first; getConfigInfo then calls
                    // this method again with a template id, which lands in one of the later
                    // branches.
                    getConfigInfo(txt, onclickItemId);
                } else if (vTempId.equals("TXL")) {
                    ((HomePageActivity) mContext).getIntoPhoneBook();
                } else {
                    // Spaces are removed from the template id before the map lookup.
                    String className = vTempId.replaceAll(" ", "");
                    Intent intent = new Intent(mContext, getClsMapValue(className));
                    // "param" is the raw text between the first "(" and the last ")", quotes kept;
                    // "param01" below holds the whole action.
                    intent.putExtra("param", subTxt(txt));
                    intent.putExtra("onclickItemId", onclickItemId);
                    // orgUuid is the second argument, and it is added only when there are at least
                    // three arguments.
                    if (strings.length > 2) {
                        intent.putExtra("orgUuid", strings[1]);
                    }
                    // Arguments from the third on are read as key=value extras. "a=1" gives a→"1",
                    // "a" gives a→"", and "a=1=2" keeps only "1".
                    for (int i = 2; i < strings.length; i++) {
                        String key = strings[i].split("=")[0];
                        intent.putExtra(key, strings[i].split("=").length > 1 ? strings[i].split("=")[1] : "");
                    }
                    intent.putExtra("param01", txt);
                    intent.putExtra("model", json);
                    mContext.startActivityForResult(intent, 1);

                    ((BaseActivity) mContext).saveLogInfo(strings[0]);
                    Log.e("ActionUtil", "ActionUtil跳转页面:" + txt + ",onclickItemId=" + onclickItemId + ",目的页:" + getClsMapValue(className).getSimpleName());
                }
            } else if (txt.contains("openView")) {           //打开推送消息页面
                // Opens the push-message page with the config JSON and the dataUrl that was set
                // before this call.
                Intent intent = new Intent(mContext, PushFromActivity.class);
                intent.putExtra("model", json);
                if (dataUrl == null) {
                    Toast.makeText(mContext, "推送消息的接口Url拼接错误", Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("dataUrl", dataUrl);
                    mContext.startActivityForResult(intent, 1);
                }
            } else if (txt.contains("openWebView")) {        //打开WebView
                // Arguments: [0] title and [1] URL, each resolved through getHttpUrl with single
                // quotes removed; an empty title falls back to onclickItemId.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("model", json);
                intent.putExtra("url", ((BaseActivity) mContext).getHttpUrl(subTxtArray(txt)[1]).replaceAll("'", ""));
                if (((BaseActivity) mContext).getHttpUrl(subTxtArray(txt)[0]).replaceAll("'", "").equals("")) {
                    intent.putExtra("title", onclickItemId);
                } else {
                    intent.putExtra("title", ((BaseActivity) mContext).getHttpUrl(subTxtArray(txt)[0]).replaceAll("'", ""));
                }
                mContext.startActivity(intent);
                ((BaseActivity) mContext).saveLogInfo(subTxtArray(txt)[0]);
            } else if (txt.contains("openRSBrowser")) {   //调取浏览器
                // The whole inner text is parsed as the URI and handed to any app that can view
                // it.
                Uri uri = Uri.parse(subTxt(txt));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            } else if (txt.contains("close")) {        //退出app
                // Finishes this screen and then ends the whole process with System.exit.
                mContext.finish();
                System.exit(0);
            } else if (txt.contains("return()")) {       //finish当前页面
                // Closes only the current screen.
                mContext.finish();
            } else if (txt.contains("showMenu")) {       //更多菜单
                // Shows the popup only when the menu model has top-right items; otherwise nothing
                // happens.
                if (jsonM != null && jsonM.topRightMenu != null && jsonM.topRightMenu.items != null) {
                    MenuPopWindwUtil menu = new MenuPopWindwUtil(mContext);
                    menu.show(jsonM.topRightMenu.items, onclickItemId);
                }
            } else if (txt.contains("reloadRSView")) {    //确定选择条件
                if (changeActivityData != null) {
                    // The full action text, not a parsed argument, goes to the listener.
                    changeActivityData.changeData(txt);
                }
            } else if (txt.contains("openRSDateView")) {   //时间选择控件
                // The json argument serves here as the picker's default date text, not as a
                // config.
                timeSelected(json);
            } else if (txt.contains("openQRCodeView")) {   //二维码扫描
                Intent intent = new Intent(mContext, TCMipcaActivityCapture.class);
                if (MyApplication.CONFIGCODE == 10019) {
                    //配置码为10019时标题栏为红色
                    intent.putExtra("headbar", "red");
                } else {
                    intent.putExtra("headbar", "null");
                }
                // The scanner gets the raw action and the configuration code, and it returns to
                // this Activity with request code 1.
                intent.putExtra("action", txt);
                intent.putExtra("configCode", MyApplication.CONFIGCODE);
                mContext.startActivityForResult(intent, 1);
            } else if (txt.contains("actionServer")) {  //访问服务接口
                // Argument layout: [0] a tag that decides what happens after a successful
                // response, [1] the URL, [2..] key=value form fields. With fewer than two
                // arguments nothing is sent.
                final String[] urlArrary = subTxtArray(txt);
                if (urlArrary.length >= 2) {
                    if (txt.contains("mobileAppLogin")) {
                        for (int i = 0; i < urlArrary.length; i++) {
                            // Any argument "mobileAppLogin=true" while no userName is stored opens
                            // login and returns before the request is made.
                            if (urlArrary[i].contains("mobileAppLogin") && urlArrary[i].split("=")[1].equals("true") && ((BaseActivity) mContext).getUserInfo("userName").equals("")) {
                                Intent intent = new Intent(mContext, LoginActivity2.class);
                                mContext.startActivityForResult(intent, 1);
                                return;
                            }
                        }
                    }
                    // The dialog is shown before the request and dismissed in both the success and
                    // the error listener.
                    final ProgressDialog dialog = new ProgressDialog(mContext);
                    dialog.setMessage("正在提交数据,请稍候...");
                    dialog.show();
                    String url = urlArrary[1];
                    // The URL goes through getHttpUrl before it is used.
                    url = ((BaseActivity) mContext).getHttpUrl(url);
                    Log.e("- -", "actionServer------" + url);
                    // A new request queue is built for each action.
                    RequestQueue requestQueue = Volley.newRequestQueue(mContext);
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("debug", "response -> " + response);
                            dialog.dismiss();
                            // For "wxPay", a response containing "true" is parsed into
                            // WeiXinParamsBean and its params go to WxPayApi; any other response
                            // shows the server's msg.
                            if (urlArrary[0].equals("wxPay")) {
                                if (response.contains("true")) {

                                    Gson gson = new Gson();
                                    WeiXinParamsBean weiXinParamsBean = gson.fromJson(response, WeiXinParamsBean.class);
                                    WxPayApi wxPayApi = new WxPayApi(mContext);
                                    wxPayApi.pay(weiXinParamsBean.params);
                                } else {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        ((BaseActivity) mContext).toast(json.get("msg").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else if (urlArrary[0].equals("updateParameter")) {
                                // For "updateParameter", success passes data.money to the
                                // listener; otherwise the server msg is shown.
                                Gson gson = new Gson();
                                ParameterDataModel parameterDataModel = gson.fromJson(response, ParameterDataModel.class);
                                if (parameterDataModel.success.equals("true")) {
                                    if (changeActivityData != null) {
                                        changeActivityData.changeData(parameterDataModel.data.money);
                                    }

                                } else {
                                    ((BaseActivity) mContext).toast(parameterDataModel.msg);
                                }

                            } else {
                                // Success is judged by substrings: the text must contain "true"
                                // and must not contain "html". Example: {"success":true,"msg":""}
                                // passes and shows the default success toast.
                                if (response.contains("true") & !response.contains("html")) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        // A non-empty msg is shown as is. If the JSON cannot be
                                        // parsed, a failure dialog appears, and the tag handling
                                        // below still runs because it sits after the try block.
                                        if (json.has("msg") && !json.get("msg").equals("")) {
                                            ((BaseActivity) mContext).toast(json.get("msg").toString());
                                        } else {
                                            ((BaseActivity) mContext).toast("操作成功");
                                        }
                                    } catch (JSONException e) {
                                        new AlertDialog.Builder(mContext)
                                                .setTitle("提示").setMessage("操作失败")
                                                .setNegativeButton("确定", null)
                                                .show();
                                    }
                                    // Follow-up by tag. update: broadcast com.refreshdata and
                                    // finish. listdelete and isread: a "refresh" broadcast with
                                    // isSuccess and type. sign: broadcast com.closethis and
                                    // finish. update2: broadcast com.updatemsg. attachment: finish
                                    // only. Any other tag: the toast alone.
                                    if (urlArrary[0].equals("update")) {
                                        mContext.sendBroadcast(new Intent("com.refreshdata"));          //刷新列表数据
                                        mContext.finish();
                                    } else if (urlArrary[0].equals("listdelete")) {
                                        Intent intent = new Intent("refresh");
                                        intent.putExtra("isSuccess", true);
                                        intent.putExtra("type", "listdelete");
                                        mContext.sendBroadcast(intent);
                                    } else if (urlArrary[0].equals("isread")) {
                                        Intent intent = new Intent("refresh");
                                        intent.putExtra("isSuccess", true);
                                        intent.putExtra("type", "isread");
                                        mContext.sendBroadcast(intent);
                                    } else if (urlArrary[0].equals("sign")) {
                                        mContext.sendBroadcast(new Intent("com.closethis"));          //刷新签到状态
                                        mContext.finish();
                                    } else if (urlArrary[0].equals("update2")) {
                                        mContext.sendBroadcast(new Intent("com.updatemsg"));          //刷新消息碰撞状态
                                    } else if (urlArrary[0].equals("attachment")) {
                                        mContext.finish();
                                    }
                                } else {
                                    // On failure, a non-empty server msg appears in a dialog; a
                                    // missing msg or unparseable text gives a short failure toast.
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        if (json.has("msg") && !json.get("msg").equals("")) {
                                            new AlertDialog.Builder(mContext)
                                                    .setTitle("提示").setMessage(json.get("msg").toString())
                                                    .setNegativeButton("确定", null)
                                                    .show();
                                        } else {
                                            ((BaseActivity) mContext).toast("操作失败");
                                        }

                                    } catch (JSONException e) {
                                        ((BaseActivity) mContext).toast("操作失败");
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network or server errors close the dialog and show both Volley's
                            // message and a fixed failure toast.
                            dialog.dismiss();
                            Log.e("debug--hhhhh", volleyError.getMessage(), volleyError);
                            Toast.makeText(mContext, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                            ((BaseActivity) mContext).toast("提交失败");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> map = new HashMap<String, String>();
                            for (int i = 2; i < urlArrary.length; i++) {
                                String key = urlArrary[i].split("=")[0];
                                String value = urlArrary[i].split("=").length > 1 ? urlArrary[i].split("=")[1] : "";
                                if (value.contains("this.id")) {
                                    value = value.replace("this.id", onclickItemId);
                                }
                                if (value.contains("[this.itemId]")) {
                                    value = value.replace("[this.itemId]", onclickItemId);
                                }
                                value = ((BaseActivity) mContext).getHttpUrl(value);
                                if (value.contains("[this.")) {
                                    value = "";
                                }

                                try {
                                    value = URLEncoder.encode(value, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                map.put(key, value);
                            }
                            Log.e("ActionUtil", "ActionUtil请求参数:" + map.toString());
                            return map;
                        }
                    };
                    // 50-second timeout, one retry and a backoff multiplier of 1.0, so at most two
                    // attempts with the same timeout.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 1000, 1, 1.0f));
                    requestQueue.add(stringRequest);
                }
            } else if (txt.contains("deleteAPP")) {  //删除文件或者应用
                // The third argument is always passed. A fourth argument "x=pkg" becomes
                // "package:pkg"; without it the package is null.
                String[] urlArrary = subTxtArray(txt);
                if (urlArrary.length > 3 && urlArrary[3].contains("=")) {
                    da.delete("package:" + urlArrary[3].split("=")[1], urlArrary[2]);
                } else {
                    da.delete(null, urlArrary[2]);
                }
            } else if (txt.contains("openApp") && !txt.contains("openAppByCommand")) {     //打开apk
                String[] urlArrary = subTxtArray(txt);
                // Arguments: [0] the name, which is also logged, then the values after "=" in [1]
                // and [2]; each of those must contain "=".
                da.startApp(urlArrary[0], urlArrary[1].split("=")[1], urlArrary[2].split("=")[1]);
                ((BaseActivity) mContext).saveLogInfo(urlArrary[0]);
            } else if (txt.contains("openAppByCommand")) {     //打开apk
                // The first argument is used as a URI, and the activity starts only when
                // PackageUtil finds something that can handle it; otherwise a "not installed"
                // toast appears.
                Uri uri = Uri.parse(subTxtArray(txt)[0]);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (PackageUtil.queryIntentActivity(mContext, intent)) {
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "未安装该应用", Toast.LENGTH_SHORT).show();
                }
            } else if (txt.contains("addAPP")) {  //下载文件或者应用
                String[] urlArrary = subTxtArray(txt);
                if (urlArrary.length > 3 && urlArrary[3].contains("=")) {
                    // Same argument layout as deleteAPP, plus the first argument and the config
                    // JSON for the download.
                    da.downFile(urlArrary[0], "package:" + urlArrary[3].split("=")[1], json, urlArrary[2]);
                } else {
                    da.downFile(urlArrary[0], null, json, urlArrary[2]);
                }
            } else if (txt.contains("openPeopleView")) {        //选择相关人员
                // Opens the person picker with fixed extras; the choice returns with request code
                // 1.
                Intent intent = new Intent(mContext, SelectActivity.class);
                intent.putExtra("addressBook", "");
                intent.putExtra("addressSelect", "1");
                intent.putExtra("addressTop", "");
                intent.putExtra("addressUnique", "0");
                intent.putExtra("actAndOrgInfo", "");
                mContext.startActivityForResult(intent, 1);
            } else if (txt.contains("openCallView")) {   //打电话
                // The first argument must pass StringUtil.isMobileNum before the dialer opens.
                String phone = subTxtArray(txt)[0];
                if (StringUtil.isMobileNum(phone)) {
                    call(phone, mContext);
                } else {
                    ((BaseActivity) mContext).toast("号码不合法");
                }
            } else if (txt.contains("openSMSView")) {   //发信息
                // Same check as calling, then the SMS composer opens.
                String phone = subTxtArray(txt)[0];
                if (StringUtil.isMobileNum(phone)) {
                    sms(phone, mContext);
                } else {
                    ((BaseActivity) mContext).toast("号码不合法");
                }
            } else if (txt.contains("createQRCode")) {  //生成二维码
                Intent intent = new Intent(mContext, CreateQRCodeActivity.class);
                // The item id comes from the extra that launched this Activity, not from the
                // onclickItemId argument.
                intent.putExtra("itemId", mContext.getIntent().getStringExtra("onclickItemId"));
                mContext.startActivityForResult(intent, 1);
            } else if (txt.contains("openRSAttachment")) {   //打开（下载）附件，图片
                // Arguments: URL, file name, size, and mode ("1" preview, "0" download); any other
                // mode does nothing.
                String fileUrl = subTxtArray(txt)[0];
                String fileName = subTxtArray(txt)[1];
                String fileSize = subTxtArray(txt)[2];
                String downloadType = subTxtArray(txt)[3];//1为在线预览，0为附件下载
                if (downloadType.equals("1")) {
                    Intent intent = new Intent(mContext, ScanPicActivity.class);
                    intent.putExtra("pictureURL", fileUrl);
                    mContext.startActivity(intent);
                } else if (downloadType.equals("0")) {
                    // The receiver is registered for "com.download" before the download starts, so
                    // no progress broadcast is missed.
                    progressDialog = new ProgressDialog(mContext);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.show();

                    downLoadFile = new DownLoadFile(mContext);
                    receiveBroadCast = new DownLoadReceiveBroadCast();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.download");
                    mContext.registerReceiver(receiveBroadCast, intentFilter);

                    downLoadFile.donwloadFile(fileUrl, fileName, fileSize);
                }
            } else if (txt.contains("openMap")) {  //打开地图Activity
                // The target screen comes from vTempId through clsMap.
                Intent intent = new Intent(mContext, getClsMapValue(vTempId));
                intent.putExtra("model", json);
                intent.putExtra("onclickItemId", onclickItemId);
                mContext.startActivity(intent);

            } else if (txt.contains("openHeadMenusWebView")) {//打开头部的nav标题的H5页面
                if (changeActivityData != null) {
                    // The second argument, resolved and with quotes removed, goes to the listener
                    // instead of opening a page.
                    String filterstring = ((BaseActivity) mContext).getHttpUrl(subTxtArray(txt)[1]).replaceAll("'", "");
                    changeActivityData.changeData(filterstring);
                }
            } else if (txt.contains("exitApp")) {//退出APP
                // Exit is handled by BaseActivity.exitApp rather than by killing the process as
                // "close" does.
                BaseActivity.exitApp(mContext);
            } else if (txt.contains("openScanningPhoto")) {  //签到返回二维码页面
                Intent intent = new Intent(mContext, ScanningPictureActivity.class);
                intent.putExtra("action", txt);
                // Title rules match openWebView: the first argument, or onclickItemId when it is
                // empty.
                if (((BaseActivity) mContext).getHttpUrl(subTxtArray(txt)[0]).replaceAll("'", "").equals("")) {
                    intent.putExtra("title", onclickItemId);
                } else {
                    intent.putExtra("title", ((BaseActivity) mContext).getHttpUrl(subTxtArray(txt)[0]).replaceAll("'", ""));
                }
                mContext.startActivityForResult(intent, 1);
            } else if (txt.contains("openPictureHeadUpload")) {          //上传头像
                // Remembers the upload address, then lets the user pick the camera or the album.
                LCUrl = subTxtArray(txt)[1];
                showPopupWindow();
            } else if (txt.contains("editPwd")) {         //密码修改
                Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                intent.putExtra("model", json);
                // Same URL and title rules as openWebView, but the target is the password screen.
                intent.putExtra("url", ((BaseActivity) mContext).getHttpUrl(subTxtArray(txt)[1]).replaceAll("'", ""));
                if (((BaseActivity) mContext).getHttpUrl(subTxtArray(txt)[0]).replaceAll("'", "").equals("")) {
                    intent.putExtra("title", onclickItemId);
                } else {
                    intent.putExtra("title", ((BaseActivity) mContext).getHttpUrl(subTxtArray(txt)[0]).replaceAll("'", ""));
                }
                mContext.startActivity(intent);
                ((BaseActivity) mContext).saveLogInfo(subTxtArray(txt)[0]);
            } else if (txt.contains("connectWifi")) {  // wifi
                // Arguments: SSID, password, and a numeric type that is trimmed and parsed, so
                // non-numeric text throws NumberFormatException.
                String ssid  = subTxtArray(txt)[0];
                MyApplication.wifiSSID = ssid;
                String pwd  = subTxtArray(txt)[1];
                int type = Integer.parseInt(subTxtArray(txt)[2].trim());

                wifiProgressDialog = new ProgressDialog(mContext);
                wifiProgressDialog.setMessage("正在认证...");
                wifiProgressDialog.show();

                // The receiver's mark is reset before each connection attempt.
                WifiReceiver.mark = 0;
                WifiAdmin wifiAdmin = new WifiAdmin(mContext);
                boolean res_open = wifiAdmin.openWifi();
                // When isConnectCurWifi(ssid) holds and openWifi() returned false, only
                // reqOuterUrl is requested, if one is set. In every other case the network is
                // configured and added.
                if (wifiAdmin.isConnectCurWifi(ssid) && !res_open) {  // 当前正连接着且是该wifi
                    if(!TextUtils.isEmpty(MyApplication.reqOuterUrl)){
                        Log.i("WifiAdmin===>TEST", "外部请求链接,请求中");
                        new StringRequestUtil(mContext, MyApplication.reqOuterUrl, false, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // The dialog is checked for null because it is a static field that
                                // other code can reach.
                                if (wifiProgressDialog != null) {
                                    if (wifiProgressDialog.isShowing()) {
                                        wifiProgressDialog.dismiss();
                                    }
                                    Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT).show();
                                }
                                Log.i("WifiAdmin===>TEST", "外部请求链接,成功");
                            }
                        });
                    }
                }else{
                    // WifiAdmin builds the configuration from SSID, password and type, then adds
                    // it.
                    wifiAdmin.addNetwork(wifiAdmin.createWifiInfo(ssid, pwd, type), ssid);
                }
            }
        }
    }

    /**
     * Shows a bottom sheet with camera, album and cancel buttons. Each button dismisses it before
     * acting, and the dismiss listener restores the window's full opacity.
     */
    private void showPopupWindow() {
        View contentView = View.inflate(mContext, R.layout.popup_view, null);
        Button bt_camera = (Button) contentView.findViewById(R.id.camera);
        Button bt_album = (Button) contentView.findViewById(R.id.album);
        Button bt_cancel = (Button) contentView.findViewById(R.id.cancel);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openCamera();
            }
        });
        bt_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openAlbum();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Focusable so the popup takes touch and key events first; touches outside do not close
        // it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);

        // Dims the Activity to half opacity while the popup is open; any dismissal brings it back
        // to 1.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // 设置好参数之后再show
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);


    }

    /**
     * Changes the alpha of the whole Activity window; the value runs from 0.0 (clear) to 1.0
     * (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);

    }

    public void openCamera() {
        // A fresh file name is chosen before each capture, so imgFile always names the newest
        // photo.
        imgFile = new File(TCApplication.photoPath, getPhotoFileName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));//指定图片输出地址
        // Uses request code 1, the same code as most other screens started here.
        mContext.startActivityForResult(intent, 1);//启动照相
    }

    public void openAlbum() {
        // imgFile gets a new name here too, but the picked image itself comes back through the
        // result Intent.
        imgFile = new File(TCApplication.photoPath, getPhotoFileName());
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 sets album results apart from camera results.
        mContext.startActivityForResult(intent, 2);
    }

    /**
     * Builds "PNG_" plus the date digits, an underscore, the time to the second, and ".png"; two
     * calls within the same second produce the same name.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }

    //切分字符串，提取子字符串
    public String subTxt(String txt) {
        // Returns the text between the first "(" and the last ")". Empty input gives a toast and
        // "". Text with no ")" makes substring throw.
        String tempstr = "";
        if (txt.equals("")) {
            Toast.makeText(mContext, "数据传输错误!", Toast.LENGTH_SHORT).show();
        } else {
            tempstr = txt.substring(txt.indexOf("(") + 1, txt.lastIndexOf(")"));
        }
        return tempstr;
    }

    //将字符串按“,”切分(按跳转界面子字符串至少含有1个",")
    public String[] subTxtArray(String txt) {
        String tempAttar[] = null;
        // String.valueOf lets null be caught as "null". Such input returns [""], an array of
        // length 1, not an empty array.
        if (String.valueOf(txt).equals("") | String.valueOf(txt).equals("null")) {
            Toast.makeText(mContext, "数据传输错误!", Toast.LENGTH_SHORT).show();
            tempAttar = "".split("],");
        } else {
            // With a comma, single quotes are removed and the inner text is split on commas.
            // Example: "openWebView('T','u')" gives ["T","u"]. A comma inside an argument splits
            // it too.
            if (txt.indexOf(",") != -1) {
                txt = txt.replaceAll("'", "");
                String tempstr = txt.substring(txt.indexOf("(") + 1, txt.lastIndexOf(")"));
                tempAttar = tempstr.split(",");
            } else {
                // Without a comma, "]," cannot occur, so the result is always one element.
                // Example: "openRSView('vd1')" gives ["vd1"].
                String tempstr = subTxt(txt.replaceAll("'", ""));
                tempAttar = tempstr.split("],");
            }
        }
        return tempAttar;
    }

    /**
     * The first argument is the view-design id. A cached config from MyApplication.getRsViewVD is
     * parsed and dispatched at once. Otherwise it is fetched from INDEXCONFIG with ?vduuid=,
     * stored with setIndexRsViewVD_ID and then dispatched. An empty id does nothing.
     */
    public void getConfigInfo(final String action, final String onclickItemId) {
        String[] strings = subTxtArray(action);
        if (strings.length != 0) {
            if (!MyApplication.getRsViewVD(subTxtArray(action)[0]).equals("")) {
                String strConfig = MyApplication.getRsViewVD(subTxtArray(action)[0]);
                Gson gson = new Gson();
                flcModel = gson.fromJson(strConfig, ConfigModel.class);
                // The call back into setOnclick carries the config's menus, its JSON text and its
                // template id, so the openRSView branch can pick the screen.
                setOnclick(action, onclickItemId, flcModel.viewDesign.menus, MyApplication.getRsViewVD(subTxtArray(action)[0]), flcModel.viewTemplate.id);
            } else if (!subTxtArray(action)[0].equals("")) {
                final String url = MyApplication.INDEXCONFIG + "?vduuid=" + subTxtArray(action)[0];
                new StringRequestUtil(mContext, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        flcModel = (ConfigModel) AnalyseJsonUtil.AnalyseJson(url, s, mContext, "ConfigModel");
                        // A null result or one without an id shows a read-failure toast and is not
                        // cached.
                        if (flcModel == null) {
                            Toast.makeText(mContext, "数据读取失败!", Toast.LENGTH_SHORT).show();
                        } else if (flcModel.id == null) {
                            Toast.makeText(mContext, "数据读取失败!", Toast.LENGTH_SHORT).show();
                        } else {
                            MyApplication.setIndexRsViewVD_ID(flcModel.id, s);
                            setOnclick(action, onclickItemId, flcModel.viewDesign.menus, s, flcModel.viewTemplate.id);
                        }
                    }
                });
            }
        }
    }

    private void timeSelected(String json) {
        // The range runs from a fixed start to the end of the year ten years past the current one;
        // the chosen time goes to the listener, if one is set.
        TimeSelector timeSelector = new TimeSelector(mContext, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                if (changeActivityData != null) {
                    changeActivityData.changeData(time);
                }
            }
        }, "2013-01-01 01:01", (Calendar.getInstance().get(Calendar.YEAR) + 10) + "-12-30 24:00");
        timeSelector.show();
        // A four-character value is read as a year and puts the picker in year mode. Anything else
        // is read as yyyy-MM-dd with " 00:00" added and uses year-month-day mode.
        if (json.length() == 4) {
            timeSelector.setMode(TimeSelector.MODE.YEAR);
            timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(json, "yyyy"));
        } else {
            timeSelector.setMode(TimeSelector.MODE.YMD);
            timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(json + " 00:00", "yyyy-MM-dd HH:mm"));
        }
    }

    public void phoneAction(String action, String phoneNumber, String callPg, String callUuid) {
        Intent intent = new Intent();
        if (action.equals("@Telephone")) {
            Uri uri = Uri.parse("tel:" + phoneNumber);
            intent = new Intent(Intent.ACTION_CALL, uri);
        } else if (action.equals("@Sms")) {
            Uri uri = Uri.parse("tel:" + phoneNumber);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "vnd.android-dir/mms-sms");
        } else if (action.equals("@@Im")) {
            intent = new Intent(mContext, ToChatActivity.class);
            intent.putExtra("friendName1", callPg);
            intent.putExtra("receiveName", callUuid);
        }
        mContext.startActivity(intent);
    }

    /**
     * Finds the package; if it is missing, the method returns quietly. Otherwise it queries the
     * package's launcher activities and starts the first one with an explicit component. The
     * package must have at least one launcher activity, because the first list element is taken
     * without a check.
     */
    @SuppressLint("NewApi")
    private void doStartApplicationWithPackageName(String packagename) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = mContext.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = mContext.getPackageManager().queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 启动Activity的类名
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            mContext.startActivity(intent);
        }
    }


    /**
     * Callback through which actions hand a single string back to the hosting screen.
     */
    public interface ChangeActivityData {
        void changeData(String content);
    }

    /**
     * ACTION_DIAL only fills in the dialer; the user still has to press call.
     */
    public static void call(String phoneNum, Context context) {
        Intent toCall = new Intent();
        toCall.setAction(Intent.ACTION_DIAL);// 设置Action为拨号
        toCall.setData(Uri.parse("tel:" + phoneNum));// 设置被拨打的电话号码
        context.startActivity(toCall);
    }

    /**
     * Opens an SMS to the number with an empty body.
     */
    public static void sms(String phoneNum, Context mContext) {
        Uri uri = Uri.parse("smsto:" + phoneNum);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", "");
        mContext.startActivity(it);
    }

    /**
     * Inner class, so it uses the outer instance's progressDialog and downLoadFile, which always
     * belong to the latest attachment download.
     */
    public class DownLoadReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.download")) {
                // The "data" extra is a fraction scaled to percent. Example: 0.37 becomes 37,
                // which is set on the bar.
                double prrogress = intent.getDoubleExtra("data", 0) * 100;
                progressDialog.setProgress((int) prrogress);
                // At 100 or more, the receiver unregisters itself, opens the file named by
                // "fileUrl" and closes the dialog.
                if (prrogress >= 100) {
                    context.unregisterReceiver(this);
                    downLoadFile.openDonwload(intent.getStringExtra("fileUrl"));
                    progressDialog.dismiss();
                }
            }
        }
    }

}
