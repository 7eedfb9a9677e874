/*
 * Builds a title bar from head_view_layout, where each side pairs a text view and an image view
 * inside a container, so setBackIsHide and setRightIsHide toggle the whole container. setTopInfo
 * reads a ConfigModel top section and chooses for each side between a bundled image, a text with a
 * back drawable, or a remote image loaded through ImageLoader. One click listener can be attached
 * to all four side views.
 */
package com.example.risenstapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用头bar
 */
public class HeadViewBar extends RelativeLayout {
    View v;
    private TextView tvLeft, tvTitle, tvRight;
    private IndexDictionaries dictionaries;
    Context context;
    private ImageView ivLeft, ivRight;
    /**
     * Containers of the left and right pairs; visibility is toggled on these and not on the single
     * views.
     */
    private LinearLayout ll_left,ll_right;

    public HeadViewBar(Context context) {
        super(context);
        addHeadView(context);
    }

    public HeadViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadBar);
        String title = a.getString(R.styleable.HeadBar_textTitle);
        addHeadView(context);
        // The title comes from the HeadBar styleable and is applied once inflation has created
        // tvTitle.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        a.recycle();
    }

    public HeadViewBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addHeadView(context);
    }

    private void addHeadView(Context context) {
        this.context = context;
        v = LayoutInflater.from(context).inflate(R.layout.head_view_layout, null);
        dictionaries = new IndexDictionaries();
        initView();
        addView(v);
    }

    private void initView() {
        tvLeft = v.findViewById(R.id.tv_left);
        tvTitle = v.findViewById(R.id.tv_title);
        tvRight = v.findViewById(R.id.tv_right);
        ivLeft = v.findViewById(R.id.iv_left);
        ivRight = v.findViewById(R.id.iv_right);
        ll_left=v.findViewById(R.id.ll_left);
        ll_right=v.findViewById(R.id.ll_right);
    }

    public void setBackIsHide(boolean b) {
        if (b) {
            ll_left.setVisibility(View.INVISIBLE);
        } else {
            ll_left.setVisibility(VISIBLE);
        }

    }

    public void setRightIsHide(boolean b) {
        if (b) {
            ll_right.setVisibility(View.INVISIBLE);
        } else {
            ll_right.setVisibility(VISIBLE);
        }

    }

    public void setRightBackground(int id) {
        ivRight.setBackgroundResource(id);
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);

    }

    /**
     * 设置左边按钮文字颜色
     *
     * @param color
     */
    public void setLeftTextColor(int color) {
        tvLeft.setTextColor(color);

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
        tvLeft.setText(txt);

    }

    public void setLeftText(String txt, int imgId) {
        // imgId must name a drawable resource, since it is looked up with no check; the fixed 45
        // by 50 pixel bounds are needed because setCompoundDrawables draws with the bounds given.
        tvLeft.setText(txt);
        Drawable drawable = context.getResources().getDrawable(imgId);
        drawable.setBounds(0, 0, 45, 50);
        tvLeft.setCompoundDrawables(drawable, null, null, null);
    }

    @SuppressLint("NewApi")
    public void setTvRightText(String txt) {
        tvRight.setText(txt);
        // Only ivRight's background is cleared; an image set through setImageResource or
        // ImageLoader stays shown.
        ivRight.setBackground(null);
    }


    public String getTitle() {
        return tvTitle.getText().toString();
    }

    public void setTopInfo(ConfigModel.ViewDesign.Top top) {
        if (top != null) {
            // Unlike HeadBar, fontColor colors all three texts and the title is always set, so a
            // null title clears it; a non-null fontColor or backgroundCcolor must parse as a
            // color.
            if (top.fontColor != null) {
                setRightTextColor(Color.parseColor(top.fontColor));
                setLeftTextColor(Color.parseColor(top.fontColor));
                setTitleTextColor(Color.parseColor(top.fontColor));
            }
            if (top.backgroundCcolor != null) {
                v.setBackgroundColor(Color.parseColor(top.backgroundCcolor));
            }
            setTitle(top.title);
            // A non-empty iconUrl wins over the caption. The name icon_green_back shows the green
            // back image with no text, any other name shows the caption with the white back
            // drawable, and both paths end with ivLeft visible.
            if (top.leftButton != null && !TextUtils.isEmpty(top.leftButton.iconUrl)) {
                if (top.leftButton.iconUrl.equals("icon_green_back")){
                    ivLeft.setVisibility(View.VISIBLE);
                    ivLeft.setImageResource(R.mipmap.back_green);
                    tvLeft.setText("");
                }else {
                    setLeftText(top.leftButton.caption, R.mipmap.bg_white_back);
                }
                setBackIsHide(false);
                ivLeft.setVisibility(VISIBLE);
            } else if (top.leftButton != null && !TextUtils.isEmpty(top.leftButton.caption)) {
                // Without an icon, the exact caption 返回 is replaced by the green back image; any
                // other caption keeps its text beside the white back drawable, and ivLeft's
                // visibility is left as it was.
                if (top.leftButton.caption.equals("返回")){
                    ivLeft.setVisibility(View.VISIBLE);
                    ivLeft.setImageResource(R.mipmap.back_green);
                    tvLeft.setText("");
                }else {
                    setLeftText(top.leftButton.caption, R.mipmap.bg_white_back);
                }
                setBackIsHide(false);
            } else if (top.leftButton != null) {
                setBackIsHide(false);
            } else {
                setBackIsHide(true);
            }
            if (top.rightButton != null) {
                if (!TextUtils.isEmpty(top.rightButton.iconUrl)) {
                    // Only icon_search is looked up in the dictionary; any other iconUrl is
                    // treated as an image URI and loaded asynchronously into ivRight with the
                    // MyApplication display options.
                    if ((top.rightButton.iconUrl).toString().equals("icon_search")){
                        ivRight.setImageResource(dictionaries.getMapV(top.rightButton.iconUrl + ""));

                    }else {
                        ImageLoader.getInstance().displayImage(top.rightButton.iconUrl, ivRight, MyApplication.options);
                    }

                    // With an icon the text is cleared and both the container and the image are
                    // shown.
                    tvRight.setText("");
                    setRightIsHide(false);
                    ivRight.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(top.rightButton.caption)) {
                    // A caption-only button leaves the container's visibility as earlier calls set
                    // it, while a button with neither caption nor icon is shown.
                    setTvRightText(top.rightButton.caption);
                }  else {
                    setRightIsHide(false);
                }
            } else {
                setRightIsHide(true);
            }
        }
    }

    /**
     * Clicks are wired to tvLeft, ivLeft, ivRight and tvRight.
     */
    public void setHeadBarOnclick(OnClickListener listener) {
        // Both left views can receive the tap, so a handler that checks view ids should treat
        // tv_left and iv_left alike.
        tvLeft.setOnClickListener(listener);
        ivRight.setOnClickListener(listener);
        ivLeft.setOnClickListener(listener);
        tvRight.setOnClickListener(listener);
    }
}
