/*
 * Looks up resources by type and name at run time instead of through generated R constants,
 * resolving names in the package of the given context. Each getter first asks
 * Resources.getIdentifier for the id, then reads the value with the matching Resources method. The
 * id-only methods return 0 for an unknown name. The Resources-based getters pass that 0 on, and
 * Resources then throws Resources.NotFoundException.
 */
package com.garvira.comm.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.io.InputStream;

public class SPResourseKit {
    /**
     * Returns an empty string for a null context.
     */
    public static String getPkgNameForObtainResource(Context context) {
        String pkgname = "";
        if (context != null) {
            pkgname = context.getPackageName();
        }
        return pkgname;
    }

    /**
     * type is the resource folder name, such as "drawable" or "string". For example, getResId(ctx,
     * "id", "title") returns the id of R.id.title, or 0 if no such id exists.
     */
    public static int getResId(Context ctx, String type, String name) {
        Resources res = ctx.getResources();

        return res.getIdentifier(name, type, getPkgNameForObtainResource(ctx));
    }

    public static int getId(Context ctx, String name) {
        return getResId(ctx, "id", name);
    }

    public static Drawable getDrawable(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "drawable", getPkgNameForObtainResource(ctx));

        return res.getDrawable(id);
    }

    public static Bitmap getBitmap(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "drawable", getPkgNameForObtainResource(ctx));

        // BitmapFactory.decodeResource returns null when the image cannot be decoded.
        return BitmapFactory.decodeResource(res, id);
    }

    /**
     * Returns a parser over the anim XML, not an Animation object; callers close it when done, as
     * with getLayout and getXml.
     */
    public static XmlResourceParser getAnimation(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "anim", getPkgNameForObtainResource(ctx));

        return res.getAnimation(id);
    }

    /**
     * Returns 0 when no anim resource has this name.
     */
    public static int getAnimationId(Context ctx, String name) {
        Resources res = ctx.getResources();

        return res.getIdentifier(name, "anim", getPkgNameForObtainResource(ctx));
    }

    public static boolean getBoolean(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "bool", getPkgNameForObtainResource(ctx));

        return res.getBoolean(id);
    }

    public static int getColor(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "color", getPkgNameForObtainResource(ctx));

        // Returns a packed ARGB int.
        return res.getColor(id);
    }

    public static ColorStateList getColorStateList(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "color", getPkgNameForObtainResource(ctx));

        return res.getColorStateList(id);
    }

    /**
     * The dimension is returned already scaled to pixels for the current display metrics, as a
     * float.
     */
    public static float getDimension(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "dimen", getPkgNameForObtainResource(ctx));

        return res.getDimension(id);
    }

    public static int getInteger(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "integer", getPkgNameForObtainResource(ctx));

        return res.getInteger(id);
    }

    public static XmlResourceParser getLayout(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "layout", getPkgNameForObtainResource(ctx));

        return res.getLayout(id);
    }

    public static String getString(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "string", getPkgNameForObtainResource(ctx));

        return res.getString(id);
    }

    public static XmlResourceParser getXml(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "xml", getPkgNameForObtainResource(ctx));

        return res.getXml(id);
    }

    public static InputStream openRawResource(Context ctx, String name) {
        Resources res = ctx.getResources();

        int id = res.getIdentifier(name, "raw", getPkgNameForObtainResource(ctx));

        return res.openRawResource(id);
    }

    /**
     * Returns 0 when no style has this name.
     */
    public static int getStyleId(Context ctx, String name) {
        Resources res = ctx.getResources();

        return res.getIdentifier(name, "style", getPkgNameForObtainResource(ctx));
    }

    public static View findViewByName(View root, String name) {
        Context ctx = root.getContext();
        // findViewById searches the whole subtree under root and returns null when no view there
        // has the id.
        int res_id = ctx.getResources().getIdentifier(name, "id", getPkgNameForObtainResource(ctx));
        return root.findViewById(res_id);
    }

    public static <T extends View>  T findViewByNameEx(View root, String name) {
        Context ctx = root.getContext();
        int res_id = ctx.getResources().getIdentifier(name, "id", getPkgNameForObtainResource(ctx));
        // Unchecked cast: a mismatched T surfaces as a ClassCastException at the caller's
        // assignment, not here.
        return (T)root.findViewById(res_id);
    }

    public static View inflateByName(Context ctx, String name) {
        LayoutInflater factory = LayoutInflater.from(ctx);
        // Inflates with a null parent, so the layout root's layout_width and layout_height params
        // are not applied and the view is not attached.
        return factory.inflate(getLayout(ctx, name), null);
    }

}
