/*
 * Builds Drawables in code: a filled circle of a given colour and diameter, and a
 * LevelListDrawable that maps level ranges to drawables.
 */
package com.garvira.comm.utils;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class SPDrawableUtil {
    public static Drawable ovalSolid(int fillColor, int width) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        // Height and width are both set to width, so the oval draws as a circle of that diameter.
        drawable.setIntrinsicHeight(width);
        drawable.setIntrinsicWidth(width);
        drawable.getPaint().setColor(fillColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    public static Drawable levelList(Drawable[] drawables, int[] lows, int[] highs) {
        LevelListDrawable drawable = new LevelListDrawable();
        // lows, highs and drawables are parallel arrays; if lows or highs is shorter than
        // drawables, an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < drawables.length; ++i) {
            drawable.addLevel(lows[i], highs[i], drawables[i]);
        }
        return drawable;
    }
}
