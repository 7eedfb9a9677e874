/*
 * Keeps the gesture as a hash in private SharedPreferences and keeps the last background time in a
 * static field, so that time lives only in memory and is lost when the process ends.
 */
package com.garvira.sportal.sdk.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvira.comm.utils.SPStringUtil;

public class SPGestureData {

    private static final String DATA_NAME = "sportal_gesture";
    private static final String KEY_PASSW = "password";

    /**
     * Millisecond stamp, where 0 means none is pending; SPGestureControl writes it and
     * SPGestureHolder resets it after a successful check.
     */
    private static long lasttime = 0;

    public static boolean hasPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        String pwd = sp.getString(KEY_PASSW, "");
        // A stored value made only of whitespace counts as no password.
        return (pwd.trim().length() > 0);
    }

    public static boolean validatePassword(Context context, String passw) {
        boolean verify = false;
        // Null or empty input is rejected without reading preferences; otherwise the input is
        // hashed twice with SPStringUtil.md5, the same way setPassword stores it, and compared
        // with the stored string.
        if (!TextUtils.isEmpty(passw)) {
            String md5 = SPStringUtil.md5(SPStringUtil.md5(passw));
            SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
            String pwd = sp.getString(KEY_PASSW, "");
            verify = md5.equals(pwd);
        }
        return verify;
    }

    public static void setPassword(Context context, String passw) {
        SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Null or empty removes the key, which is how the lock erases the gesture; apply() writes
        // in the background.
        if (!TextUtils.isEmpty(passw)) {
            String md5 = SPStringUtil.md5(SPStringUtil.md5(passw));
            editor.putString(KEY_PASSW, md5);
        } else {
            editor.remove(KEY_PASSW);
        }
        editor.apply();
    }

    public static void setLastTime(long time) {
        lasttime = time;
    }

    public static long getLastTime() {
        return lasttime;
    }
}
