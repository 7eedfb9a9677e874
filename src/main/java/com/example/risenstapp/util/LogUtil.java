package com.example.risenstapp.util;

import android.util.Log;

/**
 * 日志输出。
 */
public class LogUtil {

    /**
     * Every message goes out at error level.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
