package com.garvira.comm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 界面相关辅助函数
 */
public class SPViewUtil {

    public static float dp2px(Context context, float dp) {
        // The result is not rounded. For example, 16dp at density 2.0 gives 32.0px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static Point screenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // This is the default display's size in pixels, written into size.
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 页面打开时不自动弹出软键盘，点击输入框后才弹出。
     */
    public static void disableAutoKB(Activity activity, EditText edit) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Clearing focus stops the field from holding focus when the page opens.
        edit.clearFocus();
    }

    public static void setTextReadonly(TextView view, boolean readonly) {
        view.setFocusable(!readonly);
        view.setFocusableInTouchMode(!readonly);
        view.setCursorVisible(!readonly);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimen is looked up by name, and 0 is returned when no resource id is found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
