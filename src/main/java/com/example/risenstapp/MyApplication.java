package com.example.risenstapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.TCApplication;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.risenstapp.model.ConfigModel;
import com.garvira.comm.app.SPApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用基类：各定制版本（如 JZDJApplication）在 super.onCreate() 之前给下面的静态配置赋值。
 * 视图配置缓存和登录用户信息保存在 SharedPreferences 中，取值方法从不返回 null。
 */
public class MyApplication extends TCApplication {

    /** 定制版本编号 */
    public static int CONFIGCODE = 0;
    /** 10000 时启用即时通讯 */
    public static int CONFIGZWTCODE = 0;
    /**
     * Subclasses assign these statics before calling super.onCreate(). Some of them, such as
     * REGISTER, are read while onCreate runs.
     */
    public static String CONFIGPACKGE = "";

    public static String STRURL = "";
    /** 根视图配置地址 */
    public static String INDEX = "";
    /** 视图配置地址，后接 ?vduuid= */
    public static String INDEXCONFIG = "";
    public static String LOGIN = "";
    public static String PHONEBOOK = "";
    public static String PHONEBOOKDETAIL = "";
    public static String UPLOADFILE = "";
    /** 注册地址，调用处直接拼接 usercode=... */
    public static String REGISTER = "";
    public static String POLLINGURL = "";
    public static String ResetPasswordUrl = "";
    public static String GONGSHUSHENMEGUI = "";
    /** 模块访问日志地址，为空时不记录 */
    public static String LOGURL = "";
    public static String ALLPHONEBOOKTITLE = "";
    public static String PHONEBOOKTITLE = "";
    public static String ZWTTITLE = "";

    public static String VPN_IP = "";
    /**
     * Port used when a custom build does not set one.
     */
    public static int VPN_PORT = 443;
    public static String USER = "";
    public static String PASSWD = "";
    public static String WEI_XIN_APP_ID = "";
    public static String APP_ID = "";
    public static String APP_KEY = "";

    public static boolean isTest = false;
    /** true 时首页不检查版本 */
    public static boolean isDebug = false;
    public static boolean isShowPassword = true;
    public static boolean isrun = false;
    public static boolean isFirstLogin = false;
    /** 推送 token */
    public static String CHANNELID = "";

    /**
     * This queue is created once per process in onCreate and is null until then.
     */
    public static RequestQueue requestQueue;

    /** 已上传文件的服务器路径，多个用 @@@ 连接 */
    public static String filePath = "";
    public static String voicePath = "";
    public static String onePicPath = "";
    public static String LATITUDE = "";
    public static String LONGITUDE = "";
    public static String ADDRESS = "";
    public static String wifiSSID = "";
    public static String reqOuterUrl;
    public static ConfigModel.ViewDesign.Body.Search search;

    /**
     * These three are set only in onCreate. Any static accessor below that is called before then
     * finds null.
     */
    private static SharedPreferences configPreferences;
    private static SharedPreferences userPreferences;
    private static SharedPreferences helperPreferences;
    private static Map<String, String> userInfo = new HashMap<String, String>();
    private static Map<String, String> helperInfo = new HashMap<String, String>();

    @Override
    public void onCreate() {
        // The default REGISTER below is built from STRURL, so STRURL must already be set at this
        // point.
        super.onCreate();
        if (REGISTER.equals("")) {
            // 定制版本未给注册地址时，使用平台的注册接口（注册、忘记密码、设置密码）
            REGISTER = STRURL + "/rsmas2/mdm/register?";
        }
        requestQueue = Volley.newRequestQueue(this);
        configPreferences = getSharedPreferences("rsViewVD", Context.MODE_PRIVATE);
        userPreferences = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        helperPreferences = getSharedPreferences("loginHelper", Context.MODE_PRIVATE);
        // Loading the maps here lets the getters answer after a process restart without a new
        // login.
        resetPreferencesUserInfo();
        resetPreferencesHelperInfo();
        // the secure-portal SDK inside the app gets the application at the process's start, as its own
        // SPApplication would give it: its keep-alive service restores a session in a restarted process
        SPApplication.spInitApp(this);
    }

    /** 重新读取登录时保存的用户信息 */
    public void resetPreferencesUserInfo() {
        // saveUserInfo writes only to the preferences. The in-memory map keeps old values until
        // this is called again.
        userInfo = readMap(userPreferences);
    }

    /** 重新读取登录时保存的辅助信息（support） */
    public void resetPreferencesHelperInfo() {
        helperInfo = readMap(helperPreferences);
    }

    /**
     * String.valueOf turns non-string entries (ints, booleans, sets) into text, so every value can
     * be read as a String.
     */
    private static Map<String, String> readMap(SharedPreferences sp) {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            map.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return map;
    }

    /** 登录用户信息保存的位置（BaseActivity.saveUserInfo 写入） */
    public static SharedPreferences getUserPreferences() {
        return userPreferences;
    }

    public static SharedPreferences getHelperPreferences() {
        return helperPreferences;
    }

    /** 取缓存的视图配置 JSON，没有时返回 "" */
    public static String getRsViewVD(String id) {
        return configPreferences.getString(id, "");
    }

    /** 按配置 id 缓存视图配置 JSON */
    public static void setIndexRsViewVD_ID(String id, String json) {
        // commit() writes synchronously, so a later getRsViewVD sees the value at once.
        configPreferences.edit().putString(id, json).commit();
    }

    public static void removeConfigCaching() {
        // This clears every cached view configuration, including the root one that IndexActivity
        // stored.
        configPreferences.edit().clear().commit();
    }

    /** 清除缓存的登录用户信息 */
    public static void removeCaching() {
        userPreferences.edit().clear().commit();
        helperPreferences.edit().clear().commit();
        // New empty maps replace the old ones, so every getter returns "" until the next login
        // loads them again.
        userInfo = new HashMap<String, String>();
        helperInfo = new HashMap<String, String>();
    }

    /** 登录返回的 user 中的任意字段，没有时返回 "" */
    public static String getUserInfoValue(String key) {
        // Absent keys give "", so callers can concatenate the result into URLs without null
        // checks.
        String value = userInfo.get(key);
        return value == null ? "" : value;
    }

    public static String getUuid() {
        return getUserInfoValue("uuid");
    }

    public static String getId() {
        return getUserInfoValue("id");
    }

    public static String getName() {
        return getUserInfoValue("name");
    }

    public static String getMobile() {
        return getUserInfoValue("mobile");
    }

    public static String getDepartment() {
        return getUserInfoValue("department");
    }

    public static String getDepartmentId() {
        return getUserInfoValue("departmentId");
    }

    public static String getOrganizeId() {
        return getUserInfoValue("organizeId");
    }

    public static String getPost() {
        return getUserInfoValue("post");
    }

    public static String getOfficeNum() {
        return getUserInfoValue("officeNum");
    }

    public static String getVirtualNum() {
        return getUserInfoValue("virtualNum");
    }

    public static String getEmail() {
        return getUserInfoValue("email");
    }

    public static String getDianhua() {
        return getUserInfoValue("dianhua");
    }

    public static String getQq() {
        return getUserInfoValue("qq");
    }

    public static String getWeixin() {
        return getUserInfoValue("weixin");
    }

    public static String getDingding() {
        return getUserInfoValue("dingding");
    }
}
