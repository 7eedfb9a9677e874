/*
 * Builds a title bar by inflating view_headbar into a child view that holds a back text, a title
 * and a right-hand text button. Callers either use the single setters or pass setTopInfo a
 * ConfigModel top section, which chooses colors, texts, icons and visibility. Icon names from the
 * config become drawable resource ids through IndexDictionaries. Most background setters paint the
 * inflated child, while the URL variant loads a bitmap asynchronously onto the bar itself.
 */
package com.example.risenstapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 通用头bar
 */
public class HeadBar extends RelativeLayout {
    /**
     * Inflated child that holds every sub-view; colors and background resources are applied to it
     * rather than to this layout.
     */
    View v;
    private TextView tvBack, tvTitle, ivRight;
    /**
     * Turns icon names from the config into ints that setTopInfo passes on as drawable resource
     * ids.
     */
    private IndexDictionaries dictionaries;
    Context context;

    public HeadBar(Context context) {
        super(context);
        addHeadView(context);
    }

    public HeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The title is read here but applied only after addHeadView, because tvTitle does not
        // exist before inflation; the TypedArray is recycled once both steps are done.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadBar);
        String title = a.getString(R.styleable.HeadBar_textTitle);
        addHeadView(context);
        tvTitle.setText(title);
        a.recycle();
    }

    /**
     * Unlike the two-argument constructor, this one does not apply the textTitle attribute.
     */
    public HeadBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addHeadView(context);
    }

    private void addHeadView(Context context) {
        this.context = context;
        dictionaries = new IndexDictionaries();
        // With a null root, layout_ attributes on the root of view_headbar are not applied, so
        // addView gives the child this layout's default parameters.
        v = LayoutInflater.from(context).inflate(R.layout.view_headbar, null);
        initView();
        addView(v);
    }

    private void initView() {
        tvBack = v.findViewById(R.id.tvBack);
        tvTitle = v.findViewById(R.id.tvTitle);
        ivRight = v.findViewById(R.id.ivRight);
    }

    public void setBackIsHide(boolean b) {
        if (b) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            tvBack.setVisibility(View.INVISIBLE);
        } else {
            tvBack.setVisibility(VISIBLE);
        }

    }

    public void setRightIsHide(boolean b) {
        if (b) {
            ivRight.setVisibility(View.INVISIBLE);
        } else {
            ivRight.setVisibility(VISIBLE);
        }

    }

    public void setRightBackground(int id) {
        ivRight.setBackgroundResource(id);
    }

    public void setRightTextColor(int color) {
        ivRight.setTextColor(color);

    }

    /**
     * 设置左边按钮文字颜色
     *
     * @param color
     */
    public void setLeftTextColor(int color) {
        tvBack.setTextColor(color);

    }

    /**
     * 标题文字颜色
     *
     * @param color
     */
    public void setTitleTextColor(int color) {
        tvTitle.setTextColor(color);

    }

    public void setTitle(String title) {
        tvTitle.setText(title);

    }

    public void setLeftText(String txt) {
        tvBack.setText(txt);

    }

    public void setLeftText(String txt, int imgId) {
        tvBack.setText(txt);
        // An imgId of 0 removes any drawable. Otherwise the bounds must be set first, because
        // setCompoundDrawables draws with the bounds as given, here a fixed 45 by 50 pixels.
        if (imgId == 0) {
            tvBack.setCompoundDrawables(null, null, null, null);

        } else {
            Drawable drawable = context.getResources().getDrawable(imgId);
            drawable.setBounds(0, 0, 45, 50);
            tvBack.setCompoundDrawables(drawable, null, null, null);
        }

    }

    public void setRightIcon(int imgId) {
        Drawable drawable = context.getResources().getDrawable(imgId);
        // Bounds come from the drawable's own minimum size, and the icon goes to the right of the
        // text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ivRight.setCompoundDrawables(null, null, drawable, null);

    }

    @SuppressLint("NewApi")
    public void setTvRightText(String txt) {
        ivRight.setText(txt);
        ivRight.setBackground(null);
    }

    public String getTitle() {
        return tvTitle.getText().toString();
    }

    /**
     * Overload taking a color int; it paints the inflated child v, not this layout.
     */
    public void setBackground(int color) {
        v.setBackgroundColor(color);

    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        v.setBackgroundResource(resid);
    }

    /**
     * Texts and colors are applied only when non-empty, so earlier values stay when the config
     * omits them, but both button blocks always set visibility; a null top changes nothing.
     */
    public void setTopInfo(ConfigModel.ViewDesign.Top top) {
        if (top != null) {

            if (top.fontColor != null && !top.fontColor.equals("")) {
                setTitleTextColor(Color.parseColor(top.fontColor));
            }

            if (top.backgroundCcolor != null && !top.backgroundCcolor.equals("")) {
                v.setBackgroundColor(Color.parseColor(top.backgroundCcolor));
            }
            if (top.title != null && !top.title.equals("")) {
                setTitle(top.title);
            }
            // The icon branch needs both leftButton and backgroundCcolor non-null and uses the
            // dictionary icon when iconUrl is set, else the default back mipmap. Without
            // backgroundCcolor, a non-empty caption only replaces the text and keeps tvBack's
            // current drawable; a leftButton with neither just shows the button, and no leftButton
            // hides it.
            if (top.leftButton != null & top.backgroundCcolor != null) {
                if (!TextUtils.isEmpty(top.leftButton.iconUrl)) {
                    setLeftText(top.leftButton.caption, dictionaries.getMapV(top.leftButton.iconUrl + ""));
                } else {
                    setLeftText(top.leftButton.caption, R.mipmap.bg_white_back);
                }
                setBackIsHide(false);
            } else if (top.leftButton != null && !TextUtils.isEmpty(top.leftButton.caption)) {
                setLeftText(top.leftButton.caption);
                setBackIsHide(false);
            } else if (top.leftButton != null) {
                setBackIsHide(false);
            } else {
                setBackIsHide(true);
            }
            if (top.rightButton != null) {
                // The caption is always written, and an icon from the dictionary is added when
                // iconUrl is set.
                setTvRightText(StringUtil.getString(top.rightButton.caption));
                if (!TextUtils.isEmpty(top.rightButton.iconUrl)) {
                    setRightIcon(dictionaries.getMapV(top.rightButton.iconUrl + ""));
                }

                // The button hides only for a non-null caption that StringUtil turns into an empty
                // string, with no iconUrl: caption "" and iconUrl null hide it, while caption null
                // keeps it visible.
                if (top.rightButton.caption!=null&&StringUtil.getString(top.rightButton.caption).equals("")&&TextUtils.isEmpty(top.rightButton.iconUrl)){
                    setRightIsHide(true);
                }else {
                    setRightIsHide(false);

                }
            } else {
                setRightIsHide(true);
            }
        }
    }

    /**
     * One listener serves both buttons, so it has to tell them apart by the clicked view, for
     * example by R.id.tvBack or R.id.ivRight.
     */
    public void setHeadBarOnclick(OnClickListener listener) {
        tvBack.setOnClickListener(listener);
        ivRight.setOnClickListener(listener);
    }
    public void setBackground(final  HeadBar headBar, String url) {
        // The global ImageLoader is initialised with TCApplication.config on every call, before
        // the load starts.
        ImageLoader.getInstance().init(TCApplication.config);
        ImageLoader.getInstance().loadImage(url,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                // Runs after the asynchronous load. This is View.setBackground(Drawable), so the
                // bitmap goes on the passed bar itself and not on its inflated child; failed or
                // cancelled loads leave the background unchanged.
                headBar.setBackground(new BitmapDrawable(loadedImage));

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });


    }
}
