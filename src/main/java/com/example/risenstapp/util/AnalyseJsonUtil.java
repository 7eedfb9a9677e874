/*
 * Turns a JSON response string into a model object chosen by a type-name string, using Gson. When
 * MyApplication.isTest is on, an empty response or a parse failure shows an alert that names the
 * URL as a configuration URL (containing MyApplication.INDEX) or a business URL. Callers cast the
 * returned Object to the class they asked for.
 */
package com.example.risenstapp.util;

import android.app.AlertDialog;
import android.content.Context;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.model.LoginModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 封装解析JSON数据项
 */
public class AnalyseJsonUtil {
    /**
     * Static and shared by all calls; it is assigned only when a type name matches, so a name that
     * matches none returns whatever the previous call parsed.
     */
    private static Object model = null;

    /**
     * When isTest is on, c must be able to host an AlertDialog, such as an Activity.
     */
    public static Object AnalyseJson(String url, String response, Context c, String type) {
        // If parsing throws, o is never reassigned, so the raw response String is returned instead
        // of a model.
        Object o = response;
        try {
            // An empty response is treated specially only in test mode; outside test mode it goes
            // to the parsers like any other string.
            if (MyApplication.isTest && response.equals("")) {
                if (url.contains(MyApplication.INDEX)) {
                    new AlertDialog.Builder(c).setTitle("信息").setMessage("配置json错误：" + url).setNegativeButton("确定", null).show();

                } else {
                    new AlertDialog.Builder(c).setTitle("信息").setMessage("业务json错误：" + url).setNegativeButton("确定", null).show();

                }
                response = null;
                o = null;
            } else {
                if (type.equals("LoginModel")) {
                    model = new Gson().fromJson(response, LoginModel.class);
                }
                if (type.equals("InfoValueModel")) {
                    model = new Gson().fromJson(response, InfoValueModel.class);
                }
                // A TypeToken is needed because a generic List<Map<String, Object>> cannot be
                // named with a plain class literal.
                if (type.equals("type")) {
                    Type type1 = new TypeToken<List<Map<String, Object>>>() {
                    }.getType();
                    model = new Gson().fromJson(response, type1);
                }
                if (type.equals("IndexDataModel")) {
                    model = new Gson().fromJson(response, IndexDataModel.class);
                }
                if (type.equals("map")) {
                    model = new Gson().fromJson(response, Map.class);
                }
                if (type.equals("FromListData")) {
                    model = new Gson().fromJson(response, FromListData.class);
                }
                if (type.equals("ConfigModel")) {
                    model = new Gson().fromJson(response, ConfigModel.class);
                }
                o = model;
            }
        } catch (Exception e) {
            // Outside test mode, parse errors are swallowed without any message.
            if (MyApplication.isTest) {
                if (url.contains(MyApplication.INDEX)) {
                    new AlertDialog.Builder(c).setTitle("信息").setMessage("配置json错误：" + url).setNegativeButton("确定", null).show();
                } else {
                    new AlertDialog.Builder(c).setTitle("信息").setMessage("业务json错误：" + url).setNegativeButton("确定", null).show();
                }
            }

        }
        return o;
    }
}
