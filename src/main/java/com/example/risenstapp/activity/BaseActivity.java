package com.example.risenstapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.lorvinia.TCComActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 各界面的公共父类：会话、用户信息、地址参数替换、提示框和设备信息等公共方法。
 */
public class BaseActivity extends TCComActivity implements View.OnClickListener {

    /** 会话 cookie（JSESSIONID=...），由 StringRequestUtil 保存和发送 */
    public static String JSESSIONID = "";
    /** 登录名、密码、是否记住密码等 */
    public static SharedPreferences preferencesUserInfo;
    /** 应用设置，如 FIRST（是否首次登录） */
    public SharedPreferences preferences;
    public ActionUtil actionUtil;
    public AnalyseJsonUtil analyseJsonUtil;
    public BaseActivity _this = this;

    private static List<Activity> activities = new ArrayList<Activity>();
    private static long exitTime = 0;
    private static final Pattern HTTP_PARAM = Pattern.compile("\\[(app|this)\\.(\\w+)\\]|(?<![\\w./])app\\.(\\w+)");
    private ProgressDialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        preferencesUserInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        actionUtil = new ActionUtil(this);
        analyseJsonUtil = new AnalyseJsonUtil();
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        toast(msg);
    }

    /** 分页地址：地址以 "&" 结尾，已有的 "page=N" 换成该页，没有时在末尾加上 "page=N&" */
    public String pageUrl(String url, int page) {
        if (!url.endsWith("&")) {
            url += "&";
        }
        if (url.contains("page=")) {
            String s = url.substring(url.indexOf("page="));
            return url.replace(s.substring(0, s.indexOf("&")), "page=" + page);
        }
        return url + "page=" + page + "&";
    }

    /**
     * 替换地址中的参数：[app.x] 或 app.x 换成登录用户的信息（app.userId、app.curusercode、app.curuserid、
     * app.curorganizeid、app.curmobile 为固定别名），[this.x] 换成界面参数 x（没有时保持原样）。
     */
    public String getHttpUrl(String url) {
        if (url == null) {
            return "";
        }
        Matcher m = HTTP_PARAM.matcher(url);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value;
            if ("this".equals(m.group(1))) {
                value = getIntent().getStringExtra(m.group(2));
                if (value == null) {
                    value = m.group();
                }
            } else {
                value = getAppValue(m.group(2) != null ? m.group(2) : m.group(3));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private String getAppValue(String key) {
        if (key.equals("userId")) {
            return MyApplication.getId();
        } else if (key.equals("curusercode")) {
            return MyApplication.getName();
        } else if (key.equals("curuserid")) {
            return MyApplication.getUuid();
        } else if (key.equals("curorganizeid")) {
            return MyApplication.getDepartmentId();
        } else if (key.equals("curmobile")) {
            return MyApplication.getMobile();
        }
        return getUserInfo(key);
    }

    /** 用户信息：先取登录名、密码等本地项，再取登录返回的用户字段；没有时返回 "" */
    public String getUserInfo(String key) {
        String value = preferencesUserInfo.getString(key, "");
        return value.equals("") ? MyApplication.getUserInfoValue(key) : value;
    }

    public void saveUserNameAndPassWord(String key, String value) {
        preferencesUserInfo.edit().putString(key, value).commit();
    }

    /** 保存登录返回的 user */
    public void saveUserInfo(Map<String, String> user) {
        saveMap(MyApplication.getUserPreferences(), user);
    }

    /** 保存登录返回的 support */
    public void saveHelperInfo(Map<String, String> support) {
        saveMap(MyApplication.getHelperPreferences(), support);
    }

    private void saveMap(SharedPreferences sp, Map<String, String> map) {
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, String> e : map.entrySet()) {
            editor.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        editor.commit();
    }

    /** 记录打开的模块，LOGURL 为空时不记录 */
    public void saveLogInfo(String title) {
        if (!MyApplication.LOGURL.equals("")) {
            new StringRequestUtil(this, MyApplication.LOGURL + "?user=" + MyApplication.getUuid() + "&title=" + title, true,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    });
        }
    }

    /** 关闭所有界面 */
    public static void exitApp(Context context) {
        for (Activity a : new ArrayList<Activity>(activities)) {
            a.finish();
        }
    }

    /** 两秒内连按两次返回键退出 */
    public void exitBy2Click() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            toast("再按一次退出程序");
        } else {
            exitApp(this);
        }
    }

    public String getCurrentVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAndroidId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getRelease() {
        return Build.VERSION.RELEASE;
    }

    public boolean isPhone(String phone) {
        return StringUtil.isMobileNum(phone);
    }

    public String getRsViewVD(String id) {
        return MyApplication.getRsViewVD(id);
    }

    /** 按名称取图标资源（mipmap、drawable），找不到时按图标字典取 */
    public static int getResourceId(String name) {
        try {
            return R.mipmap.class.getField(name).getInt(null);
        } catch (Exception e) {
            try {
                return R.drawable.class.getField(name).getInt(null);
            } catch (Exception e1) {
                return new IndexDictionaries().getMapV(name);
            }
        }
    }

    public void showMsgDialog(String msg) {
        dismissDialog();
        msgDialog = new ProgressDialog(this);
        msgDialog.setMessage(msg);
        msgDialog.show();
    }

    public void dismissDialog() {
        if (msgDialog != null) {
            msgDialog.dismiss();
            msgDialog = null;
        }
    }

    public void showDialog(String msg) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
    }

    /** 屏幕宽度（像素） */
    public int getWinWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
