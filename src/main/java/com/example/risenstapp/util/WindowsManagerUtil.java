package com.example.risenstapp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和 dp 换算。
 */
public class WindowsManagerUtil {
    private DisplayMetrics dm;

    public WindowsManagerUtil(Context context) {
        dm = context.getResources().getDisplayMetrics();
    }

    public int dip2px(float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * dm.density + 0.5f);
    }

    public int getWindowsWidth() {
        return dm.widthPixels;
    }

    public int getWindowsHeight() {
        return dm.heightPixels;
    }

    /** 标题栏(HeadBar)下方内容区的高度（屏幕高度减去状态栏和48dp的标题栏） */
    public int getAppclitionHeight(Context context) {
        Rect frame = new Rect();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        }
        // The visible frame stays empty for a non-Activity context or before the window is laid
        // out. In that case this falls back to screen height minus status bar.
        if (frame.height() > 0) {
            return frame.height() - dip2px(48);
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the status_bar_height resource is not found, nothing is subtracted for the status
        // bar.
        return dm.heightPixels - (id > 0 ? context.getResources().getDimensionPixelSize(id) : 0) - dip2px(48);
    }
}
