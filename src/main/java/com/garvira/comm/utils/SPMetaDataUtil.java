package com.garvira.comm.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class SPMetaDataUtil {
    /**
     * 读取当前 Activity 在清单中 &lt;meta-data&gt; 的字符串值，不存在时返回 def。
     */
    public static String readActivityValue(Activity activity, String key, String def) {
        try {
            ActivityInfo info = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(key, def);
            }
        } catch (Exception e) {
        }
        return def;
    }
}
